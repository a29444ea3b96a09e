/*
 * Shows a draggable crop rectangle over an image, dimming everything outside it.
 * updateImageBounds() works out where a fit-center image sits in the view and places the selection
 * from normalized fractions or a 5% inset. Touches pick a corner handle or the whole rectangle and
 * apply the movement since the previous event, kept inside the image bounds, or the view when no
 * bounds are set. getNormalizedSelection() turns the selection back into 0–1 fractions of the
 * image.
 */
package dev.ralvirex.frames.ui.widgets

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import crop.CropHandle

import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

class CropOverlayView(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs, 0) {

    private val overlayPaint = Paint().apply {
        color = Color.BLACK
        // 160 of 255 gives a partly transparent black.
        alpha = 160
        style = Paint.Style.FILL
    }

    private val borderPaint = Paint().apply {
        color = Color.WHITE
        // Density-scaled then truncated to whole pixels: at density 2.75, 5.5 becomes 5.
        strokeWidth = (2 * Resources.getSystem().displayMetrics.density).toInt().toFloat()
        style = Paint.Style.STROKE
    }

    private val handlePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    private val selectionRect = RectF()
    private val handleRadius = (12 * Resources.getSystem().displayMetrics.density).toInt().toFloat()
    /**
     * Smallest width and height a corner drag may leave, after the same truncation.
     */
    private val minSelectionSize = (50 * Resources.getSystem().displayMetrics.density).toInt().toFloat()

    private var activeHandle = CropHandle.NONE
    private var touchDownX = 0f
    private var touchDownY = 0f

    /**
     * Empty until updateImageBounds() succeeds; touch handling then falls back to the whole view.
     */
    private val imageBounds = RectF()

    fun updateImageBounds(imageView: ImageView?, initialRect: RectF?) {
        val drawable = imageView?.drawable ?: return
        val bw = drawable.intrinsicWidth.toFloat()
        val bh = drawable.intrinsicHeight.toFloat()
        val vw = imageView.width.toFloat()
        val vh = imageView.height.toFloat()

        if (bw <= 0f || bh <= 0f || vw <= 0f || vh <= 0f) return

        // Fit-center: a 1000×500 drawable in an 800×800 view scales by 0.8 to 800×400, at left 0
        // and top 200.
        val scale = min(vw / bw, vh / bh)
        val scaledW = bw * scale
        val scaledH = bh * scale
        val left = (vw - scaledW) / 2f
        val top = (vh - scaledH) / 2f
        imageBounds.set(left, top, left + scaledW, top + scaledH)

        // initialRect holds fractions of the displayed image, 0 to 1 on each axis.
        if (initialRect != null && initialRect.width() > 0f && initialRect.height() > 0f) {
            selectionRect.set(
                imageBounds.left + initialRect.left * scaledW,
                imageBounds.top + initialRect.top * scaledH,
                imageBounds.left + initialRect.right * scaledW,
                imageBounds.top + initialRect.bottom * scaledH
            )
        } else {
            val pad = scaledW * 0.05f
            val vPad = scaledH * 0.05f
            selectionRect.set(
                imageBounds.left + pad,
                imageBounds.top + vPad,
                imageBounds.right - pad,
                imageBounds.bottom - vPad
            )
        }
        invalidate()
    }

    fun getNormalizedSelection(): RectF? {
        val bw = imageBounds.width()
        val bh = imageBounds.height()
        // Returns null until image bounds are set.
        if (bw <= 0f || bh <= 0f) return null
        
        return RectF(
            ((selectionRect.left - imageBounds.left) / bw).coerceIn(0f, 1f),
            ((selectionRect.top - imageBounds.top) / bh).coerceIn(0f, 1f),
            ((selectionRect.right - imageBounds.left) / bw).coerceIn(0f, 1f),
            ((selectionRect.bottom - imageBounds.top) / bh).coerceIn(0f, 1f)
        )
    }
    
