package dev.ralvirex.frames.extensions.views

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.google.android.material.R
import com.google.android.material.motion.MotionUtils
import dev.ralvirex.frames.extensions.context.getPreferences
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/**
 * Scales the view down while it is pressed and lets two springs bring it back when the
 * touch ends or is cancelled. Does nothing when animations are disabled.
 */
fun View.applyClickMotion() {
    val preferences = context.getPreferences()
    if (!preferences.animationsEnabled) return
    // Both axes share one spring instance, so a change to it affects both.
    val springConfig = getSpring(context, R.attr.motionSpringFastSpatial)
    val scaleXAnimation = SpringAnimation(this, DynamicAnimation.SCALE_X).apply {
        spring = springConfig
    }
    val scaleYAnimation = SpringAnimation(this, DynamicAnimation.SCALE_Y).apply {
        spring = springConfig
    }
    setOnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                scaleXAnimation.cancel()
                scaleYAnimation.cancel()
                animate().scaleX(0.97f).scaleY(0.97f).setDuration(60).start()
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Stops the press animation first, so it no longer writes scale values while the
                // view returns.
                animate().cancel()
                scaleXAnimation.start()
                scaleYAnimation.start()
            }
        }
        // Never consume: click listeners and scroll gestures must still fire.
        false
    }
}

private fun getSpring(
    context: Context,
    attrResId: Int
): SpringForce {
    val spring = SpringForce(1f)
    spring.setDampingRatio(0.75f)
    spring.setStiffness(1500f)
    try {
        val springDef = MotionUtils.resolveThemeSpringForce(context, attrResId, 0)
        spring.setDampingRatio(springDef.dampingRatio)
        // The theme's stiffness (natural frequency squared) is scaled: 20 gives 20 × 20 × 1.5 = 600.
        spring.setStiffness(springDef.stiffness * 1.5f)
    } catch (e: Exception) {
        // Keep the fallback values when the theme spring cannot be resolved.
    }
    return spring
}
