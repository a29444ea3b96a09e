package dev.ralvirex.frames.ui.diy

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import kotlin.math.cos
import kotlin.math.sin

object DiyTemplates {
    private fun paintAllTemplate(c: Canvas, w: Float, h: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        repeat(260) { i ->
            p.color = if (i % 2 == 0) Color.WHITE else Color.parseColor("#8FAECB")
            // Alpha cycles through 12, 18 and 24.
            p.alpha = 12 + (i % 3) * 6
            val x = noise(i) * w
            val y = noise(i, 41.0) * h
            // (i % 5) / 4 runs 0..1, so the radius runs 0.004w..0.015w. With w = 1000 that is
            // 4..15 px.
            val size = (0.004f + (i % 5) / 4f * 0.011f) * w
            c.drawCircle(x, y, size, p)
        }
        val red = Color.parseColor("#D9483F")
        val blue = Color.parseColor("#6E9FD1")
        val yellow = Color.parseColor("#EFC44E")
        fun fleck(x: Float, y: Float, size: Float, angle: Float, color: Int) {
            val fp = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = color
                style = Paint.Style.STROKE
                strokeWidth = w * 0.009f
                strokeCap = Paint.Cap.ROUND
            }
            // The line is centred on (x, y) with a total length of 2 × size. Canvas y points down,
            // so positive angles turn clockwise.
            val r = Math.toRadians(angle.toDouble())
            val dx = (cos(r) * size).toFloat()
            val dy = (sin(r) * size).toFloat()
            c.drawLine(x - dx, y - dy, x + dx, y + dy, fp)
        }
        fleck(w * 0.135f, h * 0.505f, w * 0.022f, -35f, red)
        fleck(w * 0.195f, h * 0.518f, w * 0.018f, 20f, blue)
        fleck(w * 0.055f, h * 0.660f, w * 0.020f, 60f, yellow)
        fleck(w * 0.035f, h * 0.685f, w * 0.016f, -10f, blue)
        fleck(w * 0.300f, h * 0.828f, w * 0.020f, 75f, yellow)
        fleck(w * 0.335f, h * 0.845f, w * 0.016f, -25f, blue)
        fleck(w * 0.288f, h * 0.955f, w * 0.019f, 45f, yellow)
        fleck(w * 0.600f, h * 0.838f, w * 0.018f, -60f, blue)
        fleck(w * 0.640f, h * 0.812f, w * 0.016f, 30f, red)
        fleck(w * 0.565f, h * 0.968f, w * 0.018f, 70f, yellow)
        fleck(w * 0.825f, h * 0.600f, w * 0.017f, -20f, yellow)
        fleck(w * 0.952f, h * 0.640f, w * 0.016f, 55f, blue)
        val strap = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = red
            style = Paint.Style.STROKE
            strokeWidth = w * 0.012f
            strokeCap = Paint.Cap.ROUND
        }
        val path = Path().apply {
            moveTo(w * 0.35f, h * 0.955f)
            quadTo(w * 0.49f, h * 0.968f, w * 0.62f, h * 0.948f)
        }
        c.drawPath(path, strap)
    }

    // Draws the path blurred, shifted by (x, y).
    private fun drawBlurredHeart(canvas: Canvas, x: Float, y: Float, path: Path, color: Int, blur: Float) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
        }
        // save/restore keeps the translation from affecting later drawing on the same canvas.
        canvas.save()
        canvas.translate(x, y)
        canvas.drawPath(path, paint)
        canvas.restore()
    }

    private fun buildTapePath(width: Float, height: Float): Path {
        val inset = width * 0.023f
        val notch = height * 0.03f
        return Path().apply {
            moveTo(inset, 0f)
            lineTo(width - inset, notch)
            lineTo(width - inset * 2f, height * 0.25f)
            lineTo(width - notch, height * 0.5f)
            lineTo(width - inset * 2f, height * 0.75f)
            lineTo(width - inset, height - notch)
            lineTo(inset, height)
            lineTo(inset * 2f, height * 0.72f)
            // The left midpoint uses a height fraction rather than inset. Together with the inward
            // points at 28% and 72%, this gives the left end a jagged edge like the right one.
            lineTo(height * 0.015f, height * 0.5f)
            lineTo(inset * 2f, height * 0.28f)
            close()
        }
    }

    // Keeps the given bitmap as the cached master (or recycles it if a master
    // already exists) and returns a copy of the master.
    private fun <K : Any> cacheMasterAndCopy(
        cache: OwnedBitmapLruCache<K>,
        key: K,
        bitmap: Bitmap
    ): Bitmap = synchronized(cache) {
        // A recycled entry counts as no master. It falls through to the remove below, so it is
        // replaced rather than copied.
        val existingMaster = cache.get(key)?.takeIf { !it.isRecycled }
        if (existingMaster != null) {
            // A master already exists, so the incoming bitmap is recycled here. The caller must
            // not use it after this call.
            if (!bitmap.isRecycled) bitmap.recycle()
            // Bitmap.config can be null for non-public formats, so ARGB_8888 is the fallback.
            // Callers always get an immutable copy and never the master itself.
            return@synchronized existingMaster.copy(existingMaster.config ?: Bitmap.Config.ARGB_8888, false)
        }

        cache.remove(key)
        // The copy is taken before the bitmap is handed to the cache. After put, the cache holds
        // the only reference to that bitmap.
        val copy = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
        cache.put(key, bitmap)
        copy
    }

    private fun <K : Any> copyCachedBitmap(
        cache: OwnedBitmapLruCache<K>,
        key: K
    ): Bitmap? = synchronized(cache) {
        cache.get(key)?.let { bitmap ->
            if (bitmap.isRecycled) {
                // A recycled entry is dropped and reported as a miss (null), the same as an absent
                // key.
                cache.remove(key)
                null
            } else {
                bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
            }
        }
    }

    private fun createArrowBitmap(markColor: Int): Bitmap {
        val w = 260; val h = 200
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = markColor
            style = Paint.Style.STROKE
            strokeWidth = w * 0.030f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        val head = 0.82f
        val tipY = 0.62f
        val path = Path().apply {
            moveTo(w * 0.10f, h * 0.25f)
            // The curve ends exactly where both arrowhead strokes start, at (≈213, 124).
            quadTo(w * 0.55f, h * 0.05f, w * head, h * tipY)
        }
        c.drawPath(path, p)
        c.drawLine(w * head, h * tipY, w * 0.66f, h * 0.50f, p)
        c.drawLine(w * head, h * tipY, w * 0.90f, h * 0.42f, p)
        return bitmap
    }

    private fun createBarsBitmap(markColor: Int): Bitmap {
        val w = 520; val h = 620
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = markColor; alpha = 150 }
        val pitch = w * 0.020f
        // Nine bars and ten equal gaps fill the width exactly: (520 − 104) / 9 ≈ 46.2 px per bar.
        // The divisor assumes heights holds 9 entries.
        val barWidth = (w - pitch * 10f) / 9f
        val heights = floatArrayOf(0.55f, 0.78f, 0.62f, 0.90f, 1.00f, 0.85f, 0.70f, 0.60f, 0.50f)
        var x = pitch
        heights.forEach { height ->
            val barHeight = h * height
            // Each bar is centred vertically. The 1.00 entry spans the full height.
            val y = (h - barHeight) / 2f
            c.drawRect(x, y, x + barWidth, y + barHeight, p)
            x += barWidth + pitch
        }
        return bitmap
    }

    private fun createBowBitmap(markColor: Int, gingham: Boolean): Bitmap {
        val w = 420; val h = 470
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)

        val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = shade(markColor, if (gingham) 0.70f else 0.80f)
            style = Paint.Style.STROKE
            strokeWidth = w * 0.011f
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }
        val dropShadow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#33000000")
            maskFilter = BlurMaskFilter(w * 0.03f, BlurMaskFilter.Blur.NORMAL)
        }
        val fillShader = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                0f, 0f,
                w * 0.62f, 242f,
                intArrayOf(shade(markColor, 0.86f), towardWhite(markColor, 0.34f), markColor, towardWhite(markColor, 0.22f), shade(markColor, 0.80f)),
                floatArrayOf(0f, 0.26f, 0.52f, 0.74f, 1f),
                Shader.TileMode.MIRROR
            )
        }
        val halfW = w / 2f
        // Shapes are laid out in a 440-tall box inside the 470-tall bitmap. The lowest tail point
        // (0.965 × 440 ≈ 425) plus the shadow offset (≈10) and blur (12.6) still fits within 470.
        val ribbonY = 440f
        val shiftY = w * 0.024f
        fun drawRibbonPath(path: Path) {
            // Each piece draws in the order shadow, then fill, then outline, so its own outline
            // sits above its fill. Pieces drawn later cover earlier ones.
            c.save(); c.translate(w * 0.016f, shiftY); c.drawPath(path, dropShadow); c.restore()
            if (gingham) {
                // The clip keeps the gingham pattern inside the ribbon shape. save/restore drops
                // the clip before the outline is drawn.
                c.save(); c.clipPath(path); drawGingham(c, 0f, 0f, w.toFloat(), ribbonY, markColor, 11); c.restore()
            } else {
                c.drawPath(path, fillShader)
            }
            c.drawPath(path, outline)
        }

        // Two tails hanging below the knot.
        drawRibbonPath(createBowTail(w.toFloat(), ribbonY, false))
        drawRibbonPath(createBowTail(w.toFloat(), ribbonY, true))

        // Two loops (left + right), behind the knot.
        drawRibbonPath(createBowLoop(w.toFloat(), ribbonY, false))
        drawRibbonPath(createBowLoop(w.toFloat(), ribbonY, true))

        // Knot, tilted slightly.
        c.save()
        // The pivot x is the horizontal centre of the bitmap, which is also the centre of the knot
        // rect (172.2..247.8). This rotates the knot roughly in place.
        c.rotate(-6f, halfW, 154f)
        val knot = Path().apply {
            val kw = w * 0.05f
            addRoundRect(w * 0.41f, 123.2f, w * 0.59f, 189.2f, kw, kw, Path.Direction.CW)
        }
        drawRibbonPath(knot)
        c.restore()

        return bitmap
    }

    private fun createBowLoop(w: Float, h: Float, flip: Boolean): Path {
        // Curls around the top-left of the knot (top-right when flipped) like a ribbon hoop.
        val mirror = { fraction: Float -> if (flip) w - fraction else fraction }
        return Path().apply {
            moveTo(mirror(w * 0.47f), h * 0.36f)
            cubicTo(mirror(w * 0.30f), h * 0.05f, mirror(w * 0.04f), h * 0.10f, mirror(w * 0.045f), h * 0.26f)
            cubicTo(mirror(w * 0.05f), h * 0.41f, mirror(w * 0.24f), h * 0.47f, mirror(w * 0.47f), h * 0.36f)
            close()
        }
    }

    private fun createBowTail(w: Float, h: Float, flip: Boolean): Path {
        val mirror = { fraction: Float -> if (flip) w - fraction else fraction }
        return Path().apply {
            moveTo(mirror(w * 0.46f), h * 0.38f)
            cubicTo(mirror(w * 0.36f), h * 0.58f, mirror(w * 0.26f), h * 0.76f, mirror(w * 0.13f), h * 0.93f)
            lineTo(mirror(w * 0.235f), h * 0.965f)
            lineTo(mirror(w * 0.30f), h * 0.875f)
            lineTo(mirror(w * 0.375f), h * 0.925f)
            cubicTo(mirror(w * 0.44f), h * 0.70f, mirror(w * 0.50f), h * 0.53f, mirror(w * 0.53f), h * 0.40f)
            close()
        }
    }

    private fun createCherriesBitmap(markColor: Int): Bitmap {
        val w = 340; val h = 430
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)

        val stemX = w * 0.52f; val stemTop = h * 0.12f
        val leftX = w * 0.29f; val leftY = h * 0.735f; val leftR = w * 0.225f
        val rightX = w * 0.72f; val rightY = h * 0.655f; val rightR = w * 0.205f

        val leftStem = Path().apply {
            moveTo(stemX, stemTop)
            // The stem ends 0.88 × radius above the cherry centre, which is inside the circle. For
            // the left cherry that is ≈249 against a top edge of ≈240. The cherry body drawn in
            // step 5 hides the stem end.
            quadTo(w * 0.37f, h * 0.35f, leftX, leftY - leftR * 0.88f)
        }
        val rightStem = Path().apply {
            moveTo(stemX, stemTop)
            quadTo(w * 0.73f, h * 0.31f, rightX, rightY - rightR * 0.88f)
        }

        // 1) Drop shadow grounds the whole piece.
        val drop = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#3D000000"); maskFilter = BlurMaskFilter(w * 0.035f, BlurMaskFilter.Blur.NORMAL)
        }
        c.save()
        c.translate(w * 0.018f, w * 0.026f)
        c.drawCircle(leftX, leftY, leftR + w * 0.032f, drop)
        c.drawCircle(rightX, rightY, rightR + w * 0.032f, drop)
        c.restore()

        // 2) Crisp white cut-out outline: stems and cherries silhouette.
        val cut = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // This is 0.080w (≈27 px) wide under stems 0.038w (≈13 px) wide, which leaves about a
            // 7 px white border on each side.
            color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = w * 0.080f; strokeCap = Paint.Cap.ROUND
        }
        c.drawPath(leftStem, cut); c.drawPath(rightStem, cut)
        val cutDot = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        c.drawCircle(leftX, leftY, leftR + w * 0.032f, cutDot)
        c.drawCircle(rightX, rightY, rightR + w * 0.032f, cutDot)

        // 3) Stems: dark base with a lighter, slightly offset highlight.
        val stemDep = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#3D5F26"); style = Paint.Style.STROKE; strokeWidth = w * 0.038f; strokeCap = Paint.Cap.ROUND
        }
        c.drawPath(leftStem, stemDep); c.drawPath(rightStem, stemDep)
        val stemHi = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#6B9B3F"); style = Paint.Style.STROKE; strokeWidth = w * 0.020f; strokeCap = Paint.Cap.ROUND
        }
        c.save()
        c.translate(-w * 0.006f, -h * 0.004f)
        c.drawPath(leftStem, stemHi); c.drawPath(rightStem, stemHi)
        c.restore()

        // 4) Leaf at top: rotate up-right + gradient + darker vein
        c.save()
        // Negative degrees rotate counter-clockwise around the stem top, so the leaf extending to
        // the right tilts upward.
        c.rotate(-30f, stemX, stemTop)
        val lr = RectF(stemX - w * 0.02f, stemTop - h * 0.058f, stemX + w * 0.33f, stemTop + h * 0.036f)
        val leafF = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                stemX, lr.top, stemX, lr.bottom,
                Color.parseColor("#7BB04A"), Color.parseColor("#41682A"), Shader.TileMode.CLAMP
            )
        }
        c.drawOval(lr, leafF)
        val vein = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#35571F"); style = Paint.Style.STROKE; strokeWidth = w * 0.007f; strokeCap = Paint.Cap.ROUND
        }
        val vy = (lr.top + lr.bottom) / 2f
        c.drawLine(stemX, vy, lr.right - w * 0.02f, vy, vein)
        for (i in 1..3) {
            // Branches start at 0.07w steps (≈24, 48 and 71 px from the stem). The last one ends
            // at ≈83 px, inside the leaf's 0.33w (≈112 px) reach.
            val f = w * 0.07f * i
            c.drawLine(stemX + f, vy, stemX + f + w * 0.035f, vy - h * 0.016f, vein)
            c.drawLine(stemX + f, vy, stemX + f + w * 0.035f, vy + h * 0.016f, vein)
        }
        c.restore()

        // 5) Cherry bodies.
        drawCherry(c, markColor, leftX, leftY, leftR, 0.55f)
        drawCherry(c, markColor, rightX, rightY, rightR, -0.55f)

        return bitmap
    }

}
