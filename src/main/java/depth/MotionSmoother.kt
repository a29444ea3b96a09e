package depth

import kotlin.math.exp

/**
 * Turns the phone's tilt (radians: x from the roll, y from the pitch) into a parallax offset in
 * -1..1 on each axis, measured from a neutral pose: the first reading. With neutral decay the
 * neutral pose drifts toward the way the phone is held, so the picture re-centres after a while.
 */
class MotionSmoother {
    private var neutralX = 0f
    private var neutralY = 0f
    private var lastMs = -1L

    /** Null for the first reading, which only sets the neutral pose. */
    fun filter(rawX: Float, rawY: Float, neutralDecayEnabled: Boolean, nowMs: Long): Pair<Float, Float>? {
        if (lastMs < 0) {
            neutralX = rawX
            neutralY = rawY
            lastMs = nowMs
            return null
        }
        val elapsed = (nowMs - lastMs).coerceAtLeast(0L)
        lastMs = nowMs
        if (neutralDecayEnabled) {
            val k = 1f - exp(-elapsed / NEUTRAL_DECAY_MS)
            neutralX += (rawX - neutralX) * k
            neutralY += (rawY - neutralY) * k
        }
        return ((rawX - neutralX) / MAX_TILT).coerceIn(-1f, 1f) to ((rawY - neutralY) / MAX_TILT).coerceIn(-1f, 1f)
    }

    private companion object {
        /** A tilt of about 30 degrees reaches the full offset. */
        const val MAX_TILT = 0.52f
        /** How quickly the neutral pose follows the phone with neutral decay (time constant). */
        const val NEUTRAL_DECAY_MS = 4000f
    }
}
