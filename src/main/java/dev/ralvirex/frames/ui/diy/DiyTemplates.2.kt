package dev.ralvirex.frames.ui.diy

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import graphics.CanvasHelper
import utils.DimensionUtils
import core.DrawResult

// Drawing helpers that paint the decorative backgrounds of the DIY templates onto a canvas.
object DiyTemplates {

    private fun drawBackgroundBand(canvas: Canvas, w: Float, h: Float): DrawResult {
        val p = Paint().apply { color = Color.parseColor("#C4BFA9") }
        // The band is centred vertically and covers 24% of the height.
        canvas.drawRect(0f, h * 0.38f, w, h * 0.62f, p)
        return DrawResult.Done
    }

    private fun drawPinkBlobs(canvas: Canvas, w: Float, h: Float): DrawResult {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        drawRadialBlob(p, canvas, w * 0.85f, h * 0.08f, w * 0.55f)
        drawRadialBlob(p, canvas, w * 0.10f, h * 0.95f, w * 0.45f)
        drawRadialBlob(p, canvas, w * 0.95f, h * 0.75f, w * 0.35f)
        return DrawResult.Done
    }

    private fun drawRadialBlob(p: Paint, canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        // The gradient fades from a semi-transparent colour at the centre to fully transparent (0)
        // at the radius. The shared paint gets a new shader on every call.
        p.shader = RadialGradient(cx, cy, radius, Color.parseColor("#66E5A9C8"), 0, Shader.TileMode.CLAMP)
        canvas.drawCircle(cx, cy, radius, p)
    }

    private fun drawPeachBlobs(canvas: Canvas, w: Float, h: Float): DrawResult {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        drawPeachBlob(p, canvas, w * 0.92f, h * 0.60f, w * 0.45f)
        drawPeachBlob(p, canvas, w * 0.78f, h * 0.92f, w * 0.42f)
        drawPeachBlob(p, canvas, w * 1.02f, h * 0.40f, w * 0.30f)
        return DrawResult.Done
    }

    private fun drawPeachBlob(p: Paint, canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        p.shader = RadialGradient(cx, cy, radius, Color.parseColor("#59EFC8A8"), 0, Shader.TileMode.CLAMP)
        canvas.drawCircle(cx, cy, radius, p)
    }

    private fun drawGoldenGlow(canvas: Canvas, w: Float, h: Float): DrawResult {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.shader = RadialGradient(
            w * 0.94f, -h * 0.02f, h * 0.62f,
            Color.parseColor("#52D9C9A0"), 0, Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, w, h, p)
        return DrawResult.Done
    }

    private fun drawVerticalStripes(canvas: Canvas, w: Float, h: Float): DrawResult {
        val p = Paint().apply { color = Color.parseColor("#DDBFA4") }
        val stripe = w * 0.045f
        // Starting at one stripe width leaves a gap at the left; stripes and gaps alternate at
        // 4.5% each, giving 11 stripes.
        var x = stripe
        while (x < w) {
            canvas.drawRect(x, 0f, x + stripe, h, p)
            x += stripe * 2f
        }
        return DrawResult.Done
    }

    private fun drawFadeBottom(canvas: Canvas, w: Float, h: Float): DrawResult {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.shader = android.graphics.LinearGradient(
            0f, h * 0.55f, 0f, h,
            0, Color.parseColor("#55A7B0B4"), Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, h * 0.55f, w, h, p)
        return DrawResult.Done
    }

