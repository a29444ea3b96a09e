package dev.ralvirex.frames.ui.appwidget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * The "lift" played when a subject has been cut out: the cutout rises and grows a little over a
 * glowing halo, a rim of light spreads around it and sparkles fly out. The editor hands in the
 * bitmap, its shader and the two unit-radius gradients, then sets [startTime] and [isRevealing].
 */
class CutoutLiftRevealView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var isRevealing = false
    var bitmap: Bitmap? = null
    var bitmapShader: BitmapShader? = null
    var haloGradient: RadialGradient? = null
    var rimGradient: RadialGradient? = null
    var startTime = 0L

    /** 0..1 through the reveal; -1 before its first frame. */
    var progress = -1f
    var finished = false
    var fadingOut = false

    val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    val sparkles = Sparkles()

    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dest = RectF()
    private val matrix = Matrix()

    /** Centres the bitmap in the view (shrunk to fit) and maps its shader onto that rect. */
    fun updateBounds() {
        val bmp = bitmap ?: return
        val scale = min(1f, min(width.toFloat() / bmp.width, height.toFloat() / bmp.height)).takeIf { it > 0f } ?: 1f
        val w = bmp.width * scale
        val h = bmp.height * scale
        dest.set((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f)
        matrix.setScale(scale, scale)
        matrix.postTranslate(dest.left, dest.top)
        bitmapShader?.setLocalMatrix(matrix)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBounds()
    }

    fun release() {
        isRevealing = false
        bitmapPaint.shader = null
        bitmapShader = null
        haloGradient = null
        rimGradient = null
        bitmap?.recycle()
        bitmap = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!isRevealing || bitmap == null || bitmapShader == null) return
        val p = ((SystemClock.uptimeMillis() - startTime) / DURATION_MS.toFloat()).coerceIn(0f, 1f)
        progress = p
        finished = p >= 1f
        // Ease-out: fast at first, settling at the end.
        val eased = 1f - (1f - p) * (1f - p)
        val cx = dest.centerX()
        val radius = maxOf(dest.width(), dest.height()) * 0.5f
        val lift = radius * 0.08f * eased
        val cy = dest.centerY() - lift

        drawGlow(canvas, haloGradient, cx, cy, radius * (0.7f + 0.5f * eased), (255 * (1f - 0.5f * p)).toInt())
        canvas.save()
        val grow = 1f + 0.04f * eased
        canvas.scale(grow, grow, cx, cy)
        canvas.translate(0f, -lift)
        canvas.drawRect(dest, bitmapPaint)
        canvas.restore()
        drawGlow(canvas, rimGradient, cx, cy, radius * (0.8f + 0.6f * eased), (255 * (1f - p)).toInt())
        sparkles.draw(canvas, cx, cy, radius, p)
        if (!finished) postInvalidateOnAnimation()
    }

    private fun drawGlow(canvas: Canvas, gradient: RadialGradient?, cx: Float, cy: Float, r: Float, alpha: Int) {
        if (gradient == null || r <= 0f) return
        val m = Matrix()
        m.setScale(r, r)
        m.postTranslate(cx, cy)
        gradient.setLocalMatrix(m)
        glowPaint.shader = gradient
        glowPaint.alpha = alpha.coerceIn(0, 255)
        canvas.drawCircle(cx, cy, r, glowPaint)
    }

    /** Dots that fly outwards from the subject and fade, in the colours of the subject. */
    class Sparkles {
        private var palette = intArrayOf(-1)
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        fun setPalette(colors: IntArray) {
            if (colors.isNotEmpty()) palette = colors.copyOf()
        }

        fun draw(canvas: Canvas, cx: Float, cy: Float, radius: Float, progress: Float) {
            for (i in 0 until COUNT) {
                val angle = Math.PI * 2 * i / COUNT + i * 0.37
                val distance = radius * (0.6f + 0.6f * progress) * (0.8f + 0.2f * (i % 3))
                paint.color = palette[i % palette.size]
                paint.alpha = (255 * (1f - progress)).toInt()
                canvas.drawCircle(
                    cx + (cos(angle) * distance).toFloat(), cy + (sin(angle) * distance).toFloat(),
                    radius * 0.025f * (1f - 0.5f * progress), paint,
                )
            }
        }

        private companion object {
            const val COUNT = 14
        }
    }

    private companion object {
        const val DURATION_MS = 900L
    }
}
