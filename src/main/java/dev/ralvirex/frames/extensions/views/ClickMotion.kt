package dev.ralvirex.frames.extensions.views

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.google.android.material.R
import com.google.android.material.motion.MotionUtils
import dev.ralvirex.frames.extensions.context.getPreferences
import x4.f_2
import x4.g_2
import x4.h_2

/**
 * Scales the view down while it is pressed and lets two springs bring it back when the
 * touch ends or is cancelled. Does nothing when animations are disabled.
 */
fun View.applyClickMotion() {
    val preferences = context.getPreferences()
    if (!preferences.animationsEnabled) return
    // Both axes share one spring instance, so a change to it affects both.
    val springConfig = getSpring(context, R.attr.motionSpringFastSpatial)
    val scaleXAnimation = g_2(this, f_2.m).apply {
        s = springConfig
    }
    val scaleYAnimation = g_2(this, f_2.n).apply {
        s = springConfig
    }
    setOnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                scaleXAnimation.e()
                scaleYAnimation.e()
                animate().scaleX(0.97f).scaleY(0.97f).setDuration(60).start()
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Stops the press animation first, so it no longer writes scale values while the
                // view returns.
                animate().cancel()
                scaleXAnimation.g()
                scaleYAnimation.g()
            }
        }
        // Never consume: click listeners and scroll gestures must still fire.
        false
    }
}

private fun getSpring(
    context: Context,
    attrResId: Int
): h_2 {
    val spring = h_2(1f)
    spring.a(0.75f)
    spring.b(1500f)
    try {
        val springDef = MotionUtils.e(context, attrResId, 0)
        spring.a(springDef.b.toFloat())
        val frequency = springDef.a
        // The second theme value is squared and scaled: 20 gives 20 × 20 × 1.5 = 600.
        spring.b((frequency * frequency).toFloat() * 1.5f)
    } catch (e: Exception) {
        // Keep the fallback values when the theme spring cannot be resolved.
    }
    return spring
}
