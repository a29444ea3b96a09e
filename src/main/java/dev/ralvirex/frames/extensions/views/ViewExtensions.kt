package dev.ralvirex.frames.extensions.views

import android.graphics.Canvas
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflate(@LayoutRes layout: Int): View =
    LayoutInflater.from(context).inflate(layout, this, false)

/** Haptic feedback; [value] is a [HapticFeedbackConstants] constant. */
fun View.vibrate(value: Int = HapticFeedbackConstants.CONTEXT_CLICK) {
    performHapticFeedback(value)
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.visibleIf(condition: Boolean) = if (condition) visible() else gone()

/** Locks the surface's canvas, draws on it with [block] and posts it; null when no canvas could be locked. */
inline fun <T> SurfaceHolder.drawLocked(block: (Canvas) -> T): T? {
    val canvas = runCatching { lockCanvas() }.getOrNull() ?: return null
    try {
        return block(canvas)
    } finally {
        unlockCanvasAndPost(canvas)
    }
}
