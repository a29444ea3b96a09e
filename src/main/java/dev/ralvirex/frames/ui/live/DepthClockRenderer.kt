package dev.ralvirex.frames.ui.live

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.text.format.DateFormat
import androidx.core.content.res.ResourcesCompat
import dev.ralvirex.frames.data.BrandKit
import java.util.Calendar
import java.util.Locale
import kotlin.math.max

/**
 * Draws the depth clock: the background photo, then the clock (time, date or custom text), then
 * the segmented subject on top, so the clock sits between background and subject. Elements whose
 * depth flag is off are drawn over the subject.
 *
 * The clock size is a fraction of the frame width, the date size a fraction of its height;
 * positions are fractions of the frame and name the centre of an element (the pivot for its
 * rotation and height scale).
 */
object DepthClockRenderer {

    /** One text run, drawn with [paints] in order at baseline ([x], [y]). */
    private class Piece(
        val text: String, val x: Float, val y: Float, val paints: List<Paint>,
        val behind: Boolean, val scaleY: Float,
    )

    /** A group of runs rotated by [angle] about ([px], [py]); [bounds] are unrotated. */
    private class Block(val pieces: List<Piece>, val bounds: RectF, val px: Float, val py: Float, val angle: Float)

    /** Style of one element; -1 values inherit the global setting. */
    private class Style(
        val color: Int, val opacity: Float, val letterSpacing: Float, val stroke: Float,
        val shadow: Float, val fill: DepthClockConfig.TextFillMode, val behind: Boolean,
        val strokeColor: Int, val shadowAlpha: Float,
    )

    /** Maps the source onto the destination so it fills it without distortion, centred. */
    fun centerCropMatrix(srcW: Int, srcH: Int, dstW: Int, dstH: Int): Matrix {
        val scale = max(dstW.toFloat() / srcW.coerceAtLeast(1), dstH.toFloat() / srcH.coerceAtLeast(1))
        return Matrix().apply {
            setScale(scale, scale)
            postTranslate((dstW - srcW * scale) / 2f, (dstH - srcH * scale) / 2f)
        }
    }

    /** The font named by [DepthClockConfig.fontFamily] (a brand-kit font or a font resource), or null. */
    fun resolveTypeface(context: Context, config: DepthClockConfig): Typeface? {
        if (BrandKit.isBrandFontKey(config.fontFamily)) return BrandKit.resolveFontTypeface(context, config.fontFamily)
        val id = context.resources.getIdentifier(config.fontFamily, "font", context.packageName)
        return if (id == 0) null else ResourcesCompat.getFont(context, id)
    }

    /** The config's 12/24-hour choice, or the system setting when it has none. */
    fun resolveIs24Hour(context: Context, config: DepthClockConfig): Boolean =
        config.use24Hour ?: DateFormat.is24HourFormat(context)

    fun computeClockBounds(
        w: Int, h: Int, config: DepthClockConfig, typeface: Typeface?, is24Hour: Boolean, timeMillis: Long,
    ): RectF = RectF(clockBlock(w, h, config, typeface, is24Hour, timeMillis).bounds)

    /** Bounds of custom text line 1 (at the clock position) and line 2 (empty when it has no text). */
    fun computeCustomTextLineBounds(w: Int, h: Int, config: DepthClockConfig, typeface: Typeface?): Pair<RectF, RectF> {
        val line1 = clockBlock(w, h, config.copy(showCustomText = true), typeface, true, 0L).bounds
        return RectF(line1) to (line2Block(w, h, config, typeface)?.bounds?.let(::RectF) ?: RectF())
    }

