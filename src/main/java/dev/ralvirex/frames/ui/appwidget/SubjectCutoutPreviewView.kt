/*
 * Shows a rounded preview cell sized to cellAspect, filled with the device wallpaper once it loads
 * (a gradient until then), and paints the selected sticker layer over it with its shadow, depth,
 * outline and cutout. Layers sit in layers in stack order, and selectedIndex marks the one that
 * drawing, editing and touch act on. Most edits go through updateSelectedSticker or
 * setSelectedSticker, which repaint and report changes through onStickerChanged. Touch drags the
 * sticker by the centroid of the fingers, rotates it by the angle between the first two and snaps
 * rotation to right angles. updateLayout must run after size or aspect changes, since onDraw and
 * touch both read the contentBounds and clipPath it fills.
 */
package dev.ralvirex.frames.ui.appwidget

import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import com.google.android.material.R as MaterialR

import gesture.ScaleGestureListener

import sticker.Sticker
import sticker.StickerLayer
import sticker.applyOpticalTransform
import sticker.drawCutout
import sticker.normalizeAngle

import dev.ralvirex.frames.extensions.context.resolveColor

import util.TextUtil

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

@SuppressLint("ClickableViewAccessibility")
class SubjectCutoutPreviewView(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs, 0) {

    /**
     * Reads null when selectedIndex is out of range, including when there are no layers; assigning
     * null is ignored, and a non-null value goes through setSelectedSticker.
     */
    var selectedSticker: Sticker?
        get() = layers.getOrNull(selectedIndex)?.sticker
        /**
         * Renamed for the JVM because the generated setter would otherwise have the same signature
         * as the setSelectedSticker(Sticker) function.
         */
        @JvmName("assignSelectedSticker")
        set(value) {
            if (value != null) setSelectedSticker(value)
        }

    /**
     * Built as a new list on each read, in layer order.
     */
    val stickers: List<Sticker>
        get() = layers.map { it.sticker }

    val hasLayers: Boolean
        get() = layers.isNotEmpty()

    val layerCount: Int
        get() = layers.size

    /**
     * Width-to-height ratio of the preview cell, clamped to 0.25..4, so assigning 10 stores 4;
     * every assignment relayouts and repaints, even when the value is unchanged.
     */
    var cellAspect: Float = 1f
        set(value) {
            field = value.coerceIn(0.25f, 4f)
            updateLayout()
            invalidate()
        }

    /**
     * When true, onDraw skips the selected layer and paints only the background and border.
     * Turning it off first waits on joinLoaderThread; assigning the current value returns before
     * that.
     */
    var hideSelected: Boolean = false
        set(value) {
            if (field == value) return
            if (!value) joinLoaderThread()
            field = value
            invalidate()
        }

    var onSelectionChanged: ((Int) -> Unit)? = null

    var onStickerChanged: ((Int, Sticker) -> Unit)? = null

    /**
     * Appends on top of the stack and selects the new layer, taking its rotation as the gesture
     * baseline so the next twist starts from the sticker's own angle.
     */
    fun addLayer(cutout: Bitmap, sticker: Sticker) {
        layers.add(StickerLayer(cutout, sticker))
        selectedIndex = layers.lastIndex
        currentRotation = sticker.rotation
        snapped = false
        onSelectionChanged?.invoke(selectedIndex)
        invalidate()
    }

    /**
     * Blocks the caller until loaderThread finishes, if one is set; runCatching swallows an
     * interruption, and the field is cleared either way.
     */
    fun joinLoaderThread() {
        val thread = loaderThread
        if (thread != null) {
            runCatching { thread.join() }
        }
        loaderThread = null
    }

    /**
     * Swaps the selected layer's bitmap and hands the previous one back. With no selected layer it
     * adds one using Sticker.DEFAULT and returns null; passing the bitmap already shown is a no-op
     * returning null. Otherwise the old layer is released and replaced by a new StickerLayer that
     * keeps the same sticker, and layout is rerun.
     */
    fun replaceCutout(newBitmap: Bitmap): Bitmap? {
        val layer = layers.getOrNull(selectedIndex)
        if (layer == null) {
            addLayer(newBitmap, Sticker.DEFAULT)
            return null
        }
        val old = layer.cutout
        if (old === newBitmap) return null

        layer.release()
        layers[selectedIndex] = StickerLayer(newBitmap, layer.sticker)
        updateLayout()
        invalidate()
        return old
    }

