/*
 * Wraps a source bitmap in one of several frame styles and returns a new, larger ARGB_8888 bitmap,
 * or the source itself for NONE. applyFrame dispatches by style: STAMP, WINDOW and the three
 * shaped styles go to their own builders, and every other style gets a plain rectangular border.
 * All builders share framePaint as a white fill, so applyFrame must restore its color to white
 * after changing it.
 */
package dev.ralvirex.frames.ui.diy

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

/**
 * Draws a source bitmap inside a decorative frame and returns the framed, larger bitmap.
 */
object FrameStyles {

    /**
     * Shared fill paint: applyFrame recolors it for the border and then sets it back, and the
     * stamp, window and shaped builders draw with it expecting white.
     */
    private val framePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
    }
    private val hairlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; color = Color.parseColor("#1F000000")
    }
    /**
     * The CLEAR mode erases the pixels under each notch circle to full transparency.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * For NONE the caller gets the same instance back, not a copy.
     */
    fun applyFrame(src: Bitmap, style: FrameStyle): Bitmap {
        if (style == FrameStyle.NONE) return src
        if (style == FrameStyle.STAMP) return applyStampFrame(src)
        if (style == FrameStyle.WINDOW) return applyWindowFrame(src)
        if (style == FrameStyle.HEART || style == FrameStyle.ROUNDED || style == FrameStyle.SOFT) {
            return applyShapedFrame(src, style)
        }
        // A 1000 px wide source gives a 50 px border for FILM and 55 px otherwise, with a minimum
        // of 4 px for narrow sources.
        val side = if (style == FrameStyle.FILM)
            (src.width * 0.05f).toInt().coerceAtLeast(4)
        else
            (src.width * 0.055f).toInt().coerceAtLeast(4)
        val top = side
        // POLAROID adds a deeper bottom strip: 20% of the width (200 px for 1000) with no minimum.
        val bottom = if (style == FrameStyle.POLAROID)
            (src.width * 0.20f).toInt()
        else
            side
        val frameColor = if (style == FrameStyle.FILM || style == FrameStyle.DARK) Color.parseColor("#1A1A1A") else Color.WHITE
        val out = Bitmap.createBitmap(
            src.width + side * 2,
            src.height + top + bottom,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(out)
        val p = framePaint
        p.color = frameColor
        canvas.drawRect(0f, 0f, out.width.toFloat(), out.height.toFloat(), p)
        // Resets the shared paint so later frames that use it still fill in white.
        p.color = Color.WHITE
        // paint the photo inside the frame
        canvas.drawBitmap(src, side.toFloat(), top.toFloat(), null)
        // thin outline around every frame except film
        if (style != FrameStyle.FILM) {
            // The stroke is 0.4% of the source width, at least 1 px (4 px for 1000). It is
            // centered on the bitmap edge, so only the inner half shows.
            hairlinePaint.strokeWidth = (src.width * 0.004f).coerceAtLeast(1f)
            canvas.drawRect(0f, 0f, out.width.toFloat(), out.height.toFloat(), hairlinePaint)
        }
        return out
    }

    private fun applyStampFrame(src: Bitmap): Bitmap {
        // A 1000×800 source gives padX 110 and padY 224, so the output is 1220×1248.
        val padX = (src.width * 0.11f).toInt().coerceAtLeast(6)
        val padY = (src.height * 0.28f).toInt().coerceAtLeast(6)
        val out = Bitmap.createBitmap(
            src.width + padX * 2, src.height + padY * 2, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(out)
        val w = out.width.toFloat()
        val h = out.height.toFloat()
        canvas.drawRect(0f, 0f, w, h, framePaint)
        // Notch circles are centered on the edges, so half of each is cut away. The photo is drawn
        // afterwards, which keeps it intact.
        val radius = (out.width * 0.022f).coerceAtLeast(4f)
        punchNotches(canvas, w, radius, horizontal = true, pos = 0f)
        punchNotches(canvas, w, radius, horizontal = true, pos = h)
        punchNotches(canvas, h, radius, horizontal = false, pos = 0f)
        punchNotches(canvas, h, radius, horizontal = false, pos = w)
        canvas.drawBitmap(src, padX.toFloat(), padY.toFloat(), null)
        return out
    }

    private fun punchNotches(
        canvas: Canvas, length: Float, radius: Float, horizontal: Boolean, pos: Float
    ) {
        // Fits as many full diameters as the edge allows, at least one, and spaces them evenly
        // from step/2. An edge of 1220 with radius 26.84 gives 22 notches about 55.45 apart.
        val count = (length / (radius * 2f)).toInt().coerceAtLeast(1)
        val step = length / count
        var t = step / 2f
        for (i in 0 until count) {
            if (horizontal) canvas.drawCircle(t, pos, radius, clearPaint)
            else canvas.drawCircle(pos, t, radius, clearPaint)
            t += step
        }
    }

    private fun applyWindowFrame(src: Bitmap): Bitmap {
        val side = (src.width * 0.025f).toInt().coerceAtLeast(3)
        // The title bar is 9% of the height but never less than width/12. For 1000×800 that is
        // max(72, 83) = 83.
        val top = (src.height * 0.09f).toInt().coerceAtLeast(src.width / 12)
        val chrome = Color.parseColor("#2E2E8F")
        val out = Bitmap.createBitmap(
            src.width + side * 2, src.height + top + side, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(out)
        val w = out.width.toFloat()
        canvas.drawRect(0f, 0f, w, out.height.toFloat(), framePaint)
        // title bar
        val chromePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = chrome
        }
        canvas.drawRect(0f, 0f, w, top.toFloat(), chromePaint)
        // three round buttons on the left
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
        }
        // The button radius is 14% of the bar height (11.62 for 83). Buttons start at side + 1.6r
        // and are spaced 3r apart.
        val r = top * 0.14f
        val cy = 0.5f * top
        for (i in 0 until 3) {
            canvas.drawCircle(i * r * 3f + (1.6f * r + side), cy, r, p)
        }
        // a bar to the right of the buttons
        val tab = 0.35f * r
        // The third button ends at side + 8.6r, so the bar starting at 12r leaves a gap. The bar
        // is 0.7r tall.
        canvas.drawRect(12f * r + side, cy - tab, w - side - r, cy + tab, p)
        canvas.drawBitmap(src, side.toFloat(), top.toFloat(), null)
        return out
    }

    private fun applyShapedFrame(src: Bitmap, style: FrameStyle): Bitmap {
        val side = (src.width * 0.055f).toInt().coerceAtLeast(4)
        val out = Bitmap.createBitmap(
            src.width + side * 2, src.height + side * 2, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(out)
        val w = out.width.toFloat()
        val h = out.height.toFloat()
        val s = side.toFloat()
        val outer: Path
        val inner: Path
        if (style == FrameStyle.HEART) {
            // The mask tool's heart, over the whole frame and again over the photo inside it.
            outer = MaskShapes.buildPath(MaskShape.HEART, w, h)
            // The heart is built at photo size and then shifted by the border, so it sits inside
            // the outer heart.
            inner = MaskShapes.buildPath(MaskShape.HEART, src.width.toFloat(), src.height.toFloat())
            inner.offset(s, s)
        } else {
            // Corner radius is 8% (rounded) or 22% (soft) of the shorter side, and the photo's
            // corners follow it inside the border.
            val r = minOf(w, h) * (if (style == FrameStyle.SOFT) 0.22f else 0.08f)
            // Subtracting the border keeps the corners concentric. For 1110×910, ROUNDED gives r
            // 72.8 and inner 17.8, and SOFT gives 200.2 and 145.2.
            val innerR = (r - s).coerceAtLeast(0f)
            outer = Path().apply { addRoundRect(0f, 0f, w, h, r, r, Path.Direction.CW) }
            inner = Path().apply { addRoundRect(s, s, w - s, h - s, innerR, innerR, Path.Direction.CW) }
        }
        // Outside the outer path the bitmap stays transparent.
        canvas.drawPath(outer, framePaint)
        // Only the photo is clipped to the inner shape. restore removes the clip again.
        canvas.save()
        canvas.clipPath(inner)
        canvas.drawBitmap(src, s, s, null)
        canvas.restore()
        return out
    }
}