    private fun drawLinePairs(canvas: Canvas, w: Float, h: Float): DrawResult {
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#5B4632")
            strokeWidth = w * 0.008f
        }
        // Pairs start at 8% and repeat every 14%: seven pairs, the last at 0.92w and 0.94w.
        var x = w * 0.08f
        val gap = w * 0.02f
        while (x < w) {
            canvas.drawLine(x, 0f, x, h, p)
            canvas.drawLine(x + gap, 0f, x + gap, h, p)
            x += w * 0.14f
        }
        return DrawResult.Done
    }

    private fun drawCenterGlow(canvas: Canvas, w: Float, h: Float): DrawResult {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        // The radius depends on height, so on wide canvases the glow does not reach the sides.
        p.shader = RadialGradient(
            w * 0.5f, h * 0.5f, h * 0.6f,
            Color.parseColor("#40FFFFFF"), 0, Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, w, h, p)
        return DrawResult.Done
    }

    private fun drawLowerGlow(canvas: Canvas, w: Float, h: Float): DrawResult {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.shader = RadialGradient(
            w * 0.5f, h * 0.72f, h * 0.4f,
            Color.parseColor("#7AFFFFFF"), 0, Shader.TileMode.CLAMP
        )
        // Glow above 0.45h is not painted, because the rect starts there.
        canvas.drawRect(0f, h * 0.45f, w, h, p)
        return DrawResult.Done
    }

    private fun drawTopGradientWithLine(canvas: Canvas, w: Float, h: Float): DrawResult {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.shader = android.graphics.LinearGradient(
            0f, 0f, 0f, h,
            Color.parseColor("#C2B9A8"), Color.parseColor("#847A69"), Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, w, h, p)
        val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#66FFFFFF")
            strokeWidth = h * 0.0018f
        }
        val y = h * 0.195f
        canvas.drawLine(w * 0.09f, y, w * 0.91f, y, line)
        return DrawResult.Done
    }

    private fun drawGrid(canvas: Canvas, w: Float, h: Float): DrawResult {
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#DDD3BC")
            strokeWidth = h * 0.0012f
        }
        // The step is taken from the width for both axes, so the cells are square whatever the
        // canvas aspect.
        val step = w * 0.1f
        var x = 0f
        while (x <= w) { canvas.drawLine(x, 0f, x, h, p); x += step }
        var y = 0f
        while (y <= h) { canvas.drawLine(0f, y, w, y, p); y += step }
        return DrawResult.Done
    }

    private fun drawBinderPage(canvas: Canvas, w: Float, h: Float): DrawResult {
        canvas.drawColor(Color.parseColor("#C6B196"))

        val pageLeft = w * 0.13f
        val pageRight = w * 0.53f
        val pageTop = h * 0.09f
        val pageBottom = h * 0.91f

        val page = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2B2B2B") }
        canvas.drawRect(pageLeft, pageTop, pageRight, pageBottom, page)

        val hole = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E8E2D6") }
        val width = pageRight - pageLeft
        val holeW = width * 0.09f
        val holeH = (pageBottom - pageTop) * 0.022f
        val inset = width * 0.03f
        // Holes repeat every 2.4 hole heights and stop one hole height short of the page bottom,
        // so none overhangs the page.
        var y = pageTop + holeH
        while (y < pageBottom - holeH) {
            canvas.drawRoundRect(pageLeft + inset, y, pageLeft + inset + holeW, y + holeH, holeH * 0.4f, holeH * 0.4f, hole)
            canvas.drawRoundRect(pageRight - inset - holeW, y, pageRight - inset, y + holeH, holeH * 0.4f, holeH * 0.4f, hole)
            y += holeH * 2.4f
        }

        val tab = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#F3EEE4") }
        // The tab overlaps the page's top-left and is drawn after it, so it sits on top.
        canvas.drawRoundRect(w * 0.09f, h * 0.05f, w * 0.39f, h * 0.10f, h * 0.025f, h * 0.025f, tab)

        val dots = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#8A7A63") }
        val dotX = w * 0.95f
        var dy = h * 0.10f
        // Dots are spaced 0.022h apart between 10% and 90% of the height, about 37 dots.
        while (dy < h * 0.90f) { canvas.drawCircle(dotX, dy, w * 0.006f, dots); dy += h * 0.022f }
        return DrawResult.Done
    }

    private fun drawDotsPattern(canvas: Canvas, w: Float, h: Float): DrawResult {
        canvas.drawColor(Color.parseColor("#E6D9C8"))

        val ovals = Paint(Paint.ANTI_ALIAS_FLAG)
        // These ovals extend past the canvas edges and are clipped.
        ovals.color = Color.parseColor("#D8C7B0"); canvas.drawOval(w * 0.55f, h * 0.02f, w * 1.05f, h * 0.22f, ovals)
        ovals.color = Color.parseColor("#EFE6D6"); canvas.drawOval(-w * 0.15f, h * 0.30f, w * 0.35f, h * 0.55f, ovals)

        val dots = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#C9B79C") }
        for ((cx, cy) in listOf(0.82f to 0.30f, 0.20f to 0.62f)) {
            for (i in 0..5) {
                val a = (i * 1.1f).toDouble()
                // The angle advances 1.1 rad per dot and the distance cycles 1x, 2x, 3x, giving a
                // loose spiral of six dots per cluster.
                val rx = w * 0.03f * kotlin.math.cos(a).toFloat() * (1f + i % 3)
                val ry = h * 0.02f * kotlin.math.sin(a).toFloat() * (1f + i % 3)
                canvas.drawCircle(w * cx + rx, h * cy + ry, w * 0.006f, dots)
            }
        }
        return DrawResult.Done
    }

    private fun drawDial(canvas: Canvas, w: Float, h: Float): DrawResult {
        val bg = Paint(Paint.ANTI_ALIAS_FLAG)
        bg.shader = android.graphics.LinearGradient(
            0f, 0f, 0f, h,
            Color.parseColor("#A39C94"), Color.parseColor("#8A837C"), Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, w, h, bg)

        // The dial reaches past the left edge (0.10w - 0.80w), and the canvas clips that part.
        val dcx = w * 0.10f; val dcy = h * 0.47f; val r = w * 0.80f
        val dial = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#7E2F3D") }
        canvas.drawCircle(dcx, dcy, r, dial)
        val rings = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; color = Color.parseColor("#6E2532"); strokeWidth = h * 0.0012f
        }
        var rr = r * 0.34f
        // Rings run from 0.34r up to just under 0.98r in 0.032r steps, about 20 rings, leaving the
        // inner 0.24r disc clear.
        while (rr < r * 0.98f) { canvas.drawCircle(dcx, dcy, rr, rings); rr += r * 0.032f }
        val inner = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#D9CDB8") }
        canvas.drawCircle(dcx, dcy, r * 0.24f, inner)
        // The paint is reused, so the centre dot must be drawn after the inner disc or it would be
        // covered.
        inner.color = Color.parseColor("#4A1A22")
        canvas.drawCircle(dcx, dcy, r * 0.025f, inner)

        val orangeLine = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#6E6A64"); strokeWidth = w * 0.04f
            strokeCap = Paint.Cap.ROUND
        }
        val whiteLine = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#C8C5C0"); strokeWidth = w * 0.032f
            strokeCap = Paint.Cap.ROUND
        }
        val topX = w * 0.96f; val topY = h * 0.11f
        val midX = w * 0.655f; val midY = h * 0.515f
        val botX = w * 0.595f; val botY = h * 0.545f
        // The wider dark line is drawn first and slightly offset, and the narrower light line goes
        // over it, leaving a dark edge. Reversing the order would hide the light line.
        canvas.drawLine(w * 0.965f, h * 0.115f, w * 0.66f, h * 0.52f, orangeLine)
        canvas.drawLine(topX, topY, midX, midY, whiteLine)
        canvas.drawLine(midX, midY, botX, botY, orangeLine)
        canvas.drawLine(0.650f * w, 0.510f * h, 0.59f * w, 0.54f * h, whiteLine)

        val knob = Paint(Paint.ANTI_ALIAS_FLAG)
        // Circles go from largest to smallest so each smaller one stays visible on top.
        knob.color = Color.parseColor("#57534E"); canvas.drawCircle(topX, topY, w * 0.075f, knob)
        knob.color = Color.parseColor("#C8C5C0"); canvas.drawCircle(topX, topY, w * 0.052f, knob)
        knob.color = Color.parseColor("#8A867F"); canvas.drawCircle(topX, topY, w * 0.020f, knob)
        return DrawResult.Done
    }

    private fun drawSpeckles(canvas: Canvas, w: Float, h: Float): DrawResult {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        for (i in 0..239) {
            // Pseudo-random positions from the fractional part of a sine hash
            val x = kotlin.math.sin(i * 12.9898) * 43758.5453
            val y = kotlin.math.sin(i * 78.233) * 12543.123
            // Subtracting floor keeps only the fractional part, in [0, 1), which is then scaled to
            // the canvas. The same i always gives the same position, so the pattern is identical
            // on every draw.
            val cx = ((x - kotlin.math.floor(x)).toFloat()) * w
            val cy = ((y - kotlin.math.floor(y)).toFloat()) * h
            // i % 5 runs 0..4, so the radius steps from 0.004w to 0.014w in five sizes.
            val size = 0.004f + (i % 5) / 4f * 0.010f
            p.color = if (i % 2 == 0) Color.WHITE else Color.parseColor("#B9AFAE")
            // Paint.setColor also overwrites alpha, so the alpha must be set after the colour;
            // swapping these two lines would draw every speckle fully opaque. Values cycle 14, 20,
            // 26 out of 255.
            p.alpha = (14 + (i % 3) * 6)
            canvas.drawCircle(cx, cy, size * w, p)
        }
        return DrawResult.Done
    }

    private fun drawSparkleScene(canvas: Canvas, w: Float, h: Float): DrawResult {
        val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; color = Color.parseColor("#4A392E")
            strokeWidth = h * 0.0022f; strokeCap = Paint.Cap.ROUND
        }
        var px = 0f; var py = 0f
        for (i in 0..26) {
            val x = w * (0.33f - i * 0.0085f)
            val y = DimensionUtils.scaledOffset(kotlin.math.sin(i * 0.75).toFloat(), 0.018f, i * 0.0105f + 0.155f, h)
            // Only even points after the first draw a segment back to the preceding odd point, so
            // the path shows as dashes with gaps between them. The dashes run leftward from 0.33w
            // to 0.109w (0.33 - 26 * 0.0085).
            if (i > 0 && i % 2 == 0) canvas.drawLine(px, py, x, y, line)
            px = x; py = y
        }

        drawSparkle(canvas, h, w * 0.13f, h * 0.155f, w * 0.030f, Color.WHITE)
        drawSparkle(canvas, h, w * 0.19f, h * 0.185f, w * 0.016f, Color.WHITE)
        drawSparkle(canvas, h, w * 0.09f, h * 0.395f, w * 0.018f, Color.parseColor("#D9A404"))
        drawSparkle(canvas, h, w * 0.06f, h * 0.575f, w * 0.014f, Color.WHITE)
        drawSparkle(canvas, h, w * 0.94f, h * 0.320f, w * 0.016f, Color.parseColor("#D9A404"))

        val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#4A392E") }
        for (row in 0..2) for (col in 0..3) {
            canvas.drawCircle(
                DimensionUtils.scaledOffset(col.toFloat(), 0.022f, 0.22f, w),
                DimensionUtils.scaledOffset(row.toFloat(), 0.013f, 0.026f, h), w * 0.0042f, dot
            )
        }
        // This alpha only affects the second dot grid; the first grid is already drawn at full
        // opacity.
        dot.alpha = 190
        for (row in 0..2) for (col in 0..3) {
            canvas.drawCircle(
                DimensionUtils.scaledOffset(col.toFloat(), 0.022f, 0.8f, w),
                DimensionUtils.scaledOffset(row.toFloat(), 0.013f, 0.795f, h), w * 0.0042f, dot
            )
        }

        val tick = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE; alpha = 170; strokeWidth = h * 0.0014f
        }
        for (i in 0..4) {
            val x = DimensionUtils.scaledOffset(i.toFloat(), 0.08f, 0.6f, w)
            canvas.drawLine(x, h * 0.860f, x, h * 0.970f, tick)
        }
        for (i in 0..3) {
            val y = DimensionUtils.scaledOffset(i.toFloat(), 0.037f, 0.86f, h)
            canvas.drawLine(w * 0.60f, y, w * 0.92f, y, tick)
        }
        return DrawResult.Done
    }

    private fun drawSparkle(canvas: Canvas, h: Float, cx: Float, cy: Float, r: Float, c: Int) {
        val p = CanvasHelper.createPaint(Paint.ANTI_ALIAS_FLAG, c).apply {
            strokeWidth = h * 0.0020f; strokeCap = Paint.Cap.ROUND
        }
        canvas.drawLine(cx - r, cy, cx + r, cy, p)
        canvas.drawLine(cx, cy - r, cx, cy + r, p)
    }

    private fun drawFramedCard(canvas: Canvas, w: Float, h: Float): DrawResult {
        val frame = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; color = Color.parseColor("#D8C6A0")
            alpha = 150; strokeWidth = h * 0.0016f
        }
        canvas.drawRect(w * 0.13f, h * 0.115f, w * 0.87f, h * 0.335f, frame)
        canvas.drawRect(w * 0.145f, h * 0.125f, w * 0.855f, h * 0.325f, frame)

        val tab = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#5C171B") }
        canvas.drawRoundRect(w * 0.10f, h * 0.415f, w * 0.42f, h * 0.575f, w * 0.015f, w * 0.015f, tab)

        val shapeRing = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; color = Color.parseColor("#B98A3C"); strokeWidth = w * 0.026f
        }
        val shapeFill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; color = Color.parseColor("#E2C070"); strokeWidth = w * 0.006f
        }
        // Each card: center x, center y, width fraction, aspect ratio
        val cards = listOf(
            floatArrayOf(0.53f, 0.475f, 0.240f, 0.80f),
            floatArrayOf(0.80f, 0.465f, 0.150f, 1.00f),
            floatArrayOf(0.30f, 0.720f, 0.380f, 0.82f),
            floatArrayOf(0.72f, 0.645f, 0.300f, 1.35f),
            floatArrayOf(0.70f, 0.865f, 0.340f, 1.00f)
        )
        // FloatArray supports destructuring up to five components, so each row unpacks by
        // position.
        for ((cx, cy, sw, ratio) in cards) {
            val wS = w * sw / 2f
            // Both sides come from w, so the aspect ratio holds on any canvas shape. For the first
            // card: 0.24w wide and 0.24w / 0.80 = 0.30w tall.
            val hS = w * sw / ratio / 2f
            val inset = w * 0.014f
            canvas.drawRect(cx * w - wS - inset, cy * h - hS - inset, cx * w + wS + inset, cy * h + hS + inset, shapeRing)
            // The thin outline sits 2.1 insets out, just beyond the thick ring's stroke.
            canvas.drawRect(cx * w - wS - inset * 2.1f, cy * h - hS - inset * 2.1f,
                cx * w + wS + inset * 2.1f, cy * h + hS + inset * 2.1f, shapeFill)
        }
        return DrawResult.Done
    }
}
