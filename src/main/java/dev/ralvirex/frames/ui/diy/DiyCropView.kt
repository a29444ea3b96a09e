/*
 * Shows a bitmap scaled to fit inside the view with a margin and lets the user drag a crop
 * rectangle over it. The crop is kept as fractions (0..1) of the image, and imageBounds, the
 * view-space rectangle the bitmap is drawn into, converts it to view pixels (cropRect) for drawing
 * and hit testing. A drag edits the pixel rectangle and writes it back as fractions. When aspect
 * is above zero, fitCropToAspect reshapes the crop to that width/height ratio in bitmap pixels,
 * and only the corner and move handles respond. onCropChanged fires when aspect is set and when a
 * gesture that grabbed a handle ends, but not from setCrop or on each move.
 */
package dev.ralvirex.frames.ui.diy

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import crop.CropHandle
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class DiyCropView(
    context: Context, attrs: AttributeSet?,
) : View(context, attrs) {
    /**
     * A new bitmap first reshapes the crop to the current aspect and then recomputes imageBounds,
     * which stays empty until the view has a size.
     */
    var bitmap: Bitmap? = null
        set(value) { field = value; if (aspect > 0f) fitCropToAspect(); fitImageToView(); invalidate() }
    val density = resources.displayMetrics.density
    val margin = 22f * density
    val touchTolerance = 30f * density
    val minCropSize = 48f * density
    val cornerLength = 18f * density
    /**
     * Normalized crop in image fractions and the only persistent crop state; cropRect is
     * recomputed from it before every draw and touch.
     */
    private val crop = RectF(0f, 0f, 1f, 1f)
    val imageBounds = RectF()
    val cropRect = RectF()
    val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    val overlayPaint = Paint().apply { color = Color.argb(150, 0, 0, 0) }
    val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE; strokeWidth = 1.5f * density }
    val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.argb(120, 255, 255, 255); strokeWidth = 1f * density }
    val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE; strokeWidth = 4f * density; strokeCap = Paint.Cap.ROUND }
    private val lightCheckerPaint = Paint().apply { color = Color.parseColor("#3A3A3C") }
    private val darkCheckerPaint = Paint().apply { color = Color.parseColor("#2A2A2C") }
    private var activeHandle = CropHandle.NONE
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Negative values become 0, which means a free crop. The callback fires on every assignment,
     * even when the value is unchanged.
     */
    var aspect = 0f
        set(value) { field = value.coerceAtLeast(0f); if (field > 0f) fitCropToAspect(); invalidate(); onCropChanged?.invoke() }
    var showChecker = false
        set(value) { field = value; invalidate() }
    var onCropChanged: (() -> Unit)? = null

    /**
     * A null argument means the whole image. The rect is sorted and clamped into 0..1, and a crop
     * thinner than 1% on either side resets to the full image, e.g. (0.5, 0.2, 0.505, 0.9) has
     * width 0.005 and becomes (0, 0, 1, 1).
     */
    fun setCrop(normalized: RectF?) {
        crop.set(normalized ?: RectF(0f, 0f, 1f, 1f))
        crop.sort()
        crop.left = crop.left.coerceIn(0f, 1f)
        crop.top = crop.top.coerceIn(0f, 1f)
        // Right and bottom are clamped against the already clamped left and top, so the width and
        // height can never go negative.
        crop.right = crop.right.coerceIn(crop.left, 1f)
        crop.bottom = crop.bottom.coerceIn(crop.top, 1f)
        if (crop.width() < 0.01f || crop.height() < 0.01f) crop.set(0f, 0f, 1f, 1f)
        if (aspect > 0f) fitCropToAspect()
        invalidate()
    }

    fun getCrop(): RectF = RectF(crop)
    private fun updateCropRect() {
        // Linear map from fractions to view pixels, e.g. imageBounds.left 22 and width 200 with
        // crop.left 0.25 give 22 + 50 = 72.
        cropRect.set(imageBounds.left + crop.left * imageBounds.width(), imageBounds.top + crop.top * imageBounds.height(), imageBounds.left + crop.right * imageBounds.width(), imageBounds.top + crop.bottom * imageBounds.height())
    }
    private fun fitImageToView() {
        val img = bitmap ?: run { imageBounds.setEmpty(); return }
        if (width == 0 || height == 0) { imageBounds.setEmpty(); return }
        // Uniform scale that fits both axes, e.g. a 400x600 view with a 22 px margin and a
        // 2000x1000 bitmap: min(356/2000, 556/1000) = 0.178, drawn 356x178 and centered at left
        // 22, top 211.
        val scale = min((width - margin * 2f) / img.width, (height - margin * 2f) / img.height)
        val drawW = img.width * scale; val drawH = img.height * scale
        imageBounds.set((width - drawW) / 2f, (height - drawH) / 2f, (width + drawW) / 2f, (height + drawH) / 2f)
    }
    private fun fitCropToAspect() {
        val img = bitmap ?: return
        val bW = img.width.toFloat(); val bH = img.height.toFloat()
        // Compares the ratio in bitmap pixels, because fractions of a non-square image are not
        // proportional, e.g. 0.5x0.5 of 2000x1000 is 1000x500, ratio 2.
        val curAspect = if (crop.height() > 0) crop.width() * bW / (crop.height() * bH) else 0f
        var cropW: Float; var cropH: Float
        // Within 2% of the target, the current width is kept so small rounding drift does not
        // resize the crop; otherwise it starts from the full width. Example: 2000x1000 with aspect
        // 1 gives 2000x2000, which the next step caps to 1000x1000.
        if (curAspect > 0 && abs(curAspect - aspect) / aspect < 0.02f) {
            cropW = crop.width() * bW; if (cropW > bW) cropW = bW; cropH = cropW / aspect
        } else { cropW = bW; cropH = bW / aspect }
        if (cropH > bH) { cropH = bH; cropW = bH * aspect }
        val cx = crop.centerX() * bW; val cy = crop.centerY() * bH
        // The old center is kept where possible, then the rect is shifted so it lies fully inside
        // the bitmap.
        val l = (cx - cropW / 2f).coerceIn(0f, bW - cropW)
        val t = (cy - cropH / 2f).coerceIn(0f, bH - cropH)
        crop.set(l / bW, t / bH, (l + cropW) / bW, (t + cropH) / bH)
    }

    /**
     * Only imageBounds depends on the view size; the normalized crop carries over unchanged.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) { super.onSizeChanged(w, h, oldw, oldh); fitImageToView() }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val img = bitmap ?: return
        // Recovers when the bitmap was set before layout and the bounds were still empty.
        if (imageBounds.isEmpty) fitImageToView()
        // Draws 12 dp cells that alternate by row+col parity behind the bitmap, so they show
        // through transparent pixels. The clip stops partial cells at the right and bottom edges
        // from spilling past the image.
        if (showChecker) {
            val cs = 12f * density
            canvas.save(); canvas.clipRect(imageBounds)
            val startX = imageBounds.left; val startY = imageBounds.top
            var y = startY; var row = 0
            while (y < imageBounds.bottom) {
                var x = startX; var col = 0
                while (x < imageBounds.right) {
                    canvas.drawRect(x, y, x + cs, y + cs, if ((row + col) % 2 == 0) lightCheckerPaint else darkCheckerPaint)
                    x += cs; col++
                }
                y += cs; row++
            }
            canvas.restore()
        }
        canvas.drawBitmap(img, null, imageBounds, bitmapPaint)
        updateCropRect()
        // The top and bottom strips span the full image width, while the side strips cover only
        // the band between the crop's top and bottom, so no area is darkened twice.
        canvas.drawRect(imageBounds.left, imageBounds.top, imageBounds.right, cropRect.top, overlayPaint)
        canvas.drawRect(imageBounds.left, cropRect.bottom, imageBounds.right, imageBounds.bottom, overlayPaint)
        canvas.drawRect(imageBounds.left, cropRect.top, cropRect.left, cropRect.bottom, overlayPaint)
        canvas.drawRect(cropRect.right, cropRect.top, imageBounds.right, cropRect.bottom, overlayPaint)
        // Rule-of-thirds guides at 1/3 and 2/3 of the crop width and height.
        for (i in 1..2) {
            val gx = cropRect.left + cropRect.width() * i / 3f
            val gy = cropRect.top + cropRect.height() * i / 3f
            canvas.drawLine(gx, cropRect.top, gx, cropRect.bottom, gridPaint)
            canvas.drawLine(cropRect.left, gy, cropRect.right, gy, gridPaint)
        }
        canvas.drawRect(cropRect, borderPaint)
        val l = cropRect.left; val t = cropRect.top; val r = cropRect.right; val b = cropRect.bottom
        // Each corner gets an L-shaped mark cornerLength long on both arms, pointing into the
        // crop.
        canvas.drawLine(l, t, l + cornerLength, t, cornerPaint); canvas.drawLine(l, t, l, t + cornerLength, cornerPaint)
        canvas.drawLine(r, t, r - cornerLength, t, cornerPaint); canvas.drawLine(r, t, r, t + cornerLength, cornerPaint)
        canvas.drawLine(l, b, l + cornerLength, b, cornerPaint); canvas.drawLine(l, b, l, b - cornerLength, cornerPaint)
        canvas.drawLine(r, b, r - cornerLength, b, cornerPaint); canvas.drawLine(r, b, r, b - cornerLength, cornerPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With nothing laid out, the view declines the gesture so the touch can go elsewhere.
        if (bitmap == null || imageBounds.isEmpty) return false
        // Hit testing and drags must use the crop as it is now in pixels, which may have changed
        // since the last draw.
        updateCropRect()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x; val y = event.y
                // Order matters: corners, which are square zones of touchTolerance, win over
                // edges, and edges win over moving. Edge handles apply only in free mode, since a
                // single edge cannot keep a ratio.
                activeHandle = when {
                    isNearPoint(x, y, cropRect.left, cropRect.top) -> CropHandle.TOP_LEFT
                    isNearPoint(x, y, cropRect.right, cropRect.top) -> CropHandle.TOP_RIGHT
                    isNearPoint(x, y, cropRect.left, cropRect.bottom) -> CropHandle.BOTTOM_LEFT
                    isNearPoint(x, y, cropRect.right, cropRect.bottom) -> CropHandle.BOTTOM_RIGHT
                    aspect <= 0f && abs(x - cropRect.left) <= touchTolerance && y in cropRect.top..cropRect.bottom -> CropHandle.LEFT
                    aspect <= 0f && abs(x - cropRect.right) <= touchTolerance && y in cropRect.top..cropRect.bottom -> CropHandle.RIGHT
                    aspect <= 0f && abs(y - cropRect.top) <= touchTolerance && x in cropRect.left..cropRect.right -> CropHandle.TOP
                    aspect <= 0f && abs(y - cropRect.bottom) <= touchTolerance && x in cropRect.left..cropRect.right -> CropHandle.BOTTOM
                    cropRect.contains(x, y) -> CropHandle.MOVE
                    else -> CropHandle.NONE
                }
                lastTouchX = event.x; lastTouchY = event.y
                if (activeHandle != CropHandle.NONE) {
                    // Keeps a scrolling parent from taking over the drag partway through.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    if (activeHandle != CropHandle.MOVE) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    return true
                }
                // Returning false on DOWN means the view receives no further events of this
                // gesture.
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                if (activeHandle == CropHandle.NONE) return false
                // Edits a pixel-space copy; it is converted back to fractions after the switch.
                val r = RectF(cropRect)
                when (activeHandle) {
                    CropHandle.MOVE -> {
                        r.offset(event.x - lastTouchX, event.y - lastTouchY)
                        // Shifting rather than resizing keeps the crop's size while it is pushed
                        // back inside the image.
                        if (r.left < imageBounds.left) r.offset(imageBounds.left - r.left, 0f)
                        if (r.right > imageBounds.right) r.offset(imageBounds.right - r.right, 0f)
                        if (r.top < imageBounds.top) r.offset(0f, imageBounds.top - r.top)
                        if (r.bottom > imageBounds.bottom) r.offset(0f, imageBounds.bottom - r.bottom)
                    }
                    CropHandle.TOP_LEFT, CropHandle.TOP_RIGHT, CropHandle.BOTTOM_LEFT, CropHandle.BOTTOM_RIGHT -> {
                        // The opposite corner stays fixed; the size is limited by the image bounds and the aspect ratio
                        val h = activeHandle; val x = event.x; val y = event.y; val isLeft = h == CropHandle.TOP_LEFT || h == CropHandle.BOTTOM_LEFT; val isTop = h == CropHandle.TOP_LEFT || h == CropHandle.TOP_RIGHT
                        // The corner opposite the dragged one is the anchor; the max sizes are its
                        // distance to the image edges on the dragged side.
                        val fixedX = if (isLeft) r.right else r.left; val fixedY = if (isTop) r.bottom else r.top
                        val maxW = max(1f, if (isLeft) fixedX - imageBounds.left else imageBounds.right - fixedX)
                        val maxH = max(1f, if (isTop) fixedY - imageBounds.top else imageBounds.bottom - fixedY)
                        val minW = min(minCropSize, maxW); val minH = min(minCropSize, maxH)
                        var nW = (if (isLeft) fixedX - x else x - fixedX).coerceIn(minW, maxW)
                        var nH = (if (isTop) fixedY - y else y - fixedY).coerceIn(minH, maxH)
                        // The dimension that is too long for the ratio is shrunk, then each cap is
                        // reapplied while keeping the ratio, e.g. aspect 1 with 200x150 gives
                        // 150x150.
                        if (aspect > 0f) { if (nW / nH > aspect) nW = nH * aspect else nH = nW / aspect; if (nW > maxW) { nW = maxW; nH = nW / aspect }; if (nH > maxH) { nH = maxH; nW = nH * aspect } }
                        val left = if (isLeft) fixedX - nW else fixedX; val top = if (isTop) fixedY - nH else fixedY
                        r.set(left, top, left + nW, top + nH)
                    }
                    // Each edge keeps at least minCropSize from the opposite edge where the image leaves room.
                    CropHandle.LEFT -> r.left = event.x.coerceIn(imageBounds.left, max(imageBounds.left, r.right - minCropSize))
                    CropHandle.TOP -> r.top = event.y.coerceIn(imageBounds.top, max(imageBounds.top, r.bottom - minCropSize))
                    // The min and max guards keep the coerce range valid when the opposite edge is
                    // already within minCropSize of the image edge; the dragged edge then stays
                    // pinned at that image edge.
                    CropHandle.RIGHT -> r.right = event.x.coerceIn(min(imageBounds.right, r.left + minCropSize), imageBounds.right)
                    CropHandle.BOTTOM -> r.bottom = event.y.coerceIn(min(imageBounds.bottom, r.top + minCropSize), imageBounds.bottom)
                    CropHandle.NONE -> return false
                }
                // The last touch point is updated only after handling, because MOVE offsets by the
                // delta since the previous event.
                lastTouchX = event.x; lastTouchY = event.y
                // The result is written back as clamped fractions. No callback fires here;
                // listeners hear about it once, on release.
                crop.set(
                    ((r.left - imageBounds.left) / imageBounds.width()).coerceIn(0f, 1f),
                    ((r.top - imageBounds.top) / imageBounds.height()).coerceIn(0f, 1f),
                    ((r.right - imageBounds.left) / imageBounds.width()).coerceIn(0f, 1f),
                    ((r.bottom - imageBounds.top) / imageBounds.height()).coerceIn(0f, 1f),
                )
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Fires once per gesture that grabbed a handle, even if the finger did not move.
                if (activeHandle != CropHandle.NONE) onCropChanged?.invoke()
                activeHandle = CropHandle.NONE
                return true
            }
        }
        // Other actions, such as extra pointers, fall through to the default View handling.
        return super.onTouchEvent(event)
    }
    /**
     * The hit zone is a square of 2 × touchTolerance centered on the corner.
     */
    private fun isNearPoint(x: Float, y: Float, px: Float, py: Float) = abs(x - px) <= touchTolerance && abs(y - py) <= touchTolerance
}
