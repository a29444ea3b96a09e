/*
 * A drawing surface that lays the current text repeatedly along finger-drawn paths over a bitmap
 * shown through a pan and zoom matrix. One finger builds a smoothed path in bitmap coordinates,
 * and lifting it commits the path to strokes. A second finger switches to panning, and pinches
 * zoom through ScaleGestureDetector. onDraw concatenates the matrix and redraws every stroke with
 * the live text and brush settings, so changing any of them re-renders all strokes. While drawing,
 * a loupe shows a 2x view of the bitmap and text around the leading end of the text. bitmapWidth
 * and bitmapHeight must be set before fitToView, and nothing is drawn until fitted is true.
 */
package dev.ralvirex.frames.ui.editor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import androidx.core.math.MathUtils

import kotlin.math.hypot
import kotlin.math.max

class TextBrushView @SuppressLint("ClickableViewAccessibility") constructor(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs) {

    /**
     * Read only by drawLoupe; onDraw never draws it, so the bitmap itself appears only inside the
     * loupe, and no loupe is drawn while it is null or recycled.
     */
    var sourceBitmap: Bitmap? = null

    /**
     * Not stored per stroke: every committed stroke is redrawn with whatever text is current at
     * draw time.
     */
    var currentText: String = ""
        set(value) {
            field = value
            invalidate()
        }

    var brushTypeface: Typeface? = null
        set(value) { field = value; invalidate() }

    /**
     * Screen-pixel size; createBrushPaint divides it by each stroke's drawScale so it matches the
     * screen size at the zoom where the stroke was drawn.
     */
    var brushTextSize: Float = 28f * resources.displayMetrics.scaledDensity
        set(value) { field = value; invalidate() }

    var brushColor: Int = Color.WHITE
        set(value) { field = value; invalidate() }

    var brushAlpha: Int = 255
        set(value) { field = value; invalidate() }

    var brushStyle: Paint.Style = Paint.Style.FILL
        set(value) { field = value; invalidate() }

    /**
     * Screen-pixel gap between repeats, later turned into a whole number of space characters
     * between 1 and 6.
     */
    var brushSpacing: Float = 12f
        set(value) { field = value; invalidate() }

    private var loupeVisible = false
    private var touchX = 0f
    private var touchY = 0f
    private val bitmapPaint: Paint
    private val loupeBorderPaint: Paint
    private val crosshairPaint: Paint
    /**
     * Bitmap dimensions used for fitting and clamping; while either is zero, fitToView and
     * constrainMatrix do nothing.
     */
    internal var bitmapWidth = 0
    internal var bitmapHeight = 0
    /**
     * Set by fitToView; onSizeChanged fits only while this is false, and onDraw draws nothing
     * until it is true.
     */
    internal var fitted = false

    var onStrokesChanged: (() -> Unit)? = null
    var onEmptyTextAttempt: (() -> Unit)? = null
    /**
     * Receives the view's own matrix object after each fit, pan or zoom.
     */
    var onMatrixChanged: ((Matrix) -> Unit)? = null

