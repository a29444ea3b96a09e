package dev.ralvirex.frames.ui.diy

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import dev.ralvirex.frames.ui.live.DepthClockRenderer
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The DIY editor's canvas: a background (colour, gradient or bitmap) under a stack of layers,
 * drawn at [canvasAspect] inside the view. Layers are positioned in fractions of the canvas; a
 * tap selects the top layer under the finger, a drag moves it, two fingers scale and rotate it.
 */
class DiyCanvasView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val layerList = CopyOnWriteArrayList<DiyLayer>()

    /** Bottom to top. */
    val layers: List<DiyLayer> get() = layerList

    var selectedLayer: DiyLayer? = null
        private set

    private var bgColor = Color.WHITE
    val backgroundColorValue: Int get() = bgColor

    var backgroundGradient: IntArray? = null
        set(value) { field = value; invalidate() }

    private var bgBitmap: Bitmap? = null
    val backgroundBitmap: Bitmap? get() = bgBitmap

    private var aspect = 0f

    /** Width / height of the design; the view's own shape until one is set. */
    val canvasAspect: Float
        get() = when {
            aspect > 0f -> aspect
            width > 0 && height > 0 -> width.toFloat() / height
            else -> resources.displayMetrics.let { it.widthPixels.toFloat() / max(1, it.heightPixels) }
        }

    private var previewOnly = false
    private var effectsStart = 0L

    /** Called after any change of the layers or the selection. */
    var onLayersChanged: (() -> Unit)? = null

    fun setCanvasAspect(value: Float) {
        aspect = value
        invalidate()
    }

    /** A preview draws no selection and ignores touches. */
    fun setPreviewOnly(value: Boolean) {
        previewOnly = value
    }

    fun setBackgroundBitmap(bitmap: Bitmap) {
        bgBitmap = bitmap
        invalidate()
    }

    /** A plain colour replaces a background bitmap and gradient. */
    fun setBackgroundColorValue(color: Int) {
        bgColor = color
        bgBitmap = null
        backgroundGradient = null
    }

    fun addLayer(layer: DiyLayer) {
        layerList.add(layer)
        selectLayer(layer)
    }

    fun selectLayer(layer: DiyLayer?) {
        selectedLayer = layer
        notifyLayerChanged()
    }

    fun removeLayer(layer: DiyLayer) {
        layerList.remove(layer)
        if (selectedLayer === layer) selectedLayer = null
        notifyLayerChanged()
    }

    /** Adds the copy right above [layer] and selects it. */
    fun duplicateLayer(layer: DiyLayer) {
        val index = layerList.indexOf(layer)
        if (index < 0) return
        val copy = layer.duplicated()
        layerList.add(index + 1, copy)
        selectLayer(copy)
    }

    fun moveLayer(from: Int, to: Int) {
        if (from !in layerList.indices || to !in layerList.indices) return
        layerList.add(to, layerList.removeAt(from))
        notifyLayerChanged()
    }

    fun notifyLayerChanged() {
        invalidate()
        onLayersChanged?.invoke()
    }

    /** Plays every layer's entrance effect again from the start. */
    fun restartEffects() {
        effectsStart = SystemClock.uptimeMillis()
        invalidate()
    }

    /** The design at [w] x [h] pixels, with every effect at rest. */
    fun exportBitmap(w: Int, h: Int): Bitmap {
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        drawComposition(context, Canvas(out), w, h, bgColor, backgroundGradient, bgBitmap, layerList, null)
        return out
    }

    /** Like [exportBitmap], but null when the bitmap cannot be made. Works off the main thread. */
    fun renderPreview(w: Int, h: Int): Bitmap? = runCatching { exportBitmap(w, h) }.getOrNull()

    /** Where the design sits inside the view: centred, at [canvasAspect]. */
    private fun contentRect(): RectF {
        val vw = width.toFloat()
        val vh = height.toFloat()
        val a = canvasAspect
        val w = if (vw / vh > a) vh * a else vw
        val h = w / a
        return RectF((vw - w) / 2f, (vh - h) / 2f, (vw + w) / 2f, (vh + h) / 2f)
    }

    override fun onDraw(canvas: Canvas) {
        if (width == 0 || height == 0) return
        val r = contentRect()
        val w = r.width().toInt().coerceAtLeast(1)
        val h = r.height().toInt().coerceAtLeast(1)
        canvas.save()
        canvas.translate(r.left, r.top)
        canvas.clipRect(0, 0, w, h)
        val elapsed = SystemClock.uptimeMillis() - effectsStart
        drawComposition(context, canvas, w, h, bgColor, backgroundGradient, bgBitmap, layerList, elapsed)
        val selected = selectedLayer
        if (!previewOnly && selected != null && selected in layerList) {
            val b = layerBounds(context, selected, w, h)
            canvas.rotate(rotationOf(selected), b.centerX(), b.centerY())
            canvas.drawRect(b, selectionPaint)
        }
        canvas.restore()
        if (layerList.withIndex().any { (i, l) -> elapsed - i * DiyEffects.STAGGER_MS < DiyEffects.durationMs(l.effect) }) {
            postInvalidateOnAnimation()
        }
    }

    private var lastX = 0f
    private var lastY = 0f
    private var startSpan = 0f
    private var startAngle = 0f
    private var startScale = 1f
    private var startRotation = 0f

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (previewOnly) return false
        val r = contentRect()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x - r.left
                val y = event.y - r.top
                val hit = layerList.lastOrNull { contains(it, x, y, r.width().toInt(), r.height().toInt()) }
                selectLayer(hit)
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                startSpan = span(event)
                startAngle = angle(event)
                startScale = selectedLayer?.scale ?: 1f
                startRotation = selectedLayer?.rotation ?: 0f
            }
            MotionEvent.ACTION_MOVE -> {
                val layer = selectedLayer ?: return true
                if (event.pointerCount >= 2 && startSpan > 0f) {
                    layer.scale = (startScale * span(event) / startSpan).coerceIn(0.05f, 8f)
                    layer.rotation = startRotation + angle(event) - startAngle
                } else if (event.pointerCount == 1) {
                    layer.centerX += (event.x - lastX) / r.width()
                    layer.centerY += (event.y - lastY) / r.height()
                    lastX = event.x
                    lastY = event.y
                }
                invalidate()
            }
            MotionEvent.ACTION_POINTER_UP -> {
                startSpan = 0f
                // The finger that stays becomes the drag anchor.
                val keep = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(keep)
                lastY = event.getY(keep)
            }
            MotionEvent.ACTION_UP -> notifyLayerChanged()
        }
        return true
    }

    private fun span(e: MotionEvent) = hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1))

    private fun angle(e: MotionEvent) =
        Math.toDegrees(atan2((e.getY(1) - e.getY(0)).toDouble(), (e.getX(1) - e.getX(0)).toDouble())).toFloat()

    /** Hit test in the layer's own, unrotated frame. */
    private fun contains(layer: DiyLayer, x: Float, y: Float, w: Int, h: Int): Boolean {
        val b = layerBounds(context, layer, w, h)
        val rad = Math.toRadians(-rotationOf(layer).toDouble())
        val dx = x - b.centerX()
        val dy = y - b.centerY()
        val ux = (dx * cos(rad) - dy * sin(rad)).toFloat() + b.centerX()
        val uy = (dx * sin(rad) + dy * cos(rad)).toFloat() + b.centerY()
        return b.contains(ux, uy)
    }

    private val selectionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
        color = Color.WHITE
        setShadowLayer(2f, 0f, 0f, Color.BLACK)
        pathEffect = DashPathEffect(floatArrayOf(12f, 8f), 0f)
    }

    companion object {
        /** An image layer at scale 1 spans this share of the canvas width. */
        const val IMAGE_BASE_WIDTH = 0.6f

        /** Text size at scale 1, as a share of the canvas width. */
        const val TEXT_BASE_SIZE = 0.1f

        /** The clock renderer draws a photo under the clock; a layer has none. */
        private val noBackground: Bitmap by lazy { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) }

        // A clock's rotation is applied by the renderer about its own pivot.
        private fun rotationOf(layer: DiyLayer) = if (layer is DiyLayer.ClockLayer) 0f else layer.rotation

        /** The layer's unrotated box on a [w] x [h] canvas. */
        fun layerBounds(context: Context, layer: DiyLayer, w: Int, h: Int): RectF {
            val cx = layer.centerX * w
            val cy = layer.centerY * h
            return when (layer) {
                is DiyLayer.ImageLayer -> {
                    val bmp = layer.renderBitmap()
                    val dw = IMAGE_BASE_WIDTH * w * layer.scale * bmp.width / layer.contentWidth.coerceAtLeast(1)
                    val dh = dw * bmp.height / bmp.width
                    RectF(cx - dw / 2f, cy - dh / 2f, cx + dw / 2f, cy + dh / 2f)
                }
                is DiyLayer.TextLayer -> {
                    val paint = textPaint(layer, w, 1f)
                    val lines = layer.text.split('\n')
                    val tw = lines.maxOf { paint.measureText(it) }
                    val th = paint.fontSpacing * lines.size
                    RectF(cx - tw / 2f, cy - th / 2f, cx + tw / 2f, cy + th / 2f)
                }
                is DiyLayer.ClockLayer -> {
                    val config = layer.toConfig(0f, 0f, 1f, 0f)
                    DepthClockRenderer.computeClockBounds(w, h, config, layer.typeface,
                        DepthClockRenderer.resolveIs24Hour(context, config), System.currentTimeMillis())
                }
            }
        }

        private fun textPaint(layer: DiyLayer.TextLayer, w: Int, scale: Float) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = TEXT_BASE_SIZE * w * layer.scale * scale
            typeface = layer.typeface
            color = layer.color
            textAlign = Paint.Align.CENTER
        }

        /**
         * Draws a design on [canvas] at [w] x [h]: background, then the layers bottom to top.
         * With [elapsedMs], each layer's entrance effect is at that time (staggered by layer);
         * null draws every layer at rest. The live wallpaper draws through here too.
         */
        fun drawComposition(
            context: Context, canvas: Canvas, w: Int, h: Int,
            bgColor: Int, gradient: IntArray?, bg: Bitmap?, layers: List<DiyLayer>, elapsedMs: Long?,
        ) {
            canvas.drawColor(bgColor)
            if (gradient != null && gradient.size >= 2) {
                val p = Paint().apply {
                    shader = LinearGradient(0f, 0f, 0f, h.toFloat(), gradient, null, Shader.TileMode.CLAMP)
                }
                canvas.drawRect(0f, 0f, w.toFloat(), h.toFloat(), p)
            }
            if (bg != null && !bg.isRecycled) {
                canvas.drawBitmap(bg, DepthClockRenderer.centerCropMatrix(bg.width, bg.height, w, h),
                    Paint(Paint.FILTER_BITMAP_FLAG))
            }
            val now = System.currentTimeMillis()
            layers.forEachIndexed { i, layer ->
                val t = if (elapsedMs == null) DiyEffects.Transform.IDENTITY
                else DiyEffects.evaluate(layer.effect, elapsedMs - i * DiyEffects.STAGGER_MS)
                if (t.alpha <= 0f) return@forEachIndexed
                val alpha = (t.alpha.coerceAtMost(1f) * 255).toInt()
                if (layer is DiyLayer.ClockLayer) {
                    val config = layer.toConfig(t.dx, t.dy, t.scale, t.rotation)
                    canvas.saveLayerAlpha(0f, 0f, w.toFloat(), h.toFloat(), alpha)
                    DepthClockRenderer.draw(canvas, w, h, noBackground, null, config, layer.typeface,
                        DepthClockRenderer.resolveIs24Hour(context, config), now)
                    canvas.restore()
                    return@forEachIndexed
                }
                val cx = (layer.centerX + t.dx) * w
                val cy = (layer.centerY + t.dy) * h
                canvas.save()
                canvas.translate(cx, cy)
                canvas.rotate(layer.rotation + t.rotation)
                canvas.scale(t.scale * t.scaleX, t.scale)
                when (layer) {
                    is DiyLayer.ImageLayer -> {
                        val bmp = layer.renderBitmap()
                        val dw = IMAGE_BASE_WIDTH * w * layer.scale * bmp.width / layer.contentWidth.coerceAtLeast(1)
                        val m = Matrix().apply {
                            setScale(dw / bmp.width, dw / bmp.width)
                            postTranslate(-dw / 2f, -dw * bmp.height / bmp.width / 2f)
                        }
                        canvas.drawBitmap(bmp, m, Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG).apply {
                            this.alpha = alpha
                        })
                    }
                    is DiyLayer.TextLayer -> {
                        val paint = textPaint(layer, w, 1f).apply { this.alpha = alpha * Color.alpha(layer.color) / 255 }
                        val lines = layer.text.split('\n')
                        val fm = paint.fontMetrics
                        var y = -paint.fontSpacing * lines.size / 2f - fm.ascent
                        for (line in lines) {
                            canvas.drawText(line, 0f, y, paint)
                            y += paint.fontSpacing
                        }
                    }
                    is DiyLayer.ClockLayer -> Unit
                }
                canvas.restore()
            }
        }

        /** Short side / long side of the screen: the shape of a design made on this device. */
        fun screenAspect(context: Context): Float {
            val m = context.resources.displayMetrics
            val s = min(m.widthPixels, m.heightPixels).toFloat()
            val l = max(m.widthPixels, m.heightPixels).toFloat()
            return if (s > 0f && l > 0f) s / l else 0.46153846f
        }
    }
}
