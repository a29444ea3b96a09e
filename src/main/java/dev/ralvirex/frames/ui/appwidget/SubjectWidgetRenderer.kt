package dev.ralvirex.frames.ui.appwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Rasterises the subject widget: the cutout placed by its config, with an optional shadow and
 * an optional outline drawn beneath it.
 *
 * ### Memory safety
 *   - the output size is bounded by the launcher cell size in pixels, capped at [MAX_EDGE_PX]
 *     on the longest edge and at [budgetBytes] in total;
 *   - the cutout is filtered-scaled through [scaledWorkCopy] before the shadow and outline
 *     passes, and that work copy never exceeds [MAX_WORK_PIXELS];
 *   - the outline is built by a ring-dilation of the silhouette ([OUTLINE_STEPS] offset draws);
 *   - every intermediate bitmap is recycled once drawn, and allocation failures are caught.
 */
object SubjectWidgetRenderer {

    /** Outline width relative to the subject's shorter side. */
    const val OUTLINE_FRACTION = 0.035f
    private const val SHADOW_BLUR_FRACTION = 0.045f
    private const val SHADOW_DY_FRACTION = 0.022f
    private const val SHADOW_ALPHA = 96

    /** Hard backstop on the longest edge of the published bitmap image (before the byte budget). */
    private const val MAX_EDGE_PX = 1024
    private const val FALLBACK_CELL_DP = 160
    private const val BYTES_PER_PIXEL = 4

    /** The outline's dilation sample count (offsets around the ring). */
    private const val OUTLINE_STEPS = 24

    /** Upper bound, in pixels, of the work copy used for the shadow and outline passes. */
    private const val MAX_WORK_PIXELS: Long = 2_000_000L

    private val imagePaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

    private fun budgetBytes(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        1_500_000
    } else {
        640_000
    }

    /** The live launcher cell in pixels. */
    data class CellSize(val widthPx: Int, val heightPx: Int)

