/*
 * Draws one frame of a wallpaper carousel transition onto a Canvas. A fractional progress value
 * picks two adjacent bitmaps from the list and a blend fraction between them. The transition
 * string then selects a fade, slide, peel or flip helper. Every helper reuses one shared Paint,
 * Camera, Matrix and pair of Rects, so each sets alpha and both rects right before it draws. The
 * peel helper also keeps its shadow gradient between calls.
 */
package dev.ralvirex.frames.ui.live

import android.graphics.Bitmap
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader

internal object FlipRenderer {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val camera = Camera()
    private val matrix = Matrix()
    private val srcRect = Rect()
    private val dstRect = Rect()

    /**
     * An empty list or a non-positive surface size draws nothing.
     */
    fun draw(
        canvas: Canvas,
        wallpapers: List<Bitmap>,
        progress: Float,
        transition: String,
        width: Int,
        height: Int
    ) {
        if (wallpapers.isEmpty() || width <= 0 || height <= 0) return
        val last = wallpapers.size - 1
        // Progress is clamped to the list's index range. With 3 bitmaps and progress 1.4,
        // startIndex is 1, endIndex is 2 and fraction is 0.4. At progress 2 or more, both indices
        // are 2 and fraction is 0, so a single image shows.
        val clamped = progress.coerceIn(0f, last.toFloat())
        val startIndex = clamped.toInt().coerceIn(0, last)
        val endIndex = (startIndex + 1).coerceIn(0, last)
        val fraction = clamped - startIndex

        val from = wallpapers.getOrNull(startIndex)
        val to = wallpapers.getOrNull(endIndex)

        // Any string not matched here, including an unknown one, falls through to the flip
        // transition.
        when (transition) {
            "fade" -> drawFade(canvas, from, to, fraction, width, height)
            "slide" -> drawSlide(canvas, from, to, fraction, width, height)
            "peel" -> drawPeel(canvas, from, to, fraction, width, height)
            else -> drawFlip(canvas, from, to, fraction, width, height)
        }
    }

    /**
     * The outgoing image is drawn opaque and the incoming one is laid over it at alpha
     * fraction*255, so a fraction of 0.5 gives alpha 127.
     */
    private fun drawFade(canvas: Canvas, from: Bitmap?, to: Bitmap?, fraction: Float, width: Int, height: Int) {
        if (from != null) drawFull(canvas, from, width, height, 255)
        if (to != null) {
            val toAlpha = (fraction * 255).toInt().coerceIn(0, 255)
            drawFull(canvas, to, width, height, toAlpha)
        }
    }

    /**
     * The incoming image sits fully underneath, and the outgoing one is clipped to a left strip
     * that shrinks from the right. With a width of 1000 and a fraction of 0.25, revealRight is
     * 750. A soft dark band is then drawn just right of the peel edge.
     */
    private fun drawPeel(canvas: Canvas, from: Bitmap?, to: Bitmap?, fraction: Float, width: Int, height: Int) {
        if (to != null) drawFull(canvas, to, width, height, 255)
        if (from == null) return
        val saveCount = canvas.save()
        val revealRight = width - (width * fraction).toInt()
        try {
            canvas.clipRect(0, 0, revealRight, height)
            paint.alpha = 255
            srcRect.set(0, 0, from.width, from.height)
            dstRect.set(0, 0, width, height)
            canvas.drawBitmap(from, srcRect, dstRect, paint)
        } finally {
            // Restoring in finally removes the clip before the shadow is drawn, even if drawing
            // throws.
            canvas.restoreToCount(saveCount)
        }
        val edgeX = (1f - fraction) * width
        // The band is 4% of the width but at least 4 px.
        val shadowWidth = (width * 0.04f).coerceAtLeast(4f)
        // Rebuild the edge shadow gradient only when its geometry changes
        if (cachedPeelGradient == null || cachedPeelEdgeX != edgeX || cachedPeelShadowWidth != shadowWidth) {
            cachedPeelGradient = LinearGradient(
                edgeX, 0f,
                edgeX + shadowWidth, 0f,
                intArrayOf(0x55000000, 0x00000000),
                null,
                Shader.TileMode.CLAMP
            )
            cachedPeelEdgeX = edgeX
            cachedPeelShadowWidth = shadowWidth
        }
        shadowPaint.shader = cachedPeelGradient
        canvas.drawRect(edgeX, 0f, edgeX + shadowWidth, height.toFloat(), shadowPaint)
        // The shader is cleared so shadowPaint holds no gradient between frames.
        shadowPaint.shader = null
    }

