package views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.animation.doOnEnd
import kotlin.math.max

/**
 * Shows a depth result over the photo: the depth image fades in while it settles from a slight zoom
 * into place, so its layers seem to rise out of the picture. With [autoAnimate], each new depth
 * image plays this once; [progress] 1 is the settled result.
 */
class DepthOverlayView(context: Context) : View(context) {

    var autoAnimate = false

    var sourceImage: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }

    var depthImage: Bitmap? = null
        set(value) {
            field = value
            if (value == null) animator?.cancel() else if (autoAnimate) play()
            invalidate()
        }

    var progress = 0f
        set(value) {
            field = value.coerceIn(0f, 1f)
            invalidate()
        }

    var isAnimating = false

    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val drawMatrix = Matrix()

    /** Hidden, with nothing played, until a result is shown. */
    fun prepare() {
        animator?.cancel()
        isAnimating = false
        progress = 0f
        alpha = 0f
        visibility = GONE
    }

    private fun play() {
        animator?.cancel()
        isAnimating = true
        progress = 0f
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = ANIMATION_MS
            interpolator = DecelerateInterpolator()
            addUpdateListener { progress = it.animatedValue as Float }
            doOnEnd { isAnimating = false }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        sourceImage?.takeUnless { it.isRecycled }?.let { drawCentreCrop(canvas, it, 1f, 255) }
        depthImage?.takeUnless { it.isRecycled }?.let {
            drawCentreCrop(canvas, it, 1f + START_ZOOM * (1f - progress), (progress * 255).toInt())
        }
    }

    private fun drawCentreCrop(canvas: Canvas, bitmap: Bitmap, zoom: Float, alpha: Int) {
        if (width == 0 || height == 0) return
        val scale = max(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height) * zoom
        drawMatrix.setScale(scale, scale)
        drawMatrix.postTranslate((width - bitmap.width * scale) / 2f, (height - bitmap.height * scale) / 2f)
        paint.alpha = alpha
        canvas.drawBitmap(bitmap, drawMatrix, paint)
    }

    private companion object {
        const val ANIMATION_MS = 1200L
        const val START_ZOOM = 0.08f
    }
}