    /**
     * The widget's cell size in pixels, taken from the widget options, else from the provider
     * info, else from a [FALLBACK_CELL_DP] square, then bounded by [MAX_EDGE_PX] and [budgetBytes].
     */
    fun cellSizeFor(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int): CellSize {
        /**
         * A failing options lookup is treated as having no options.
         */
        val options = runCatching { appWidgetManager.getAppWidgetOptions(appWidgetId) }
            .getOrNull()
        val density = context.resources.displayMetrics.density

        val minWidthDp = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0) ?: 0
        val maxHeightDp = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0) ?: 0
        var widthPx: Int
        var heightPx: Int
        /**
         * Both values must be positive; otherwise the provider info or the fallback square is
         * used.
         */
        if (minWidthDp > 0 && maxHeightDp > 0) {
            // A sized widget's real cell: MIN width and MAX height, in dp.
            widthPx = (minWidthDp * density).roundToInt()
            heightPx = (maxHeightDp * density).roundToInt()
        } else {
            val info = runCatching { appWidgetManager.getAppWidgetInfo(appWidgetId) }.getOrNull()
            // The provider info's minimum size is used as is; only the fallback is converted from dp.
            widthPx = info?.minWidth?.takeIf { it > 0 } ?: (FALLBACK_CELL_DP * density).roundToInt()
            heightPx = info?.minHeight?.takeIf { it > 0 } ?: (FALLBACK_CELL_DP * density).roundToInt()
        }
        if (widthPx < 1) widthPx = 1
        if (heightPx < 1) heightPx = 1

        // Hard ceilings BEFORE any bitmap is ever created.
        val longest = maxOf(widthPx, heightPx)
        /**
         * For example, 1200×800 scales by 0.8533 to 1024×683.
         */
        if (longest > MAX_EDGE_PX) {
            val scale = MAX_EDGE_PX.toFloat() / longest
            widthPx = (widthPx * scale).roundToInt().coerceAtLeast(1)
            heightPx = (heightPx * scale).roundToInt().coerceAtLeast(1)
        }
        val maxPixels = budgetBytes() / BYTES_PER_PIXEL
        val pixels = widthPx.toLong() * heightPx.toLong()
        /**
         * Both sides shrink by the square root of the ratio, which keeps the aspect ratio. For
         * example, on S and up the cap is 375,000 px, so 1024×768 scales by 0.6905 to 707×530.
         */
        if (pixels > maxPixels) {
            val scale = sqrt(maxPixels.toDouble() / pixels.toDouble()).toFloat()
            widthPx = (widthPx * scale).roundToInt().coerceAtLeast(1)
            heightPx = (heightPx * scale).roundToInt().coerceAtLeast(1)
        }
        return CellSize(widthPx, heightPx)
    }

    /**
     * The subject's placed rect inside a [viewWidth]×[viewHeight] bitmap: fitted to the view,
     * multiplied by the config scale, centered, and moved by the config offset as a fraction
     * of the view (off-canvas is allowed).
     */
    fun destRectFor(cutout: Bitmap, viewWidth: Int, viewHeight: Int, config: SubjectWidgetStore.Config): RectF {
        // The fit keeps the whole cutout inside the view. A 400×800 cutout in a 200×200 view
        // scales by 0.25 to 100×200.
        val baseScale = minOf(
            viewWidth.toFloat() / cutout.width,
            viewHeight.toFloat() / cutout.height,
        )
        val scale = baseScale * config.scale
        val outW = cutout.width * scale
        val outH = cutout.height * scale
        // The offset is a fraction of the view. An offsetX of 0.25 on a 200 px view moves the
        // centre from 100 to 150.
        val cx = viewWidth * config.offsetX + viewWidth / 2f
        val cy = viewHeight * config.offsetY + viewHeight / 2f
        return RectF(cx - outW / 2f, cy - outH / 2f, cx + outW / 2f, cy + outH / 2f)
    }

    /** Int rect for hit-testing/drawing; rounded edges so painted and hit regions match. */
    fun destRectIntFor(cutout: Bitmap, viewWidth: Int, viewHeight: Int, config: SubjectWidgetStore.Config): Rect {
        val rect = destRectFor(cutout, viewWidth, viewHeight, config)
        return Rect(rect.left.roundToInt(), rect.top.roundToInt(), rect.right.roundToInt(), rect.bottom.roundToInt())
    }

    /**
     * The result of [dilateSilhouette]: the dilated silhouette plus the offset, in source
     * pixels, of its top-left corner relative to the source's top-left corner.
     */
    data class Dilated(val bitmap: Bitmap, val offsetX: Int, val offsetY: Int)

    /**
     * Ring-dilation of the silhouette: draws the source [OUTLINE_STEPS] times at offsets on a
     * circle of [radiusPx] into a bitmap padded on every side. Returns null when the radius is
     * below half a pixel or the bitmap can't be allocated.
     */
    fun dilateSilhouette(source: Bitmap, radiusPx: Float): Dilated? {
        if (radiusPx < 0.5f) return null
        /**
         * Pad is the radius rounded up, so every offset copy stays inside the mask. A 3.2 px
         * radius gives a pad of 4, making the mask 8 px wider and taller than the source.
         */
        val pad = ceil(radiusPx.toDouble()).toFloat().toInt().coerceAtLeast(1)
        val mask = runCatching {
            Bitmap.createBitmap(source.width + pad * 2, source.height + pad * 2, Bitmap.Config.ARGB_8888)
        }.getOrNull() ?: return null
        val canvas = Canvas(mask)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        val radiusD = radiusPx.toDouble()
        for (step in 0 until OUTLINE_STEPS) {
            // The 24 steps are 15° apart around the circle.
            val angle = 2.0 * Math.PI * step / OUTLINE_STEPS
            val dx = (radiusD * cos(angle)).toFloat()
            val dy = (radiusD * sin(angle)).toFloat()
            canvas.drawBitmap(source, pad + dx, pad + dy, paint)
        }
        /**
         * The mask is padded by pad on every side, so its top-left sits pad pixels up and left of
         * the source's top-left.
         */
        return Dilated(mask, -pad, -pad)
    }

    /**
     * A filtered copy of [cutout] scaled to the size of [dest], shrunk further when that would
     * exceed [MAX_WORK_PIXELS]; null when the copy can't be made. The copy is a short-lived work
     * bitmap, recycled when the draw is done.
     */
    private fun scaledWorkCopy(cutout: Bitmap, dest: RectF): Bitmap? {
        // Dimensions are kept at 1 or more, because a tiny or inverted dest would round to zero
        // and createScaledBitmap rejects that.
        var workWidth = dest.width().roundToInt().coerceAtLeast(1)
        var workHeight = dest.height().roundToInt().coerceAtLeast(1)
        val workPixels = workWidth.toLong() * workHeight.toLong()
        if (workPixels > MAX_WORK_PIXELS) {
            val scale = sqrt(MAX_WORK_PIXELS.toDouble() / workPixels.toDouble()).toFloat()
            workWidth = (workWidth * scale).roundToInt().coerceAtLeast(1)
            workHeight = (workHeight * scale).roundToInt().coerceAtLeast(1)
        }
        return runCatching { Bitmap.createScaledBitmap(cutout, workWidth, workHeight, true) }
            .getOrNull()
    }

    /**
     * The shared compositor on a transparent bitmap: shadow → outline → subject. Null when the
     * view or the cutout is degenerate or the bitmap allocation fails.
     */
    @Suppress("NestedBlockDepth")
    fun render(
        cutout: Bitmap,
        viewWidth: Int,
        viewHeight: Int,
        config: SubjectWidgetStore.Config,
    ): Bitmap? {
        // These guards also keep destRectFor from dividing by a zero cutout size.
        if (viewWidth <= 0 || viewHeight <= 0) return null
        if (cutout.width <= 0 || cutout.height <= 0) return null
        val bitmap = runCatching {
            Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
        }.getOrNull() ?: return null
        val canvas = Canvas(bitmap)
        val dest = destRectFor(cutout, viewWidth, viewHeight, config)
        val work = scaledWorkCopy(cutout, dest)
        if (work == null) {
            // Without a work copy, the unscaled cutout is drawn alone, with no shadow or outline.
            canvas.drawBitmap(cutout, null, dest, imagePaint)
            return bitmap
        }
        if (config.shadow) drawShadow(canvas, work, dest, viewHeight)
        if (config.outline) drawOutline(canvas, work, dest, config.outlineColor)
        // The subject is drawn last so it covers the inner part of the ring and the shadow.
        canvas.drawBitmap(work, null, dest, imagePaint)
        // The scaled copy can be the caller's cutout itself when no resize was needed, and
        // recycling it would break the caller's bitmap.
        if (work !== cutout) work.recycle()
        return bitmap
    }

    /**
     * The outline ring, by dilation. Radius is [OUTLINE_FRACTION] of the source's shorter side.
     * The recolored mask is scaled like the subject body drawn after it, so the ring stays
     * concentric at any scale. Best-effort; any failure just skips the outline.
     */
    private fun drawOutline(canvas: Canvas, source: Bitmap, dest: RectF, color: Int) {
        runCatching {
            // The radius is measured in work-copy pixels. A 400×600 work copy gives 400 × 0.035 =
            // 14 px.
            val radius = minOf(source.width, source.height) * OUTLINE_FRACTION
            // A null result returns from drawOutline, so no outline is drawn.
            val dilated = dilateSilhouette(source, radius) ?: return
            val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG).apply {
                colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) // alpha→color; RGB ignored
            }
            // The work copy can be smaller than dest when it was capped at MAX_WORK_PIXELS, so
            // work pixels are mapped back to dest pixels here. For example, a 2000×1500 dest
            // (3,000,000 px) gets a 1633×1225 work copy, so offsetScale is about 1.225.
            val offsetScale = dest.width() / source.width
            val left = dest.left + dilated.offsetX * offsetScale
            val top = dest.top + dilated.offsetY * offsetScale
            val width = dilated.bitmap.width * offsetScale
            val height = dilated.bitmap.height * offsetScale
            canvas.drawBitmap(
                dilated.bitmap,
                null,
                RectF(left, top, left + width, top + height),
                paint,
            )
            dilated.bitmap.recycle() // the intermediate is transient
        }
    }

    /**
     * A drop shadow: the silhouette's alpha, blurred, tinted to translucent black and painted at
     * the dest rect moved down by a fraction of the view height. Best-effort; any failure just
     * skips the shadow.
     */
    private fun drawShadow(canvas: Canvas, source: Bitmap, dest: RectF, viewHeight: Int) {
        runCatching {
            // BlurMaskFilter rejects a radius that is not positive, so tiny work copies still get
            // a 1 px blur.
            val blurPx = (minOf(source.width, source.height) * SHADOW_BLUR_FRACTION)
                .coerceAtLeast(1f)
            val blurPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                maskFilter = BlurMaskFilter(blurPx, BlurMaskFilter.Blur.NORMAL)
            }
            val offset = IntArray(2)
            // The blur spreads past the source edges, so extractAlpha returns a larger mask and
            // writes its top-left position, usually negative, into offset. That offset is in work
            // pixels and is scaled like the dilation offset.
            val mask = source.extractAlpha(blurPaint, offset) ?: return
            val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG).apply {
                // SRC_IN keeps only the mask's alpha, scaled by 96/255. The densest part of the
                // shadow is about 38% black.
                colorFilter = PorterDuffColorFilter(
                    Color.argb(SHADOW_ALPHA, 0, 0, 0),
                    PorterDuff.Mode.SRC_IN,
                )
            }
            val offsetScale = dest.width() / source.width
            val left = dest.left + offset[0] * offsetScale
            // The drop is measured against the view height, not the subject, so it stays fixed
            // when the subject is scaled. A 500 px view drops it 11 px.
            val top = dest.top + offset[1] * offsetScale + viewHeight * SHADOW_DY_FRACTION
            val width = mask.width * offsetScale
            val height = mask.height * offsetScale
            canvas.drawBitmap(mask, null, RectF(left, top, left + width, top + height), paint)
            mask.recycle() // transient like the outline mask
        }
    }
}
