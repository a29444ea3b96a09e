/*
 * Draws a parallax wallpaper frame onto a Canvas by pre-scaling the photo and an optional
 * foreground cutout until they cover the screen times an overscale factor, then shifting each
 * layer by tilt times its own strength. The scaled copies are built at construction and again when
 * updateScreenSize reports a new size. The renderer owns and recycles only these scaled copies,
 * never the source bitmaps. When no scaled background exists, draw falls back to the unscaled
 * photo on black.
 */
package dev.ralvirex.frames.ui.live

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import dev.ralvirex.frames.utils.ReleaseSafeLog
import kotlin.math.sqrt

/**
 * Renders a wallpaper with a foreground/background parallax depth effect.
 *
 * [wallpaperBitmap] is the original photo (used as the background layer when
 * [foregroundBitmap] is null).
 *
 * [foregroundBitmap] is the separated foreground layer. Pass null to fall back to a
 * single-layer parallax (the whole photo scrolls uniformly).
 */
class DepthMotionRenderer(
    private val wallpaperBitmap: Bitmap,
    private val foregroundBitmap: Bitmap? = null,
    private val config: DepthMotionConfig,
    private var screenWidth: Int,
    private var screenHeight: Int,
) {

    private companion object {
        const val TAG = "DepthMotionRenderer"
    }

    private var scaledBg: Bitmap? = null
    private var scaledFg: Bitmap? = null
    /**
     * Rechecked on every access, so a foreground that has been recycled drops the renderer to a
     * single layer.
     */
    private val hasForeground get() = foregroundBitmap != null && !foregroundBitmap.isRecycled

    /** Single-photo parallax — no separated cutout, whole image scrolls. */
    constructor(
        wallpaperBitmap: Bitmap,
        config: DepthMotionConfig,
        screenWidth: Int,
        screenHeight: Int,
    ) : this(wallpaperBitmap, null, config, screenWidth, screenHeight)

    /**
     * Dimensions of the last build; they start at zero, so the first build never matches the
     * cache.
     */
    private var cachedScaleW = 0
    private var cachedScaleH = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    init { buildScaledLayers() }

    private fun buildScaledLayers() {
        if (screenWidth <= 0 || screenHeight <= 0) return
        val srcW = wallpaperBitmap.width.toFloat()
        val srcH = wallpaperBitmap.height.toFloat()
        if (srcW <= 0f || srcH <= 0f) return
        if (wallpaperBitmap.isRecycled) return

        // Taking the larger ratio makes both axes cover the screen. For example, a 1080x2400
        // screen, overscale 1.2 and a 3000x4000 photo give ratios 0.432 and 0.72, so the scale is
        // 0.72 and the layer is 2160x2880.
        val scale = maxOf(
            screenWidth * config.overscaleFactor / srcW,
            screenHeight * config.overscaleFactor / srcH,
        )
        var scaledW = (srcW * scale).toInt().coerceAtLeast(1)
        var scaledH = (srcH * scale).toInt().coerceAtLeast(1)

        // Cap the scaled layers' pixel count
        val totalPixels = scaledW.toLong() * scaledH.toLong()
        if (totalPixels > 14_250_000L) {
            // The square root shrinks both axes equally, which keeps the aspect ratio. For
            // example, 6000x4000 (24M pixels) shrinks by about 0.7706 to 4623x3082, just under the
            // cap.
            val shrink = sqrt(14_250_000L.toDouble() / totalPixels).toFloat()
            scaledW = (scaledW * shrink).toInt().coerceAtLeast(1)
            scaledH = (scaledH * shrink).toInt().coerceAtLeast(1)
        }

        // Skips reallocating when the size is unchanged and the background is still usable.
        if (scaledW == cachedScaleW && scaledH == cachedScaleH && scaledBg != null && !scaledBg!!.isRecycled) return

        scaledBg?.recycle()
        // runCatching catches any Throwable, so a failed allocation leaves the layer null and draw
        // uses the fallback.
        scaledBg = runCatching {
            if (!wallpaperBitmap.isRecycled) Bitmap.createScaledBitmap(wallpaperBitmap, scaledW, scaledH, true)
            else null
        }.getOrNull()

        scaledFg?.recycle()
        scaledFg = if (hasForeground) {
            runCatching { Bitmap.createScaledBitmap(foregroundBitmap!!, scaledW, scaledH, true) }.getOrNull()
        } else null

        // These are stored even after a failure, but the null check on scaledBg still forces a
        // retry next time.
        cachedScaleW = scaledW
        cachedScaleH = scaledH
    }

    private fun drawFallback(canvas: Canvas) {
        try {
            canvas.drawColor(Color.BLACK)
            val bmp = wallpaperBitmap
            if (bmp.isRecycled) return
            val dx = (screenWidth - bmp.width) / 2f
            val dy = (screenHeight - bmp.height) / 2f
            // Clamping at zero pins an oversized photo to the top-left corner instead of centering
            // it.
            canvas.drawBitmap(bmp, dx.coerceAtLeast(0f), dy.coerceAtLeast(0f), paint)
        } catch (_: Exception) {
            // Canvas may be in a broken state — accept a black frame
        }
    }

    private fun drawLayer(canvas: Canvas, bitmap: Bitmap, tiltX: Float, tiltY: Float) {
        val dx = tiltX * screenWidth
        val dy = if (config.verticalParallax) tiltY * screenHeight else 0f
        // The base offset centers the layer. For example, a 2160-wide layer on a 1080 screen gives
        // -540, and a tilt offset of 0.1 adds 108, so the layer is drawn at -432.
        val baseX = -(bitmap.width - screenWidth).toFloat() / 2f
        val baseY = -(bitmap.height - screenHeight).toFloat() / 2f
        canvas.drawBitmap(bitmap, baseX + dx, baseY + dy, paint)
    }

    /**
     * The background and foreground layers are offset against [tiltX] and [tiltY] by
     * different strengths from [DepthMotionConfig] to create the depth illusion.
     */
    fun draw(canvas: Canvas, tiltX: Float, tiltY: Float) {
        try {
            val bg = scaledBg
            if (bg == null || bg.isRecycled) {
                drawFallback(canvas)
                return
            }

            canvas.drawColor(Color.BLACK)

            val bgStrength = config.backgroundParallaxStrength
            // The negated tilt moves the layers against the device motion.
            drawLayer(canvas, bg, -tiltX * bgStrength, -tiltY * bgStrength)

            val fg = scaledFg
            if (fg != null && !fg.isRecycled) {
                val fgStrength = config.foregroundParallaxStrength
                drawLayer(canvas, fg, -tiltX * fgStrength, -tiltY * fgStrength)
            }
        } catch (e: Exception) {
            ReleaseSafeLog.e(TAG, "draw() failed: ${e.message}")
            // Any drawing error is logged and replaced by a fallback frame.
            drawFallback(canvas)
        }
    }

    /**
     * After this call, draw shows only the fallback until a size change rebuilds the layers.
     */
    fun recycle() {
        scaledBg?.recycle()
        scaledBg = null
        scaledFg?.recycle()
        scaledFg = null
    }

    fun updateScreenSize(screenWidth: Int, screenHeight: Int) {
        if (screenWidth == this.screenWidth && screenHeight == this.screenHeight) return
        this.screenWidth = screenWidth
        this.screenHeight = screenHeight
        buildScaledLayers()
    }
}