    /**
     * These are read and written only by drawPeel. The gradient starts as null, which forces it to
     * be built on the first peel.
     */
    private var cachedPeelGradient: LinearGradient? = null
    private var cachedPeelEdgeX: Float = -1f
    private var cachedPeelShadowWidth: Float = -1f

    /**
     * Both images move left by the same offset, and the incoming one starts at x = width - offset.
     * With a width of 1000 and a fraction of 0.3, the outgoing image is drawn at -300 and the
     * incoming one at 700.
     */
    private fun drawSlide(canvas: Canvas, from: Bitmap?, to: Bitmap?, fraction: Float, width: Int, height: Int) {
        val offset = (width * fraction).toInt()
        if (from != null) {
            val saveCount = canvas.save()
            try {
                canvas.translate(-offset.toFloat(), 0f)
                paint.alpha = 255
                srcRect.set(0, 0, from.width, from.height)
                dstRect.set(0, 0, width, height)
                canvas.drawBitmap(from, srcRect, dstRect, paint)
            } finally {
                canvas.restoreToCount(saveCount)
            }
        }
        if (to != null) {
            val saveCount = canvas.save()
            try {
                canvas.translate((width - offset).toFloat(), 0f)
                paint.alpha = 255
                srcRect.set(0, 0, to.width, to.height)
                dstRect.set(0, 0, width, height)
                canvas.drawBitmap(to, srcRect, dstRect, paint)
            } finally {
                canvas.restoreToCount(saveCount)
            }
        }
    }

    /**
     * The incoming image is drawn opaque underneath. The outgoing one turns about the Y axis by up
     * to 12 degrees, shrinks and fades as fraction grows, and is skipped once its alpha reaches 0.
     */
    private fun drawFlip(canvas: Canvas, from: Bitmap?, to: Bitmap?, fraction: Float, width: Int, height: Int) {
        if (to != null) drawFull(canvas, to, width, height, 255)
        val incomingAlpha = (1f - fraction)
        val fromAlpha = (incomingAlpha * 255f).toInt().coerceIn(0, 255)
        if (from == null || fromAlpha <= 0) return

        camera.save()
        camera.setLocation(0f, 0f, -8f)
        camera.rotateY(fraction * 12f)
        camera.getMatrix(matrix)
        // Pairing save with restore stops the rotation from building up on the shared Camera from
        // frame to frame.
        camera.restore()

        // Rotate and shrink around the center of the surface
        matrix.preTranslate(-width / 2f, -height / 2f)
        matrix.postTranslate(width / 2f, height / 2f)
        // Scale runs from 1 at fraction 0 down to 0.82 at fraction 1.
        val scale = 1f - fraction * 0.18f
        matrix.postScale(scale, scale, width / 2f, height / 2f)

        val saveCount = canvas.save()
        try {
            canvas.concat(matrix)
            paint.alpha = fromAlpha
            srcRect.set(0, 0, from.width, from.height)
            dstRect.set(0, 0, width, height)
            canvas.drawBitmap(from, srcRect, dstRect, paint)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * The whole bitmap is stretched to fill width by height, whatever its aspect ratio.
     */
    private fun drawFull(canvas: Canvas, bitmap: Bitmap, width: Int, height: Int, alpha: Int) {
        paint.alpha = alpha.coerceIn(0, 255)
        srcRect.set(0, 0, bitmap.width, bitmap.height)
        dstRect.set(0, 0, width, height)
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint)
    }
}