    /** Replaces the selected layer's cutout; the caller keeps the old bitmap. */
    fun replaceSelectedBitmap(bitmap: Bitmap) {
        // The returned old bitmap is dropped here; with no layer selected this still adds a new
        // layer.
        replaceCutout(bitmap)
    }

    /** Removes the selected layer and selects the one below it (or the new bottom one). */
    fun removeSelectedLayer() {
        if (selectedIndex !in layers.indices) return
        layers.removeAt(selectedIndex).release()
        // Removing index 0 keeps 0, which then points at the former second layer; once the list is
        // empty the index stays 0 and rotation falls back to 0.
        selectedIndex = (selectedIndex - 1).coerceAtLeast(0)
        currentRotation = layers.getOrNull(selectedIndex)?.sticker?.rotation ?: 0f
        snapped = false
        // Fires even when no layers remain.
        onSelectionChanged?.invoke(selectedIndex)
        invalidate()
    }

    /** Moves the selected layer [delta] places up (positive) or down the stack; it stays selected. */
    fun moveSelectedLayer(delta: Int) {
        // Layers are swapped, not shifted: in [A, B, C] with 0 selected, delta 2 gives [C, B, A].
        // A target outside the stack makes the call do nothing, with no callback.
        val target = selectedIndex + delta
        if (selectedIndex !in layers.indices || target !in layers.indices) return
        java.util.Collections.swap(layers, selectedIndex, target)
        selectedIndex = target
        onSelectionChanged?.invoke(target)
        invalidate()
    }

    fun cancelAnimations() {
        // Cancels any running ViewPropertyAnimator animation on this view.
        animate().cancel()
    }

    fun selectLayer(index: Int) {
        // Out-of-range indices and the already selected index are ignored, so reselecting does not
        // resync currentRotation or fire onSelectionChanged.
        if (index >= 0 && index < layers.size && index != selectedIndex) {
            selectedIndex = index
            currentRotation = layers[index].sticker.rotation
            snapped = false
            onSelectionChanged?.invoke(index)
            invalidate()
        }
    }

    /**
     * With no selected layer the transform is not run; when it returns an equal sticker nothing is
     * repainted or reported.
     */
    fun updateSelectedSticker(transform: (Sticker) -> Sticker) {
        val layer = layers.getOrNull(selectedIndex) ?: return
        val updated = transform(layer.sticker)
        if (updated != layer.sticker) {
            layer.sticker = updated
            invalidate()
            onStickerChanged?.invoke(selectedIndex, updated)
        }
    }

    /**
     * Unlike updateSelectedSticker, resets the rotation baseline and snap state even when no layer
     * is selected or the sticker is unchanged.
     */
    fun setSelectedSticker(sticker: Sticker) {
        currentRotation = sticker.rotation
        snapped = false
        val layer = layers.getOrNull(selectedIndex) ?: return
        if (sticker != layer.sticker) {
            layer.sticker = sticker
            invalidate()
            onStickerChanged?.invoke(selectedIndex, sticker)
        }
    }

    /**
     * These four setters each change one field through updateSelectedSticker, so passing the
     * current value is a no-op.
     */
    fun setDepth(depth: Float) {
        updateSelectedSticker { it.copy(depth = depth) }
    }

    fun setOutlineColor(color: Int) {
        updateSelectedSticker { it.copy(outlineColor = color) }
    }

    fun setOutlineEnabled(enabled: Boolean) {
        updateSelectedSticker { it.copy(outline = enabled) }
    }

    fun setShadowEnabled(enabled: Boolean) {
        updateSelectedSticker { it.copy(shadow = enabled) }
    }