    /**
     * In-progress stroke; it joins strokes only on ACTION_UP or ACTION_CANCEL.
     */
    private var currentStroke: TextBrushStroke? = null
    /**
     * lastX and lastY are in bitmap coordinates for building the path; prevX and prevY below are
     * raw screen coordinates for the slop check.
     */
    private var lastX = 0f
    private var lastY = 0f
    private var prevX = 0f
    private var prevY = 0f
    /**
     * Moves shorter than 9dp from the last accepted point add nothing to the path.
     */
    private val touchSlop: Float = context.resources.displayMetrics.density * 9f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Scales around the pinch focus, then constrainMatrix pulls zoom and position back
            // into range.
            matrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            constrainMatrix()
            onMatrixChanged?.invoke(matrix)
            invalidate()
            return true
        }
    })
    private var touchMode = TouchMode.NONE
    private var lastFocusX = 0f
    private var lastFocusY = 0f
    /**
     * Maps bitmap coordinates to view coordinates; inverseMatrix is scratch space that is
     * re-inverted before each use.
     */
    private val matrix = Matrix()
    private val inverseMatrix = Matrix()
    /**
     * Fit scale from fitToView; constrainMatrix keeps zoom between this and five times it.
     */
    private var scale = 1f

    val strokes = mutableListOf<TextBrushStroke>()

    init {
        bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        loupeBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = 0xFFFFFFFF.toInt()
            strokeWidth = context.resources.displayMetrics.density * 3f
        }
        crosshairPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = 0x66FFFFFF
            strokeWidth = context.resources.displayMetrics.density * 1.5f
        }
        setBackgroundColor(Color.TRANSPARENT)
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    private enum class TouchMode { NONE, DRAWING, TRANSLATING }

    /**
     * Text size is divided by the drawing scale because the canvas is already scaled by the
     * matrix. With brushTextSize 84 and drawScale 2, textSize is 42 bitmap units, which shows as
     * 84px at zoom 2 and as 168px if the user later zooms to 4.
     */
    fun createBrushPaint(currentScale: Float): Paint {
        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isSubpixelText = true
            isDither = true
            typeface = brushTypeface ?: Typeface.DEFAULT_BOLD
            textSize = brushTextSize / currentScale
            letterSpacing = 0.08f
            color = brushColor
            alpha = brushAlpha
            style = brushStyle
            if (brushStyle == Paint.Style.STROKE) {
                // Outline width is 6% of the text size but never under 2 units.
                strokeWidth = max(2f, textSize * 0.06f)
                strokeJoin = Paint.Join.ROUND
                strokeCap = Paint.Cap.ROUND
            }
        }
    }

    /**
     * First clamps zoom about the view center, then shifts on each axis: if the mapped bitmap is
     * at least as large as the view, edges are pushed out so no gap shows; if smaller, it is
     * centered. For a 1000px-wide view and a mapped rect from 50 to 1550, the width is 1500 and
     * left is above 0, so transX is -50.
     */
    private fun constrainMatrix() {
        if (bitmapWidth <= 0 || bitmapHeight <= 0) return
        val currentScale = currentScale()
        val maxScale = scale * 5f
        val m = matrix
        if (currentScale < scale) {
            val minScale = scale / currentScale
            m.postScale(minScale, minScale, width / 2f, height / 2f)
        } else if (currentScale > maxScale) {
            val maxScaleFactor = maxScale / currentScale
            m.postScale(maxScaleFactor, maxScaleFactor, width / 2f, height / 2f)
        }
        val rect = RectF(0f, 0f, bitmapWidth.toFloat(), bitmapHeight.toFloat())
        m.mapRect(rect)
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        val transX: Float = if (rect.width() >= viewWidth) {
            if (rect.left > 0f) -rect.left else if (rect.right < viewWidth) viewWidth - rect.right else 0f
        } else {
            (viewWidth - rect.width()) / 2f - rect.left
        }
        val transY: Float = if (rect.height() >= viewHeight) {
            if (rect.top > 0f) -rect.top else if (rect.bottom < viewHeight) viewHeight - rect.bottom else 0f
        } else {
            (viewHeight - rect.height()) / 2f - rect.top
        }
        if (transX != 0f || transY != 0f) m.postTranslate(transX, transY)
    }

    /**
     * Combining MSCALE_X and MSKEW_Y gives the x scale even if the matrix held a rotation; a zero
     * result falls back to the fit scale.
     */
    private fun currentScale(): Float {
        val values = FloatArray(9)
        matrix.getValues(values)
        return hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y])
            .takeIf { it > 0f } ?: scale
    }

    private fun drawLoupe(canvas: Canvas) {
        val bmp = sourceBitmap ?: return
        if (bmp.isRecycled || width == 0) return

        val density = resources.displayMetrics.density
        val loupeSize = 110f * density
        val loupePad = 14f * density
        val radius = 18f * density

        // The loupe moves to the right side when the finger is under its default top-left spot
        val loupeX: Float
        // The swap area is the 138dp square (110 plus two 14dp pads) the loupe would cover at the
        // top left.
        if (touchX <= loupePad + loupeSize + loupePad && touchY <= loupePad + loupeSize + loupePad) {
            loupeX = width - loupePad - loupeSize
        } else {
            loupeX = loupePad
        }
        val loupeY = loupePad
        val rect = RectF(loupeX, loupeY, loupeX + loupeSize, loupeY + loupeSize)
        val holeCenterX = rect.centerX()
        val holeCenterY = rect.centerY()

        var focusX = touchX
        var focusY = touchY
        val activeStroke = currentStroke
        // The focus is the point at the end of the laid-out text along the active path, so the
        // loupe follows where new letters appear rather than the finger.
        if (activeStroke != null && currentText.isNotEmpty()) {
            val pathMeasure = PathMeasure(activeStroke.path, false)
            val pathLen = pathMeasure.length
            if (pathLen > 0f) {
                val sp = createBrushPaint(activeStroke.drawScale)
                val (_, textW) = wrapTextToWidth(
                    currentText, brushSpacing / activeStroke.drawScale, pathLen, sp
                )
                // Keeps the distance within the path so getPosTan gets a valid offset.
                val leadDist = MathUtils.clamp(textW, 0f, pathLen)
                val pos = FloatArray(2)
                val tan = FloatArray(2)
                if (pathMeasure.getPosTan(leadDist, pos, tan)) {
                    matrix.mapPoints(pos)
                    focusX = pos[0]
                    focusY = pos[1]
                }
            }
        }

        // After the clip, translating to the hole center, scaling by 2 and translating by minus
        // the focus puts the focus point at the loupe center at twice the size.
        canvas.save()
        val clip = Path()
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW)
        canvas.clipPath(clip)
        canvas.drawColor(Color.BLACK)
        canvas.translate(holeCenterX, holeCenterY)
        canvas.scale(2f, 2f)
        canvas.translate(-focusX, -focusY)
        // The bitmap goes through the matrix on top of the magnifying transform, so it lines up
        // with the text drawn below.
        canvas.drawBitmap(bmp, matrix, bitmapPaint)
        canvas.save()
        canvas.concat(matrix)
        val liveText = currentText
        for (stroke in strokes) {
            drawWrappedTextOnPath(canvas, stroke.path, liveText, createBrushPaint(stroke.drawScale), brushSpacing / stroke.drawScale)
        }
        val current = currentStroke
        if (current != null) {
            drawWrappedTextOnPath(canvas, current.path, liveText, createBrushPaint(current.drawScale), brushSpacing / current.drawScale)
        }
        // The two restores match the two saves, dropping first the matrix and then the
        // magnification and the clip before the border is drawn.
        canvas.restore()
        canvas.restore()

        canvas.drawRoundRect(rect, radius, radius, loupeBorderPaint)

        // Crosshair arms are 6dp each way from the loupe center.
        val chSize = 6f * density
        canvas.drawLine(holeCenterX - chSize, holeCenterY, holeCenterX + chSize, holeCenterY, crosshairPaint)
        canvas.drawLine(holeCenterX, holeCenterY - chSize, holeCenterX, holeCenterY + chSize, crosshairPaint)
    }

    val hasStrokes: Boolean get() = strokes.isNotEmpty()

    fun clearAllStrokes() {
        strokes.clear()
        invalidate()
        onStrokesChanged?.invoke()
    }

    /** Removes the stroke drawn last. */
    fun undoLastAction() {
        // On an empty list the call returns here, with no redraw and no callback.
        strokes.removeLastOrNull() ?: return
        invalidate()
        onStrokesChanged?.invoke()
    }

    internal fun fitToView() {
        if (bitmapWidth <= 0 || bitmapHeight <= 0 || width == 0 || height == 0) return
        val sx = width.toFloat() / bitmapWidth
        val sy = height.toFloat() / bitmapHeight
        // Using the larger ratio fills the view and crops the other axis. A 2000x2000 bitmap in a
        // 1080x1920 view gives sx 0.54 and sy 0.96, so scale is 0.96, the mapped width is 1920 and
        // tx is (1080 - 1920) / 2 = -420.
        scale = max(sx, sy)
        matrix.reset()
        matrix.postScale(scale, scale)
        val tx = (width - bitmapWidth * scale) / 2f
        val ty = (height - bitmapHeight * scale) / 2f
        matrix.postTranslate(tx, ty)
        fitted = true
        onMatrixChanged?.invoke(matrix)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!fitted) return
        try {
            val liveText = currentText
            canvas.save()
            canvas.concat(matrix)
            for (stroke in strokes) {
                drawWrappedTextOnPath(canvas, stroke.path, liveText, createBrushPaint(stroke.drawScale), brushSpacing / stroke.drawScale)
            }
            val current = currentStroke
            if (current != null) {
                drawWrappedTextOnPath(canvas, current.path, liveText, createBrushPaint(current.drawScale), brushSpacing / current.drawScale)
            }
            canvas.restore()
            if (loupeVisible) {
                drawLoupe(canvas)
            }
        } catch (_: Throwable) {
            // Errors while drawing are ignored
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Fitting happens only once; later size changes keep the current matrix.
        if (!fitted) fitToView()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event reaches the scale detector first, so pinch zoom works in any touch mode.
        scaleDetector.onTouchEvent(event)
        val action = event.actionMasked
        val m = matrix
        val inv = inverseMatrix

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Blank text refuses to start a stroke but still consumes the gesture.
                if (currentText.isBlank()) {
                    onEmptyTextAttempt?.invoke()
                    touchMode = TouchMode.NONE
                    return true
                }
                // Stops parent views from taking over the gesture while drawing.
                parent?.requestDisallowInterceptTouchEvent(true)
                touchMode = TouchMode.DRAWING
                touchX = event.x
                touchY = event.y
                loupeVisible = true

                val rawX = event.x
                val rawY = event.y
                // The matrix may have changed since the last touch, so it is inverted again before
                // mapping the screen point into bitmap space.
                m.invert(inv)
                val pts = floatArrayOf(rawX, rawY)
                inv.mapPoints(pts)
                val currentScale = currentScale()
                // Floors the stored scale so later divisions by drawScale in createBrushPaint
                // never divide by zero.
                val safeScale = if (currentScale < 0.0001f) 0.0001f else currentScale
                val path = Path()
                path.moveTo(pts[0], pts[1])
                currentStroke = TextBrushStroke(path, safeScale)
                lastX = pts[0]
                lastY = pts[1]
                prevX = rawX
                prevY = rawY
                invalidate()
            }

            MotionEvent.ACTION_MOVE -> when (touchMode) {
                TouchMode.DRAWING -> {
                    val x = event.x
                    val y = event.y
                    touchX = x
                    touchY = y
                    val current = currentStroke
                    if (current != null) {
                        val distFromTouch = hypot((x - prevX).toDouble(), (y - prevY).toDouble())
                        // Smoothing uses the previous point as the control point and ends at the
                        // midpoint to the new point, so consecutive segments join without corners.
                        if (!(distFromTouch < touchSlop)) {
                            m.invert(inv)
                            val pts = floatArrayOf(x, y)
                            inv.mapPoints(pts)
                            val mx = (lastX + pts[0]) / 2f
                            val my = (lastY + pts[1]) / 2f
                            current.path.quadTo(lastX, lastY, mx, my)
                            lastX = pts[0]
                            lastY = pts[1]
                            prevX = x
                            prevY = y
                            invalidate()
                        }
                    }
                    // Redraws even when the move was under the slop, so the loupe follows the
                    // finger.
                    invalidate()
                }
                TouchMode.TRANSLATING -> {
                    // With two or more pointers the focus is the midpoint of the first two, which
                    // keeps panning steady while pinching.
                    val focusX = if (event.pointerCount >= 2) (event.getX(0) + event.getX(1)) / 2f else event.x
                    val focusY = if (event.pointerCount >= 2) (event.getY(0) + event.getY(1)) / 2f else event.y
                    m.postTranslate(focusX - lastFocusX, focusY - lastFocusY)
                    lastFocusX = focusX
                    lastFocusY = focusY
                    constrainMatrix()
                    onMatrixChanged?.invoke(m)
                    invalidate()
                }
                else -> {}
            }

            // Cancel also commits the stroke, ending it with a straight line to the last position.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (touchMode == TouchMode.DRAWING) {
                    val rawX = event.x
                    val rawY = event.y
                    val current = currentStroke
                    if (current != null) {
                        m.invert(inv)
                        val pts = floatArrayOf(rawX, rawY)
                        inv.mapPoints(pts)
                        current.path.lineTo(pts[0], pts[1])
                        strokes.add(current)
                        currentStroke = null
                        invalidate()
                        onStrokesChanged?.invoke()
                    }
                }
                touchMode = TouchMode.NONE
                loupeVisible = false
                parent?.requestDisallowInterceptTouchEvent(false)
                invalidate()
            }

            // A second finger drops the unfinished stroke and starts panning from the current
            // midpoint, so the first move does not jump.
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (touchMode == TouchMode.DRAWING) {
                    currentStroke = null
                    invalidate()
                }
                loupeVisible = false
                parent?.requestDisallowInterceptTouchEvent(true)
                touchMode = TouchMode.TRANSLATING
                lastFocusX = if (event.pointerCount >= 2) (event.getX(0) + event.getX(1)) / 2f else event.x
                lastFocusY = if (event.pointerCount >= 2) (event.getY(0) + event.getY(1)) / 2f else event.y
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // Chooses the pointer that stays down as the new focus, which keeps the view from
                // jumping when one of two fingers lifts.
                val newPi = if (event.actionIndex == 0) 1 else 0
                if (newPi < event.pointerCount) {
                    lastFocusX = event.getX(newPi)
                    lastFocusY = event.getY(newPi)
                }
                touchMode = TouchMode.TRANSLATING
            }
        }
        return true
    }

    companion object {
        /**
         * Text starts at offset 0 of the path; empty text or a zero-length path draws nothing.
         */
        fun drawWrappedTextOnPath(
            canvas: Canvas,
            path: Path,
            text: String,
            paint: Paint,
            spacingScaled: Float
        ) {
            if (text.isEmpty()) return
            val measure = PathMeasure(path, false)
            val pathLength = measure.length
            if (pathLength <= 0f) return
            val (lineText) = wrapTextToWidth(text, spacingScaled, pathLength, paint)
            if (lineText.isEmpty()) return
            canvas.drawTextOnPath(lineText, path, 0f, 0f, paint)
        }

        /**
         * Appends text plus padding spaces over and over, one character at a time, until the next
         * width would pass the path length or 4000 characters are reached. It then trims trailing
         * spaces and returns the line and its width. With spacing 12 and a space 4 wide, three
         * spaces go between repeats.
         */
        private fun wrapTextToWidth(
            text: String,
            horizontalSpacing: Float,
            pathLength: Float,
            textPaint: Paint
        ): Pair<String, Float> {
            if (text.isEmpty()) return Pair("", 0f)
            // The 0.01 floor keeps the division below from dividing by zero when a space measures
            // zero.
            val spaceWidth = max(textPaint.measureText(" "), 0.01f)
            val spaceCount = MathUtils.clamp((horizontalSpacing / spaceWidth).toInt(), 1, 6)
            val spacing = " ".repeat(spaceCount)
            val loopedText = text + spacing
            val widths = FloatArray(loopedText.length)
            textPaint.getTextWidths(loopedText, widths)
            val sb = StringBuilder()
            var totalLen = 0f
            var safety = 0
            var fits = true
            while (fits) {
                for (i in loopedText.indices) {
                    if (totalLen + widths[i] > pathLength) { fits = false; break }
                    if (++safety > 4000) { fits = false; break }
                    sb.append(loopedText[i]); totalLen += widths[i]
                }
                if (loopedText.isEmpty()) break
            }
            // Strip trailing padding spaces that leaked into sb
            while (sb.isNotEmpty() && sb[sb.length - 1] == ' ') {
                sb.deleteCharAt(sb.length - 1)
                // Each trimmed space takes off one measured space width from the total.
                totalLen -= spaceWidth
            }
            // Subtracting space widths can take the total below zero, so it is floored at 0.
            return Pair(sb.toString(), if (totalLen < 0f) 0f else totalLen)
        }
    }
}
