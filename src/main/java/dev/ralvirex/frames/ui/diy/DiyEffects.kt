package dev.ralvirex.frames.ui.diy

import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

/**
 * Entrance-animation math. Each effect is a deterministic function of elapsed time
 * mapping to a [Transform] (position/size/rotation/alpha).
 */
object DiyEffects {
    /** Delay between successive staggered entrances, in milliseconds. */
    const val STAGGER_MS: Long = 100

    /**
     * A visual transform at a given moment. [scale] is uniform; [scaleX] is an extra
     * horizontal-only scale applied on top of it (used by [DiyEffect.FLIP]).
     */
    class Transform(
        val dx: Float = 0f,
        val dy: Float = 0f,
        val scale: Float = 1f,
        val scaleX: Float = 1f,
        val rotation: Float = 0f,
        val alpha: Float = 1f,
    ) {
        companion object {
            val IDENTITY = Transform()
        }
    }

    /**
     * Example: t = 0.5 gives 1 - 0.125 = 0.875.
     */
    private fun easeOutCubic(t: Float): Float = 1f - (1f - t).toDouble().pow(3.0).toFloat()

    /** Back easing-out with overshoot: `(t-1)^2 * ((tension+1)(t-1) + tension) + 1`. */
    private fun easeOutBack(t: Float): Float {
        // At t = 0 this gives 0 and at t = 1 it gives 1, but it rises past 1 in between, so ZOOM's
        // scale briefly exceeds 1.
        val tension = 1.70158f
        val s = t - 1f
        return s * s * ((tension + 1f) * s + tension) + 1f
    }

    /** Standard bounce-out easing (0→1), used as [DiyEffect.BOUNCE]'s drop curve. */
    private fun bounceOut(t: Float): Float {
        val n0 = 7.5625f
        val d0 = 2.75f
        return when {
            // Each arc ends at exactly 1 at its boundary (for example t = 1/2.75 gives 1), so the
            // curve touches rest between bounces with shrinking rebounds.
            t < 1f / d0 -> n0 * t * t
            t < 2f / d0 -> {
                val p = t - 1.5f / d0; n0 * p * p + 0.75f
            }
            t < 2.5f / d0 -> {
                val p = t - 2.25f / d0; n0 * p * p + 0.9375f
            }
            else -> {
                val p = t - 2.625f / d0; n0 * p * p + 0.984375f
            }
        }
    }

    /**
     * Every effect except NONE must have a positive duration, because evaluate divides by it.
     */
    fun durationMs(effect: DiyEffect): Long = when (effect) {
        DiyEffect.NONE -> 0L
        DiyEffect.FADE -> 900L
        DiyEffect.ZOOM -> 800L
        DiyEffect.SLIDE_LEFT, DiyEffect.SLIDE_RIGHT, DiyEffect.SLIDE_TOP, DiyEffect.SLIDE_BOTTOM -> 800L
        DiyEffect.BOUNCE -> 1100L
        DiyEffect.SPIN -> 900L
        DiyEffect.FLIP -> 800L
        DiyEffect.SWING -> 1300L
        DiyEffect.SHAKE -> 800L
    }

    /**
     * The transform for [elapsedMs] into the entrance. Identity once the effect's
     * duration has fully elapsed.
     */
    fun evaluate(effect: DiyEffect, elapsedMs: Long): Transform {
        if (effect == DiyEffect.NONE) return Transform.IDENTITY
        val dur = durationMs(effect)
        // NONE already returned, so dur is positive here and the division below never divides by
        // zero.
        if (elapsedMs >= dur) return Transform.IDENTITY
        // elapsedMs is clamped at 0 so a negative time gives the start pose, and the check above
        // keeps n below 1. Example: 400 ms into ZOOM (800 ms) gives n = 0.5.
        val n = (elapsedMs.coerceAtLeast(0L).toFloat() / dur)
        return when (effect) {
            // Never reached because NONE returns early; kept so the when stays exhaustive.
            DiyEffect.NONE -> Transform.IDENTITY

            // Opacity only.
            DiyEffect.FADE -> Transform(alpha = easeOutCubic(n))

            // Scales up from 0.2 with a small overshoot via easeOutBack, fading in quickly.
            DiyEffect.ZOOM -> Transform(
                scale = 0.2f + easeOutBack(n) * 0.8f,
                alpha = min(1f, n * 2.5f),
            )

            // Starts 1.2 units off to the given side and eases to rest.
            DiyEffect.SLIDE_LEFT -> Transform(dx = -1.2f * (1f - easeOutCubic(n)))
            DiyEffect.SLIDE_RIGHT -> Transform(dx = 1.2f * (1f - easeOutCubic(n)))
            DiyEffect.SLIDE_TOP -> Transform(dy = -1.2f * (1f - easeOutCubic(n)))
            DiyEffect.SLIDE_BOTTOM -> Transform(dy = 1.2f * (1f - easeOutCubic(n)))

            // Drops from above and bounces into place.
            DiyEffect.BOUNCE -> Transform(dy = -1.2f * (1f - bounceOut(n)))

            // A full turn ending at rotation 0, growing from 0.3 scale and fading in.
            DiyEffect.SPIN -> Transform(
                scale = 0.3f + 0.7f * easeOutCubic(n),
                rotation = -360f * (1f - easeOutCubic(n)),
                alpha = min(1f, n * 3f),
            )

            // Horizontal scale grows from edge-on; floored at 0.01 so it never hits zero.
            DiyEffect.FLIP -> Transform(
                scaleX = maxOf(0.01f, easeOutCubic(n)),
                alpha = min(1f, n * 3f),
            )

            // Two full oscillations with a 22° amplitude decaying as (1 - n)^1.5.
            DiyEffect.SWING -> {
                // Decay reaches 0 as n nears 1, so the swing settles at rotation 0 without a jump
                // to identity.
                val decay = (1f - n).toDouble().pow(1.5).toFloat()
                Transform(rotation = decay * 22f * sin(n * 4f * Math.PI.toFloat()))
            }

            // Small horizontal jitter whose amplitude decays linearly to zero.
            DiyEffect.SHAKE -> Transform(
                dx = 0.025f * (1f - n) * sin(n * 12f * Math.PI.toFloat()),
            )
        }
    }
}