    /**
     * Layers are released but stay in the list. Clearing loadStarted and the drawable makes the
     * first draw after reattaching fetch the wallpaper again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        joinLoaderThread()
        layers.forEach { it.release() }
        cutoutDrawable = null
        loadStarted = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bounds = contentBounds
        // Nothing, not even the wallpaper load, starts until updateLayout has produced non-empty
        // bounds.
        if (bounds.isEmpty) return
        val save = canvas.save()
        // Everything up to restoreToCount(save) is clipped to the rounded cell.
        canvas.clipPath(clipPath)

        // The wallpaper is fetched once per attachment on a background thread so the read stays
        // off the UI thread; a failed or null result leaves the gradient in place. The result is
        // posted back, so cutoutDrawable is only written on the UI thread.
        if (!loadStarted) {
            loadStarted = true
            val appContext = context.applicationContext
            val thread = Thread {
                val result = runCatching { WallpaperManager.getInstance(appContext).drawable }.getOrNull()
                post {
                    if (result != null) {
                        cutoutDrawable = result
                        invalidate()
                    }
                }
            }
            thread.isDaemon = true
            thread.start()
        }

        val drawable = cutoutDrawable
        if (drawable != null) {
            // Center-crop: the larger ratio makes the wallpaper cover the cell. Bounds 400×300
            // with a 1080×1920 drawable give scale max(0.37, 0.156) = 0.37, so it draws about
            // 400×711 centred and the overflow is clipped. Intrinsic sizes are floored at 1 so a
            // drawable without one cannot divide by zero or a negative.
            val scale = maxOf(
                bounds.width() / drawable.intrinsicWidth.coerceAtLeast(1),
                bounds.height() / drawable.intrinsicHeight.coerceAtLeast(1),
            )
            val dw = drawable.intrinsicWidth * scale
            val dh = drawable.intrinsicHeight * scale
            val left = (bounds.centerX() - dw / 2f).toInt()
            val top = (bounds.centerY() - dh / 2f).toInt()
            drawable.setBounds(left, top, (left + dw).toInt(), (top + dh).toInt())
            drawable.draw(canvas)
        } else {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint)
        }

        // Only the selected layer is painted; other layers in the list are not drawn here.
        val active = layers.getOrNull(selectedIndex)?.takeUnless { hideSelected }
        if (active != null) {
            val stickerBounds = stickerBounds
            active.computeBounds(bounds, stickerBounds)
            val src = scratchRect
            // Working resolution shrinks with the layer count, never below 192px.
            val maxDim = (512f / sqrt(layers.size.coerceAtLeast(1).toFloat())).toInt().coerceAtLeast(192)
            val cx = stickerBounds.centerX()
            val cy = stickerBounds.centerY()

            if (active.sticker.shadow) {
                val s = canvas.save()
                // The lift is applied before the optical transform, so the shadow moves straight
                // down in view space whatever the sticker's rotation.
                val lift = TextUtil.interpolate(active.sticker.depth, 0.9f, 1f, bounds.height() * 0.022f)
                canvas.translate(0f, lift)
                canvas.applyOpticalTransform(active.sticker, cx, cy)
                // A failed build is remembered on the layer so it is not retried every frame.
                if (!active.shadowFailed) {
                    val bmp = active.shadowBitmap ?: active.buildShadow(maxDim)
                    if (bmp == null) {
                        active.shadowFailed = true
                    } else {
                        // k maps cache pixels into view space: a shadowSourceWidth of 512 drawn
                        // into 256-px-wide sticker bounds gives k = 0.5, so a shadowLeft of -20
                        // lands 10 px left of the bounds.
                        val k = stickerBounds.width() / active.shadowSourceWidth
                        val l = stickerBounds.left + active.shadowLeft * k
                        val t = stickerBounds.top + active.shadowTop * k
                        src.set(l, t, l + bmp.width * k, t + bmp.height * k)
                        canvas.drawBitmap(bmp, null, src, StickerLayer.shadowPaint)
                    }
                }
                canvas.restoreToCount(s)
            }

            val s = canvas.save()
            canvas.applyOpticalTransform(active.sticker, cx, cy)

            val current = active.sticker
            val depth = current.depth
            // The depth bitmap is cached per depth value and outline flag; the labelled run lets a
            // failed build leave just this block.
            if (depth > 0f && !active.depthFailed) run depth@{
                val cachedDepth = active.depthBitmap
                // Any change of depth or outline recycles the old bitmap before rebuilding.
                if (cachedDepth == null || active.depthCacheValue != depth || active.depthCacheOutline != current.outline) {
                    cachedDepth?.recycle()
                    active.depthBitmap = null
                    if (active.buildDepth(maxDim) == null) {
                        active.depthFailed = true
                        return@depth
                    }
                }
                // Read back from the layer rather than from buildDepth's return value, so what is
                // drawn is whatever buildDepth stored in depthBitmap.
                val bmp = active.depthBitmap
                if (bmp != null) {
                    val k = stickerBounds.width() / active.depthSourceWidth
                    val l = stickerBounds.left + active.depthLeft * k
                    val t = stickerBounds.top + active.depthTop * k
                    src.set(l, t, l + bmp.width * k, t + bmp.height * k)
                    canvas.drawBitmap(bmp, null, src, StickerLayer.depthPaint)
                }
            }

            if (active.sticker.outline && !active.outlineFailed) {
                val outline = active.outlineBitmap ?: active.buildOutline(maxDim)
                if (outline == null) {
                    active.outlineFailed = true
                } else {
                    val k = stickerBounds.width() / active.outlineSourceWidth
                    val l = stickerBounds.left + active.outlineLeft * k
                    val t = stickerBounds.top + active.outlineTop * k
                    val tintPaint = StickerLayer.outlineTintPaint
                    // SRC_IN keeps the outline mask's alpha and replaces its colour with
                    // outlineColor; the shared paint gets a new filter on every frame.
                    tintPaint.colorFilter = PorterDuffColorFilter(active.sticker.outlineColor, PorterDuff.Mode.SRC_IN)
                    src.set(l, t, l + outline.width * k, t + outline.height * k)
                    canvas.drawBitmap(outline, null, src, tintPaint)
                }
            }

            // The cutout goes on last, above shadow, depth and outline, inside the same optical
            // transform.
            canvas.drawCutout(active.cutout, stickerBounds, depth)
            canvas.restoreToCount(s)
        }

        canvas.restoreToCount(save)
        // The border is stroked after the clip is restored, so the outer half of the stroke isn't
        // cut off.
        canvas.drawPath(clipPath, outlinePaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Bounds depend on size and padding, so they are recomputed here.
        updateLayout()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no layers, returning false leaves the touch to other views.
        if (layers.isEmpty()) return false
        // The scale detector sees every event before the view's own handling.
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> {
                // The finger that is lifting no longer counts.
                val lifting = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
                // Re-anchoring whenever a finger lands or lifts stops the centroid's jump from
                // being applied as a drag; a POINTER_UP event still lists the lifting pointer,
                // hence the skip.
                val (x, y) = centroidOf(event, lifting)
                lastTouchX = x
                lastTouchY = y
                dragging = true
                lastAngle = angleOf(event)
                // Keeps a scrolling parent from intercepting the rest of the gesture; released on
                // UP or CANCEL.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // A single finger clears the angle, so the next two-finger move starts a fresh
                // baseline instead of rotating by the gap.
                if (event.pointerCount < 2) {
                    lastAngle = Float.NaN
                } else {
                    val angle = angleOf(event)
                    val previous = lastAngle
                    lastAngle = angle
                    if (!previous.isNaN() && !angle.isNaN()) {
                        val delta = normalizeAngle(angle - previous)
                        if (delta != 0f) {
                            // currentRotation accumulates the raw twist, so the fingers can pull
                            // the sticker back out of a snap; only the sticker receives the
                            // snapped target.
                            currentRotation = normalizeAngle(currentRotation + delta)
                            val free = normalizeAngle(currentRotation)
                            // Snap to the nearest right angle within 3 degrees.
                            val nearest = Math.round(free / 90f) * 90f
                            // Example: 88.5° rounds to 90 with a gap of 1.5, so 90 is applied; 85°
                            // is 5 away and stays 85.
                            val target = if (abs(free - nearest) <= 3f) normalizeAngle(nearest) else free
                            val isSnapped = target != currentRotation
                            // The haptic tick fires only on entering a snap, not on every move
                            // while it holds.
                            if (isSnapped && !snapped) {
                                performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                            }
                            snapped = isSnapped
                            updateSelectedSticker { it.copy(rotation = target) }
                        }
                    }
                }
                // The centroid of all fingers drives the drag, so a two-finger rotate also moves
                // the sticker with its midpoint.
                if (dragging) {
                    val bounds = contentBounds
                    if (bounds.width() > 0f && bounds.height() > 0f) {
                        val (x, y) = centroidOf(event)
                        // Offsets are fractions of the cell: moving 40 px across 400-px-wide
                        // bounds adds 0.1 to x.
                        val dx = (x - lastTouchX) / bounds.width()
                        val dy = (y - lastTouchY) / bounds.height()
                        lastTouchX = x
                        lastTouchY = y
                        updateSelectedSticker { it.copy(x = it.x + dx, y = it.y + dy) }
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                lastAngle = Float.NaN
                parent?.requestDisallowInterceptTouchEvent(false)
                // Calls View's implementation directly; the override below does the same and
                // returns true.
                super.performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * Fits a cellAspect rectangle into the padded area, centred, trying full width first. With
     * 600×400 available, aspect 2 gives 600×300; with aspect 1 the height of 600 is too tall, so
     * it becomes 400×400, shifted 100 px right of the padding.
     */
    fun updateLayout() {
        val availableW = (width - paddingLeft - paddingRight).toFloat()
        val availableH = (height - paddingTop - paddingBottom).toFloat()
        val bounds = contentBounds
        // With no room the bounds and clip are cleared, which makes onDraw return early.
        if (availableW <= 0 || availableH <= 0) {
            bounds.setEmpty()
            clipPath.reset()
            return
        }
        val aspect = cellAspect
        var w = availableW
        var h = w / aspect
        if (h > availableH) {
            h = availableH
            w = h * aspect
        }
        val l = paddingLeft + (availableW - w) / 2f
        val t = paddingTop + (availableH - h) / 2f
        bounds.set(l, t, l + w, t + h)
        clipPath.reset()
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
        // The diagonal gradient is rebuilt to match the new bounds and shows while no wallpaper is
        // loaded.
        fillPaint.setShader(
            LinearGradient(
                bounds.left, bounds.top, bounds.right, bounds.bottom,
                context.resolveColor(MaterialR.attr.colorSurfaceVariant, Color.DKGRAY),
                context.resolveColor(MaterialR.attr.colorSurface, Color.BLACK),
                Shader.TileMode.CLAMP,
            ),
        )
    }