    fun getSelectionRect(): RectF {
        // Returns a copy, so callers cannot move the selection.
        return RectF(selectionRect)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        // Clipping out the selection dims only the area around it; restore() lifts the clip before
        // the border and handles.
        canvas.save()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipOutRect(selectionRect)
        } else {
            @Suppress("DEPRECATION")
            canvas.clipRect(selectionRect, Region.Op.DIFFERENCE)
        }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), overlayPaint)
        canvas.restore()

        canvas.drawRect(selectionRect, borderPaint)

        canvas.drawCircle(selectionRect.left, selectionRect.top, handleRadius, handlePaint)
        canvas.drawCircle(selectionRect.right, selectionRect.top, handleRadius, handlePaint)
        canvas.drawCircle(selectionRect.left, selectionRect.bottom, handleRadius, handlePaint)
        canvas.drawCircle(selectionRect.right, selectionRect.bottom, handleRadius, handlePaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Centered selection covering 80% of the view in each dimension
        val selW = w * 0.8f
        val selH = 0.8f * h
        // Replaces any selection set earlier; a later updateImageBounds() call replaces this one.
        selectionRect.set((w - selW) / 2, (h - selH) / 2, (w + selW) / 2, (h + selH) / 2)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Touch radius of 40 dp, wider than the drawn handles.
                val touchSlop = (40 * Resources.getSystem().displayMetrics.density).toInt().toFloat()
                // Corners are tested in order and the first match wins, so with a small selection,
                // where the 40 dp circles overlap, the top-left corner takes a touch that falls in
                // several circles.
                activeHandle = when {
                    isPointInCircle(x, y, selectionRect.left, selectionRect.top, touchSlop) -> CropHandle.TOP_LEFT
                    isPointInCircle(x, y, selectionRect.right, selectionRect.top, touchSlop) -> CropHandle.TOP_RIGHT
                    isPointInCircle(x, y, selectionRect.left, selectionRect.bottom, touchSlop) -> CropHandle.BOTTOM_LEFT
                    isPointInCircle(x, y, selectionRect.right, selectionRect.bottom, touchSlop) -> CropHandle.BOTTOM_RIGHT
                    selectionRect.contains(x, y) -> CropHandle.MOVE
                    else -> CropHandle.NONE
                }
                touchDownX = x
                touchDownY = y
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // The delta is measured from the previous event, since the touch point is updated
                // after every move.
                val dx = x - touchDownX
                val dy = y - touchDownY
                
                val bounds = if (imageBounds.isEmpty) RectF(0f, 0f, width.toFloat(), height.toFloat()) else imageBounds
                
                when (activeHandle) {
                    // Edge handles are never chosen on ACTION_DOWN, so they and NONE change
                    // nothing.
                    CropHandle.NONE, CropHandle.LEFT, CropHandle.RIGHT, CropHandle.TOP, CropHandle.BOTTOM -> {}
                    CropHandle.MOVE -> {
                        val newRect = RectF(selectionRect).apply { offset(dx, dy) }
                        // A move that would leave the bounds is dropped whole, and the touch point
                        // still advances, so the rectangle stays put for that step.
                        if (newRect.left >= bounds.left && newRect.right <= bounds.right &&
                            newRect.top >= bounds.top && newRect.bottom <= bounds.bottom) {
                            selectionRect.set(newRect)
                        }
                    }
                    CropHandle.TOP_LEFT -> {
                        // Each edge stays at least minSelectionSize from its opposite edge and
                        // within bounds; bounds win when both cannot hold.
                        selectionRect.left = (selectionRect.left + dx).coerceAtMost(selectionRect.right - minSelectionSize).coerceAtLeast(bounds.left)
                        selectionRect.top = (selectionRect.top + dy).coerceAtMost(selectionRect.bottom - minSelectionSize).coerceAtLeast(bounds.top)
                    }
                    CropHandle.TOP_RIGHT -> {
                        // At density 3, with left 300 and right 500, minSelectionSize is 150:
                        // dragging right by -100 gives 400, raised to 450.
                        selectionRect.right = (selectionRect.right + dx).coerceAtLeast(selectionRect.left + minSelectionSize).coerceAtMost(bounds.right)
                        selectionRect.top = (selectionRect.top + dy).coerceAtMost(selectionRect.bottom - minSelectionSize).coerceAtLeast(bounds.top)
                    }
                    CropHandle.BOTTOM_LEFT -> {
                        selectionRect.left = (selectionRect.left + dx).coerceAtMost(selectionRect.right - minSelectionSize).coerceAtLeast(bounds.left)
                        selectionRect.bottom = (selectionRect.bottom + dy).coerceAtLeast(selectionRect.top + minSelectionSize).coerceAtMost(bounds.bottom)
                    }
                    CropHandle.BOTTOM_RIGHT -> {
                        selectionRect.right = (selectionRect.right + dx).coerceAtLeast(selectionRect.left + minSelectionSize).coerceAtMost(bounds.right)
                        selectionRect.bottom = (selectionRect.bottom + dy).coerceAtLeast(selectionRect.top + minSelectionSize).coerceAtMost(bounds.bottom)
                    }
                }
                touchDownX = x
                touchDownY = y
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                activeHandle = CropHandle.NONE
                return true
            }
        }
        // Other actions, such as extra pointers, go to the default View handling.
        return super.onTouchEvent(event)
    }

    companion object {
        private fun isPointInCircle(x: Float, y: Float, cx: Float, cy: Float, radius: Float): Boolean {
            // A point exactly on the radius does not count as inside.
            return sqrt((y - cy).toDouble().pow(2.0) + (x - cx).toDouble().pow(2.0)) < radius
        }
    }
}