    fun draw(
        canvas: Canvas, width: Int, height: Int, bgBitmap: Bitmap, fgBitmap: Bitmap?,
        config: DepthClockConfig, typeface: Typeface?, is24Hour: Boolean, timeMillis: Long,
    ) {
        drawBackground(canvas, width, height, bgBitmap, config)
        val blocks = listOfNotNull(
            clockBlock(width, height, config, typeface, is24Hour, timeMillis),
            if (config.showCustomText) line2Block(width, height, config, typeface) else null,
        )
        val depth = config.depthEffectEnabled && fgBitmap != null
        drawBlocks(canvas, blocks) { !depth || it.behind }
        if (!depth) return
        val m = centerCropMatrix(fgBitmap!!.width, fgBitmap.height, width, height)
        // The subject zooms about the bottom centre, so it stays standing on the frame's edge.
        m.postScale(config.subjectScale, config.subjectScale, width / 2f, height.toFloat())
        m.postTranslate(config.subjectOffsetX * width, config.subjectOffsetY * height)
        canvas.drawBitmap(fgBitmap, m, Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG))
        drawBlocks(canvas, blocks) { !it.behind }
    }

    private fun drawBlocks(canvas: Canvas, blocks: List<Block>, pick: (Piece) -> Boolean) {
        for (block in blocks) {
            canvas.save()
            canvas.rotate(block.angle, block.px, block.py)
            for (piece in block.pieces.filter(pick)) {
                canvas.save()
                canvas.scale(1f, piece.scaleY, block.px, block.py)
                piece.paints.forEach { canvas.drawText(piece.text, piece.x, piece.y, it) }
                canvas.restore()
            }
            canvas.restore()
        }
    }

    private fun drawBackground(canvas: Canvas, w: Int, h: Int, bg: Bitmap, config: DepthClockConfig) {
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        if (config.bgSaturation != 1f) {
            paint.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(config.bgSaturation) })
        }
        // Blur by drawing a shrunken copy back up with filtering.
        val factor = 1f + config.bgBlur * 23f
        val src = if (factor > 1f) {
            Bitmap.createScaledBitmap(bg, (bg.width / factor).toInt().coerceAtLeast(1), (bg.height / factor).toInt().coerceAtLeast(1), true)
        } else bg
        canvas.drawBitmap(src, centerCropMatrix(src.width, src.height, w, h), paint)
        if (src !== bg) src.recycle()
        if (config.bgTintAmount > 0f) {
            canvas.drawColor(withAlpha(config.bgTintColor, config.bgTintAmount))
        }
        if (config.bgVignette > 0f) {
            val shader = RadialGradient(w / 2f, h / 2f, max(w, h) * 0.75f, Color.TRANSPARENT,
                withAlpha(Color.BLACK, config.bgVignette), Shader.TileMode.CLAMP)
            canvas.drawRect(0f, 0f, w.toFloat(), h.toFloat(), Paint().apply { this.shader = shader })
        }
    }

    /** The time (or custom text line 1) with seconds, AM/PM and date, centred on the clock position. */
    private fun clockBlock(
        w: Int, h: Int, c: DepthClockConfig, typeface: Typeface?, is24Hour: Boolean, timeMillis: Long,
    ): Block {
        val size = c.clockSizeFraction * w
        val cx = w * c.clockPositionX
        val cy = h * c.clockPositionY
        val cal = Calendar.getInstance().apply { this.timeInMillis = timeMillis }
        val hourValue = if (is24Hour) cal.get(Calendar.HOUR_OF_DAY) else (cal.get(Calendar.HOUR) + 11) % 12 + 1
        val hour = if (is24Hour) "%02d".format(hourValue) else hourValue.toString()
        val minute = "%02d".format(cal.get(Calendar.MINUTE))
        val hourStyle = style(c, c.hourColor, c.hourOpacity, c.hourLetterSpacing, c.hourStrokeWidth, c.hourShadowBlur, c.hourFillMode, c.hourDepthEnabled)
        val minuteStyle = style(c, c.minuteColor, c.minuteOpacity, c.minuteLetterSpacing, c.minuteStrokeWidth, c.minuteShadowBlur, c.minuteFillMode, c.minuteDepthEnabled)
        val secondStyle = style(c, c.secondColor, c.secondOpacity, c.secondLetterSpacing, c.secondStrokeWidth, c.secondShadowBlur, c.secondFillMode, c.secondDepthEnabled)
        val sepStyle = style(c, c.clockColor, 1f, -1f, -1f, -1f, DepthClockConfig.TextFillMode.INHERIT, c.hourDepthEnabled)

        // Each line is a list of runs: text, style, scale of the clock size.
        val lines = mutableListOf<List<Triple<String, Style, Float>>>()
        if (c.showCustomText) {
            lines += listOf(Triple(c.customText, hourStyle, c.hourScale))
        } else {
            val tail = mutableListOf<Triple<String, Style, Float>>()
            if (c.showSeconds) tail += Triple((if (c.showSeparator) ":" else " ") + "%02d".format(cal.get(Calendar.SECOND)), secondStyle, c.secondScale)
            if (!is24Hour && c.showAmPm) tail += Triple(" " + if (cal.get(Calendar.AM_PM) == Calendar.AM) "AM" else "PM", minuteStyle, 0.35f)
            val hourRun = Triple(hour, hourStyle, c.hourScale)
            val minuteRun = Triple(minute, minuteStyle, c.minuteScale)
            if (c.clockStyle == DepthClockConfig.ClockStyle.STACKED || c.verticalLayout) {
                lines += listOf(hourRun)
                lines += listOf(minuteRun) + tail
            } else {
                lines += listOf(hourRun, Triple(if (c.showSeparator) ":" else " ", sepStyle, 1f), minuteRun) + tail
            }
        }
        // Digit ink height sets the line box; lines stack with a small gap, centred on the pivot.
        val probe = paint(typeface, size, c.fontThickness, sepStyle)
        val ink = Rect().also { probe.getTextBounds("0123456789", 0, 10, it) }
        val lineH = ink.height().toFloat()
        val gap = size * 0.08f
        val total = lines.size * lineH + (lines.size - 1) * gap
        val pieces = mutableListOf<Piece>()
        val bounds = RectF(cx, cy, cx, cy)
        lines.forEachIndexed { i, runs ->
            val baseline = cy - total / 2f + i * (lineH + gap) - ink.top
            val paints = runs.map { (_, st, scale) -> paint(typeface, size * scale, c.fontThickness, st) }
            val widths = runs.mapIndexed { k, run -> paints[k].measureText(run.first) }
            var x = cx - widths.sum() / 2f
            runs.forEachIndexed { k, (text, st, _) ->
                pieces += Piece(text, x, baseline, layers(paints[k], st, size), st.behind, c.clockHeightScale)
                x += widths[k]
            }
            bounds.union(cx - widths.sum() / 2f, baseline + ink.top, cx + widths.sum() / 2f, baseline + ink.bottom)
        }
        // The height scale stretches the time about the pivot.
        bounds.top = cy + (bounds.top - cy) * c.clockHeightScale
        bounds.bottom = cy + (bounds.bottom - cy) * c.clockHeightScale
        if (c.showDate && !c.showCustomText) {
            val dateStyle = style(c, c.dateColor, 1f, if (c.dateLetterSpacing < 0f) 0.05f else c.dateLetterSpacing, 0f, -1f,
                DepthClockConfig.TextFillMode.FILL, c.dateDepthEnabled)
            val dp = paint(typeface, c.dateSizeFraction * h, 0f, dateStyle)
            val text = formatDate(cal, c.dateStyle)
            val dInk = Rect().also { dp.getTextBounds(text, 0, text.length, it) }
            val width = dp.measureText(text)
            val baseline = bounds.bottom + dp.textSize * 0.5f - dInk.top
            pieces += Piece(text, cx - width / 2f, baseline, layers(dp, dateStyle, dp.textSize), dateStyle.behind, 1f)
            bounds.union(cx - width / 2f, baseline + dInk.top, cx + width / 2f, baseline + dInk.bottom)
        }
        val angle = c.clockAngle + if (c.showCustomText) c.textRotation else 0f
        return Block(pieces, bounds, cx, cy, angle)
    }

    /** Custom text line 2 at its own position, or null when it has no text. */
    private fun line2Block(w: Int, h: Int, c: DepthClockConfig, typeface: Typeface?): Block? {
        val text = c.customText2.trim().takeIf { it.isNotEmpty() } ?: return null
        val st = style(c, c.textLine2Color, 1f, c.textLetterSpacing, -1f, c.textGlowRadius,
            DepthClockConfig.TextFillMode.INHERIT, c.textLine2DepthEnabled)
        val p = paint(typeface, c.clockSizeFraction * w * 0.45f, c.fontThickness, st)
        if (c.textGlowRadius > 0f) p.setShadowLayer(c.textGlowRadius * p.textSize * 0.5f, 0f, 0f, c.textLine2Color)
        val cx = w * c.textLine2PosX
        val cy = h * c.textLine2PosY
        val ink = Rect().also { p.getTextBounds(text, 0, text.length, it) }
        val width = p.measureText(text)
        val baseline = cy - (ink.top + ink.bottom) / 2f
        val piece = Piece(text, cx - width / 2f, baseline, layers(p, st, p.textSize), st.behind, 1f)
        val bounds = RectF(cx - width / 2f, baseline + ink.top, cx + width / 2f, baseline + ink.bottom)
        return Block(listOf(piece), bounds, cx, cy, c.clockAngle + c.textRotation)
    }

    private fun style(
        c: DepthClockConfig, color: Int, opacity: Float, spacing: Float, stroke: Float, shadow: Float,
        fill: DepthClockConfig.TextFillMode, depth: Boolean,
    ) = Style(
        color, (c.clockOpacity * opacity).coerceIn(0f, 1f), if (spacing < 0f) 0f else spacing,
        if (stroke < 0f) c.strokeWidth else stroke, if (shadow < 0f) c.shadowBlur else shadow,
        if (fill == DepthClockConfig.TextFillMode.INHERIT) {
            if (c.strokeWidth > 0f) DepthClockConfig.TextFillMode.FILL_AND_OUTLINE else DepthClockConfig.TextFillMode.FILL
        } else fill,
        depth, c.strokeColor, c.shadowAlpha,
    )

    /** Fill paint of one element; positive font thickness emboldens the glyphs with a stroke. */
    private fun paint(typeface: Typeface?, textSize: Float, thickness: Float, st: Style) =
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
            this.typeface = typeface ?: Typeface.DEFAULT_BOLD
            this.textSize = textSize
            letterSpacing = st.letterSpacing
            color = withAlpha(st.color, st.opacity * Color.alpha(st.color) / 255f)
            if (thickness > 0f) {
                style = Paint.Style.FILL_AND_STROKE
                strokeWidth = thickness * textSize * 0.06f
            }
            if (st.shadow > 0f) {
                setShadowLayer(st.shadow * textSize * 0.25f, 0f, 0f, withAlpha(Color.BLACK, st.shadowAlpha * st.opacity))
            }
        }

    /** The fill and/or outline passes of an element by its fill mode. */
    private fun layers(fill: Paint, st: Style, size: Float): List<Paint> {
        val outline = Paint(fill).apply {
            style = Paint.Style.STROKE
            strokeWidth = (if (st.stroke > 0f) st.stroke else 0.1f) * size * 0.12f
            color = if (st.fill == DepthClockConfig.TextFillMode.OUTLINE) fill.color
            else withAlpha(st.strokeColor, st.opacity)
            clearShadowLayer()
        }
        return when (st.fill) {
            DepthClockConfig.TextFillMode.OUTLINE -> listOf(outline)
            DepthClockConfig.TextFillMode.FILL_AND_OUTLINE -> listOf(outline, fill)
            else -> listOf(fill)
        }
    }

    private fun formatDate(cal: Calendar, style: DepthClockConfig.DateStyle): String {
        val skeleton = when (style) {
            DepthClockConfig.DateStyle.SHORT -> "EEEMMMd"
            DepthClockConfig.DateStyle.COMPACT -> "EEEd"
            DepthClockConfig.DateStyle.LONG -> "EEEEMMMMd"
            DepthClockConfig.DateStyle.NUMERIC -> "yMMdd"
            DepthClockConfig.DateStyle.WEEKDAY_LONG -> "EEEE"
            DepthClockConfig.DateStyle.WEEKDAY_SHORT -> "EEE"
        }
        val locale = Locale.getDefault()
        return DateFormat.format(DateFormat.getBestDateTimePattern(locale, skeleton), cal).toString()
    }

    private fun withAlpha(color: Int, alpha: Float): Int =
        (color and 0x00FFFFFF) or ((alpha.coerceIn(0f, 1f) * 255).toInt() shl 24)
}