    /**
     * Stack order, bottom first: addLayer appends on top and removeSelectedLayer falls back to the
     * lower index.
     */
    val layers = ArrayList<StickerLayer>()
    /**
     * Only read and cleared by joinLoaderThread.
     */
    private var loaderThread: Thread? = null
    private var cutoutDrawable: Drawable? = null
    /**
     * Set on the first non-empty draw so the wallpaper is requested once per attachment.
     */
    private var loadStarted = false
    /**
     * Last centroid seen, the reference point for the next drag delta.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var dragging = false
    /**
     * Unsnapped accumulated rotation of the selected layer, reset from the sticker whenever the
     * selection or the sticker is set.
     */
    private var currentRotation = 0f
    /**
     * True while the applied rotation is snapped; used to fire the haptic tick once per snap.
     */
    private var snapped = false
    private val contentBounds = RectF()
    private val stickerBounds = RectF()
    private val scratchRect = RectF()
    private val clipPath = Path()
    /**
     * 28 dp in pixels, taken from the system display metrics rather than this view's resources.
     */
    private val cornerRadius = Resources.getSystem().displayMetrics.density * 28f

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = Resources.getSystem().displayMetrics.density * 1f
        color = context.resolveColor(MaterialR.attr.colorOutlineVariant, Color.GRAY)
    }

    /** Angle of the two-finger axis at the previous event; NaN when unknown. */
    private var lastAngle = Float.NaN
    private val scaleDetector = ScaleGestureDetector(context, ScaleGestureListener(this, 1))

    /** Currently selected layer index. */
    var selectedIndex: Int = 0

    companion object {
        /** Midpoint of the active pointers except the one at index [skip], in view coordinates. */
        fun centroidOf(ev: MotionEvent, skip: Int = -1): Pair<Float, Float> {
            var sx = 0f; var sy = 0f
            var n = 0
            for (i in 0 until ev.pointerCount) {
                if (i == skip) continue
                sx += ev.getX(i); sy += ev.getY(i); n++
            }
            // If every pointer is skipped, n is 0 and both coordinates come out NaN.
            return Pair(sx / n, sy / n)
        }

        /** Direction of the two-finger axis in degrees; NaN with fewer than two fingers down. */
        fun angleOf(ev: MotionEvent): Float {
            if (ev.pointerCount < 2) return Float.NaN
            // Only pointers 0 and 1 are used, so a third finger doesn't affect rotation; atan2
            // yields degrees from -180 to 180.
            val dx = ev.getX(1) - ev.getX(0)
            val dy = ev.getY(1) - ev.getY(0)
            return Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat()
        }
    }
}
