package sticker

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import dev.ralvirex.frames.ui.appwidget.SubjectWidgetRenderer
import dev.ralvirex.frames.ui.appwidget.SubjectWidgetStore
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * One sticker of the subject widget: its library link ([cutoutId], blank when none), its place in
 * the widget box ([x], [y] move the centre by fractions of the box, [scale] multiplies the fitted
 * size, as in [SubjectWidgetStore.Config]), its [rotation] in degrees and its style.
 */
data class Sticker(
    val cutoutId: String = "",
    val x: Float = 0f,
    val y: Float = 0f,
    val scale: Float = SubjectWidgetStore.Config.DEFAULT_SCALE,
    val rotation: Float = 0f,
    val depth: Float = 0f,
    val shadow: Boolean = true,
    val outline: Boolean = true,
    val outlineColor: Int = Color.WHITE,
    val flipped: Boolean = false,
    val puffy: Boolean = false,
) {
    /** The placement and style the widget renderer draws. */
    fun toConfig() = SubjectWidgetStore.Config(scale, x, y, shadow, outline, outlineColor)

    companion object {
        val DEFAULT = Sticker()
    }
}

/**
 * A sticker with its cutout and the effect bitmaps drawn beneath it (shadow, depth, outline), each
 * built at a working resolution and placed by its source width and its offset from the cutout's
 * top-left, in work pixels.
 */
class StickerLayer(val cutout: Bitmap, sticker: Sticker) {

    var sticker: Sticker = sticker
        set(value) {
            // A puffy sticker has a thicker outline ring, which the depth extrusion also follows.
            if (value.puffy != field.puffy) {
                releaseOutline()
                releaseDepth()
            }
            field = value
        }

    var shadowBitmap: Bitmap? = null
        private set
    var shadowFailed = false
    var shadowSourceWidth = 1f
        private set
    var shadowLeft = 0f
        private set
    var shadowTop = 0f
        private set

    var depthBitmap: Bitmap? = null
    var depthFailed = false
    var depthCacheValue = 0f
        private set
    var depthCacheOutline = false
        private set
    var depthSourceWidth = 1f
        private set
    var depthLeft = 0f
        private set
    var depthTop = 0f
        private set

    var outlineBitmap: Bitmap? = null
        private set
    var outlineFailed = false
    var outlineSourceWidth = 1f
        private set
    var outlineLeft = 0f
        private set
    var outlineTop = 0f
        private set

    /** The sticker's rect in [content], placed as the widget renderer places it. */
    fun computeBounds(content: RectF, out: RectF) {
        out.set(
            SubjectWidgetRenderer.destRectFor(
                cutout, content.width().roundToInt().coerceAtLeast(1), content.height().roundToInt().coerceAtLeast(1),
                sticker.toConfig(),
            )
        )
        out.offset(content.left, content.top)
    }

    /** The cutout scaled so its longest edge is at most [maxDim]; the cutout itself when it fits. */
    private fun workCopy(maxDim: Int): Bitmap {
        val k = min(1f, maxDim.toFloat() / max(cutout.width, cutout.height))
        if (k >= 1f) return cutout
        return Bitmap.createScaledBitmap(
            cutout, (cutout.width * k).roundToInt().coerceAtLeast(1), (cutout.height * k).roundToInt().coerceAtLeast(1), true,
        )
    }

    private fun outlineRing(work: Bitmap): SubjectWidgetRenderer.Dilated? {
        val radius = min(work.width, work.height) * SubjectWidgetRenderer.OUTLINE_FRACTION * if (sticker.puffy) 2f else 1f
        return SubjectWidgetRenderer.dilateSilhouette(work, radius)
    }

    /** The silhouette's alpha, blurred. */
    fun buildShadow(maxDim: Int): Bitmap? = runCatching {
        val work = workCopy(maxDim)
        val blur = Paint().apply {
            maskFilter = BlurMaskFilter(max(1f, min(work.width, work.height) * 0.045f), BlurMaskFilter.Blur.NORMAL)
        }
        val offset = IntArray(2)
        val mask = work.extractAlpha(blur, offset)
        shadowSourceWidth = work.width.toFloat()
        shadowLeft = offset[0].toFloat()
        shadowTop = offset[1].toFloat()
        if (work !== cutout) work.recycle()
        mask
    }.getOrNull().also { shadowBitmap = it }

    /** The silhouette (with its outline ring when outlined) extruded downwards by the depth. */
    fun buildDepth(maxDim: Int): Bitmap? = runCatching {
        val work = workCopy(maxDim)
        val ring = if (sticker.outline) outlineRing(work) else null
        val base = ring?.bitmap ?: work
        val drop = max(1, (work.height * 0.06f * sticker.depth).roundToInt())
        val out = Bitmap.createBitmap(base.width, base.height + drop, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        for (dy in 1..drop) canvas.drawBitmap(base, 0f, dy.toFloat(), null)
        depthSourceWidth = work.width.toFloat()
        depthLeft = (ring?.offsetX ?: 0).toFloat()
        depthTop = (ring?.offsetY ?: 0).toFloat()
        depthCacheValue = sticker.depth
        depthCacheOutline = sticker.outline
        ring?.bitmap?.recycle()
        if (work !== cutout) work.recycle()
        out
    }.getOrNull().also { depthBitmap = it }

    /** The outline ring around the silhouette, drawn tinted by [outlineTintPaint]. */
    fun buildOutline(maxDim: Int): Bitmap? = runCatching {
        val work = workCopy(maxDim)
        val ring = outlineRing(work)
        outlineSourceWidth = work.width.toFloat()
        outlineLeft = (ring?.offsetX ?: 0).toFloat()
        outlineTop = (ring?.offsetY ?: 0).toFloat()
        if (work !== cutout) work.recycle()
        ring?.bitmap
    }.getOrNull().also { outlineBitmap = it }

    private fun releaseOutline() {
        outlineBitmap?.recycle()
        outlineBitmap = null
        outlineFailed = false
    }

    private fun releaseDepth() {
        depthBitmap?.recycle()
        depthBitmap = null
        depthFailed = false
    }

    /** Frees the effect bitmaps; the cutout stays with its owner. */
    fun release() {
        shadowBitmap?.recycle()
        shadowBitmap = null
        shadowFailed = false
        releaseDepth()
        releaseOutline()
    }

    companion object {
        val shadowPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(96, 0, 0, 0)
        }
        val depthPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG).apply {
            colorFilter = PorterDuffColorFilter(Color.argb(200, 40, 40, 40), PorterDuff.Mode.SRC_IN)
        }
        val outlineTintPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    }
}

private val cutoutPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

/** Rotates by the sticker's rotation and mirrors it when flipped, about ([cx], [cy]). */
fun Canvas.applyOpticalTransform(sticker: Sticker, cx: Float, cy: Float) {
    rotate(sticker.rotation, cx, cy)
    if (sticker.flipped) scale(-1f, 1f, cx, cy)
}

/** Draws the cutout in [bounds], lifted off its depth extrusion by [depth]. */
fun Canvas.drawCutout(bitmap: Bitmap, bounds: RectF, depth: Float) {
    val lift = bounds.height() * 0.02f * depth.coerceAtLeast(0f)
    save()
    translate(0f, -lift)
    drawBitmap(bitmap, null, bounds, cutoutPaint)
    restore()
}

/** [degrees] wrapped into (-180, 180]. */
fun normalizeAngle(degrees: Float): Float {
    var a = degrees % 360f
    if (a <= -180f) a += 360f
    if (a > 180f) a -= 360f
    return a
}
