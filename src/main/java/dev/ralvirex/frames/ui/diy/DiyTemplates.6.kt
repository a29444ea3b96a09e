package dev.ralvirex.frames.ui.diy

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader
import dev.ralvirex.frames.ui.live.DepthClockRenderer
import java.util.Calendar
import java.util.Locale
import kotlin.math.floor
import kotlin.math.sin

object DiyTemplates {

    enum class DecorType {
        TAPE,
        SHEET,
        HEART,
        HEART_OUTLINE,
        SPRIG,
        BARS,
        LIGHTS,
        FLOWER,
        CIRCLE_DOODLE,
        ARROW,
        HIBISCUS,
        SUNFLOWER,
        TORN_SHEET,
        HEART_FEATHER,
        GINGHAM_TAPE,
        POLKA_TAPE,
        GINGHAM_PATCH,
        CHERRY_PATCH,
        GINGHAM_BOW,
        DAISY,
        HEART_FLOWER,
        CHERRIES,
        LIST_NOTE,
        STITCHED_HEART,
        CLOTHESPIN,
        LINED_CARD,
        STAR_PATCH,
        RIBBON_BOW,
        DRIED_LEAF
    }

    /**
     * Star patch sticker — star path layered with a blurred shadow, radial fill gradient,
     * dark outline, colored ring, dashed highlight and ten rays from the centre.
     * When [accentColor] is 0, a darker shade of [color] is used as the accent.
     */
    private fun createStarPatchBitmap(color: Int, accentColor: Int): Bitmap {
        val size = 320
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // An accent of 0 means "none", so the accent falls back to a 0.62 shade of the base color.
        // A fully transparent accent therefore can't be requested.
        val accent = if (accentColor != 0) accentColor else shade(color, 0.62f)
        val s = size.toFloat()
        val pad = s * 0.06f
        val size2 = s - pad * 2f
        val path = MaskShapes.buildPath(MaskShape.STAR, size2, size2)
        // Shadow
        canvas.save()
        // The shadow offset is added on top of pad so the shadow sits slightly down and right of
        // the star. It is drawn before the fill so the fill covers all but its blurred edge.
        canvas.translate(pad + s * 0.012f, pad + s * 0.018f)
        canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.parseColor("#30000000")
            maskFilter = BlurMaskFilter(s * 0.024f, BlurMaskFilter.Blur.NORMAL)
        })
        canvas.restore()
        canvas.save()
        canvas.translate(pad, pad)
        canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = RadialGradient(
                size2 * 0.38f,
                size2 * 0.34f,
                size2 * 0.75f,
                towardWhite(color, 0.30f),
                shade(color, 0.90f),
                Shader.TileMode.CLAMP,
            )
        })
        // Strokes are centred on the path and drawn widest first: dark 0.105, accent 0.075, dashed
        // highlight 0.03. Each later stroke covers the middle of the one before, leaving a dark
        // band of 0.015 × size2 on each side of the accent ring.
        canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = shade(accent, 0.84f)
            style = Paint.Style.STROKE
            strokeWidth = size2 * 0.105f
            strokeJoin = Paint.Join.ROUND
        })
        canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = accent
            style = Paint.Style.STROKE
            strokeWidth = size2 * 0.075f
            strokeJoin = Paint.Join.ROUND
        })
        canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = towardWhite(accent, 0.42f)
            style = Paint.Style.STROKE
            strokeWidth = size2 * 0.03f
            strokeJoin = Paint.Join.ROUND
            pathEffect = DashPathEffect(floatArrayOf(size2 * 0.05f, size2 * 0.042f), 0f)
        })
        val rep = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = shade(color, 0.80f)
            style = Paint.Style.STROKE
            strokeWidth = size2 * 0.012f
            strokeCap = Paint.Cap.ROUND
        }
        val center = size2 / 2f
        // Ten rays are spaced 36° apart, starting at -90°, which points straight up because canvas
        // y grows downward. Each ray runs from 0.08 to 0.30 of size2 out from the centre.
        for (ci in 0 until 10) {
            val a = Math.toRadians((ci * 36 - 90).toDouble())
            canvas.drawLine(
                center + (size2 * 0.08f * Math.cos(a)).toFloat(),
                center + (size2 * 0.08f * Math.sin(a)).toFloat(),
                center + (size2 * 0.30f * Math.cos(a)).toFloat(),
                center + (size2 * 0.30f * Math.sin(a)).toFloat(),
                rep,
            )
        }
        // This restore undoes the translate(pad) that the fill, rings and rays all relied on.
        canvas.restore()
        return bitmap
    }

    /**
     * STITCHED HEART — outer heart badge with a dashed inner heart outline,
     * suggesting a hand-stitched embroidery scrap mounted flat on the page.
     */
    private fun createStitchedHeartBitmap(color: Int): Bitmap {
        val size = 300
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val s = size.toFloat()
        val pad = s * 0.07f
        val size2 = s - pad * 2f
        canvas.save()
        canvas.translate(pad, pad)
        // Outer heart
        val heartPath = MaskShapes.buildPath(MaskShape.HEART, size2, size2)
        canvas.save()
        canvas.translate(s * 0.012f, s * 0.018f)
        canvas.drawPath(heartPath, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.parseColor("#26000000")
        })
        canvas.restore()
        canvas.drawPath(heartPath, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color })
        canvas.drawPath(
            heartPath,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = shade(color, 0.88f)
                style = Paint.Style.STROKE
                strokeWidth = s * 0.01f
            },
        )
        // The pad translate is dropped here because the inner heart is placed with its own
        // absolute offset. With s=300: pad=21, size2=258, innerTarget≈211.6, so
        // innerOffset≈21+23.2=44.2, which centres it inside the outer heart.
        canvas.restore()
        // Inner stitched heart (dashed outline)
        val innerTarget = size2 * 0.82f
        val innerOffset = pad + (size2 - innerTarget) / 2f
        canvas.save()
        canvas.translate(innerOffset, innerOffset)
        val heartPathInner = MaskShapes.buildPath(MaskShape.HEART, innerTarget, innerTarget)
        canvas.drawPath(
            heartPathInner,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = shade(color, 0.68f)
                style = Paint.Style.STROKE
                strokeWidth = s * 0.016f
                strokeCap = Paint.Cap.ROUND
                pathEffect = DashPathEffect(floatArrayOf(s * 0.045f, s * 0.032f), 0f)
            },
        )
        canvas.restore()
        return bitmap
    }

    /**
     * SUNFLOWER — three staggered petal rings in white/color/dark-color, plus a dark
     * center (solid fill + stroked ring + scatter of up to 42 seed dots).
     */
    private fun createSunflowerBitmap(color: Int): Bitmap {
        val size = 360
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val c = size / 2f
        fun ring(fill: Int, count: Int, rotation: Float, len: Float, width: Float) {
            val petal = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = fill }
            for (i in 0 until count) {
                canvas.save()
                canvas.rotate((360f / count) * i + rotation, c, c)
                val pLen = size * len
                val pWid = size * width
                // The canvas is rotated around the centre, so each oval spans from c - pLen down
                // to 0.10 × size from the centre. With len 0.50 and size 360, the top is
                // 180-180=0, touching the bitmap edge.
                canvas.drawOval(c - pWid, c - pLen, c + pWid, c - size * 0.10f, petal)
                canvas.restore()
            }
        }
        // Rings are drawn largest first, so the white ring shows only as a rim around the colored
        // petals.
        ring(Color.WHITE, 16, 0f, 0.50f, 0.062f)
        ring(color, 16, 0f, 0.47f, 0.052f)
        // 11.25° is half of the 22.5° petal spacing, which places these petals between the ones
        // below.
        ring(shade(color, 0.86f), 16, 11.25f, 0.38f, 0.048f)
        canvas.drawCircle(c, c, size * 0.175f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.parseColor("#4A2E1A")
        })
        canvas.drawCircle(
            c,
            c,
            size * 0.165f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = Color.parseColor("#2E1B0E")
                style = Paint.Style.STROKE
                strokeWidth = size * 0.02f
            },
        )
        val seedPaint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.parseColor("#2E1B0E") }
        // Deterministic pseudo-random value in [0, 1)
        fun rnd(input: Int, freq: Double, amp: Double): Float {
            val v = sin(input * freq) * amp
            // Subtracting floor keeps only the fractional part, giving [0, 1) even when v is
            // negative. The same i always yields the same value, so seeds land identically on
            // every render.
            return (v - floor(v)).toFloat()
        }
        for (i in 0 until 42) {
            val dx = (rnd(i, 12.9898, 43_758.5453) - 0.5f) * 2f * size * 0.14f
            val dy = (rnd(i, 78.233, 12_543.123) - 0.5f) * 2f * size * 0.14f
            // Candidates come from a square, and only those inside a radius of 0.14 × size (50.4
            // px) are kept. Fewer than 42 seeds are drawn, and all stay within the 63 px centre
            // disc.
            if (dx * dx + dy * dy <= size * 0.14f * (size * 0.14f)) {
                canvas.drawCircle(c + dx, c + dy, size * 0.009f, seedPaint)
            }
        }
        return bitmap
    }

    /**
     * TAPE STRIP — translucent ribbon with faint slanted fiber lines.
     */
    private fun createTapeBitmap(color: Int): Bitmap {
        val width = 440
        val height = 130
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val base = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            // alpha is set after color because assigning color also replaces the alpha.
            alpha = 205
        }
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawPath(buildTapePath(w, h), base)
        val fiber = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.WHITE
            alpha = 26
            strokeWidth = 7f
        }
        // With h=130, lines start at y≈26, 61 and 96, and the next step (131) stops the loop. Each
        // line rises by 0.08 × h across the width.
        var y = h * 0.20f
        while (y < h) {
            canvas.drawLine(0f, y, w, y - h * 0.08f, fiber)
            y += h * 0.27f
        }
        return bitmap
    }

    /**
     * TORN SHEET — irregular paper sheet with a gently deckled edge, drawn with
     * slight shadow and outline to lift it off the background.
     */
    private fun createTornSheetBitmap(color: Int): Bitmap {
        val width = 440
        val height = 560
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val s = width.toFloat()
        val h = height.toFloat()
        val pad = s * 0.055f
        val path = Path()
        val steps = 14.0f
        // Deterministic jagged rectangle edge
        fun hash(input: Int): Float {
            val v = sin(input * 37.719) * 24_634.63
            return (v - floor(v)).toFloat()
        }
        val width2 = s - pad * 2f
        val height2 = h - pad * 2f
        // 0..14 with steps=14 gives 15 points per edge, including both corners. Each edge hashes a
        // different range (i, +20, +40, +60), so the jitter never repeats between sides. Corners
        // get separate jitter from each edge that meets them.
        for (i in 0 .. 14) {
            val x = pad + i * width2 / steps
            // Jitter is ±0.0175 × s, about ±7.7 px, and is based on width even on the vertical
            // edges.
            val y = pad + (hash(i) - 0.5f) * s * 0.035f
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        for (i in 0 .. 14) {
            val x = s - pad + (hash(i + 20) - 0.5f) * s * 0.035f
            val y = pad + i * height2 / steps
            path.lineTo(x, y)
        }
        // The bottom and left edges run in reverse so the outline stays one continuous loop before
        // close().
        for (i in 14 downTo 0) {
            val x = pad + i * width2 / steps
            val y = h - pad + (hash(i + 40) - 0.5f) * s * 0.035f
            path.lineTo(x, y)
        }
        for (i in 14 downTo 0) {
            val x = pad + (hash(i + 60) - 0.5f) * s * 0.035f
            val y = pad + i * height2 / steps
            path.lineTo(x, y)
        }
        path.close()
        // Shadow
        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.parseColor("#30000000")
        }
        canvas.save()
        canvas.translate(s * 0.012f, s * 0.020f)
        canvas.drawPath(path, shadowPaint)
        canvas.restore()
        canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color })
        canvas.drawPath(
            path,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = shade(color, 0.88f)
                style = Paint.Style.STROKE
                strokeWidth = s * 0.008f
            },
        )
        return bitmap
    }

    /**
     * Draws short jittered thread strokes pointing outward along all four edges
     * of the given rectangle.
     */
    private fun drawFraying(
        canvas: Canvas,
        x0: Float,
        y0: Float,
        x1: Float,
        y1: Float,
        color: Int,
        depth: Float,
    ) {
        val frayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.STROKE
            strokeWidth = depth * 0.18f
            strokeCap = Paint.Cap.ROUND
            // alpha is applied after color, since setting color would reset it.
            alpha = 190
        }
        val steps = 24
        // Using 0..steps inclusive gives 25 strands per edge. Strand length is 0.35–1.0 of depth,
        // and the lateral jitter is ±depth/2. Each edge uses its own seed so the sides don't
        // mirror each other.
        for (i in 0 .. steps) {
            val fx = x0 + (x1 - x0) * i / steps.toFloat()
            val sx0 = fx + (noise(i) - 0.5f) * depth
            val len0 = 0.35f + noise(i, 7.0) * 0.65f
            canvas.drawLine(fx, y0, sx0, y0 - depth * len0, frayPaint)
            val sx1 = fx + (noise(i, 3.0) - 0.5f) * depth
            val len1 = 0.35f + noise(i, 11.0) * 0.65f
            canvas.drawLine(fx, y1, sx1, y1 + depth * len1, frayPaint)
        }
        for (i in 0 .. steps) {
            val fy = y0 + (y1 - y0) * i / steps.toFloat()
            val sy0 = fy + (noise(i, 23.0) - 0.5f) * depth
            val len0 = 0.35f + noise(i, 17.0) * 0.65f
            canvas.drawLine(x0, fy, x0 - depth * len0, sy0, frayPaint)
            val sy1 = fy + (noise(i, 31.0) - 0.5f) * depth
            val len1 = 0.35f + noise(i, 29.0) * 0.65f
            canvas.drawLine(x1, fy, x1 + depth * len1, sy1, frayPaint)
        }
    }

    /**
     * GINGHAM fabric — white base with translucent color stripes in both directions,
     * whose overlaps form the darker checks. Clipped to the given rectangle.
     */
    private fun drawGingham(
        canvas: Canvas,
        x0: Float,
        y0: Float,
        x1: Float,
        y1: Float,
        color: Int,
        checks: Int,
    ) {
        canvas.save()
        // The clip trims the last stripe, which can run past x1 or y1. The restore at the end
        // removes the clip.
        canvas.clipRect(x0, y0, x1, y1)
        canvas.drawColor(Color.WHITE)
        val fabricPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            alpha = 110
        }
        // The cell size comes from the width only and is used for rows too, so the checks are
        // square and the row count follows the height. coerceAtLeast(1) avoids dividing by zero
        // checks.
        val cell = (x1 - x0) / checks.coerceAtLeast(1)
        var cx = x0
        var ci = 0
        while (cx < x1) {
            if (ci % 2 == 0) {
                // Only even stripes are painted. Where a column and a row overlap, the alpha-110
                // color is laid down twice, giving the darker checks.
                canvas.drawRect(cx, y0, cx + cell, y1, fabricPaint)
            }
            cx += cell
            ci++
        }
        var cy = y0
        var ri = 0
        while (cy < y1) {
            if (ri % 2 == 0) {
                canvas.drawRect(x0, cy, x1, cy + cell, fabricPaint)
            }
            cy += cell
            ri++
        }
        canvas.restore()
    }

    /**
     * Flat drop shadow behind a rectangle, offset by [r] horizontally and 1.4 × [r] vertically.
     */
    private fun drawScrapShadow(
        canvas: Canvas,
        x0: Float,
        y0: Float,
        x1: Float,
        y1: Float,
        r: Float,
    ) {
        val dx = r * 1f
        val dy = r * 1.4f
        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.parseColor("#22000000")
        }
        // This must be drawn before the rectangle it belongs to, so the scrap covers all but the
        // offset edge.
        canvas.drawRect(x0 + dx, y0 + dy, x1 + dx, y1 + dy, shadowPaint)
    }

    /**
     * Simple noise function used for the fraying jitter geometry.
     * Returns a deterministic float in [0, 1).
     */
    private fun noise(i: Int, seed: Double = 0.0): Float {
        // The seed shifts the phase of the sine, giving an independent sequence for the same i.
        val v = sin(i * 12.9898 + seed) * 43_758.5453
        return (v - floor(v)).toFloat()
    }

    /**
     * Render a template's background to a bitmap.
     *
     * Uses the [DiyTemplate.backgroundRes] drawable centre-cropped over the background color
     * if it decodes, otherwise the background painter; returns null when neither is available.
     */
    private fun renderBackgroundBitmap(
        context: Context,
        template: DiyTemplate,
        width: Int,
        height: Int,
    ): Bitmap? {
        // A resource id of 0 means no drawable. A decode that returns null also falls through to
        // the painter.
        if (template.backgroundRes != 0) {
            val source = BitmapFactory.decodeResource(context.resources, template.backgroundRes)
            if (source != null) {
                val off = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val offCanvas = Canvas(off)
                // The background color is filled first so any transparent pixels in the drawable
                // show it.
                offCanvas.drawColor(template.backgroundColor)
                offCanvas.drawBitmap(
                    source,
                    // Centre-crop the source to fill the target bounds without distortion.
                    DepthClockRenderer.centerCropMatrix(source.width, source.height, width, height),
                    Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG),
                )
                // The source is only needed for this draw, and only off is returned.
                source.recycle()
                return off
            }
        }
        // With neither a drawable nor a painter, the result is null and callers must handle it.
        val painter = template.backgroundPainter ?: return null
        val off = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val offCanvas = Canvas(off)
        offCanvas.drawColor(template.backgroundColor)
        painter(offCanvas, off.width.toFloat(), off.height.toFloat())
        return off
    }

    /**
     * Only CLOTHESPIN and STAR_PATCH use accentColor; every other type ignores it.
     */
    private fun renderDecorBitmap(
        type: DecorType,
        color: Int,
        accentColor: Int,
    ): Bitmap = when (type) {
        DecorType.TAPE -> createTapeBitmap(color)
        DecorType.SHEET -> createSheetBitmap(color)
        DecorType.HEART -> createHeartBitmap(color)
        DecorType.HEART_OUTLINE -> createHeartOutlineBitmap(color)
        DecorType.SPRIG -> createSprigBitmap(color)
        DecorType.BARS -> createBarsBitmap(color)
        DecorType.LIGHTS -> createLightsBitmap(color)
        DecorType.FLOWER -> createFlowerBitmap(color)
        DecorType.CIRCLE_DOODLE -> createCircleDoodleBitmap(color)
        DecorType.ARROW -> createArrowBitmap(color)
        DecorType.HIBISCUS -> createHibiscusBitmap(color)
        DecorType.SUNFLOWER -> createSunflowerBitmap(color)
        DecorType.TORN_SHEET -> createTornSheetBitmap(color)
        DecorType.HEART_FEATHER -> createHeartFeatherBitmap(color)
        DecorType.GINGHAM_TAPE -> createGinghamTapeBitmap(color)
        DecorType.POLKA_TAPE -> createPolkaTapeBitmap(color)
        DecorType.GINGHAM_PATCH -> createGinghamPatchBitmap(color)
        DecorType.CHERRY_PATCH -> createCherryPatchBitmap(color)
        DecorType.GINGHAM_BOW -> createGinghamBowBitmap(color)
        DecorType.DAISY -> createDaisyBitmap(color)
        DecorType.HEART_FLOWER -> createHeartFlowerBitmap(color)
        DecorType.CHERRIES -> createCherriesBitmap(color)
        DecorType.LIST_NOTE -> createListNoteBitmap(color)
        DecorType.STITCHED_HEART -> createStitchedHeartBitmap(color)
        DecorType.CLOTHESPIN -> createClothespinBitmap(color, accentColor)
        DecorType.LINED_CARD -> createLinedCardBitmap(color)
        DecorType.STAR_PATCH -> createStarPatchBitmap(color, accentColor)
        DecorType.RIBBON_BOW -> createRibbonBowBitmap(color)
        DecorType.DRIED_LEAF -> createDriedLeafBitmap(color)
    }

    private fun resolveDatePlaceholders(text: String): String {
        // Text without '{' is returned unchanged and skips the Calendar lookup.
        if (!text.contains('{')) return text
        val cal = Calendar.getInstance()
        return text
            .replace("{YEAR}", cal.get(Calendar.YEAR).toString())
            .replace(
                "{MONTH}",
                cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
                    ?.uppercase(Locale.getDefault()) ?: "",
            )
    }
}
