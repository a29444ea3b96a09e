/*
 * Draws the text PRO, centred on an amber pill with fully rounded ends, into a bitmap whose size
 * is scaled by screen density, and returns it as a BitmapDrawable with its bounds already set.
 */
package dev.ralvirex.frames.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import kotlin.math.ceil
import kotlin.math.roundToInt

/** Programmatic "PRO" chip badge (amber pill, black mark). */
object ProBadgeDrawable {
    fun create(context: Context, heightDp: Float = 12f): Drawable {
        val density = context.resources.displayMetrics.density
        val heightPx = (heightDp * density).roundToInt().coerceAtLeast(1)
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = android.graphics.Color.BLACK
            textSize = 7f * density
            typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER
        }
        // This is five dp of padding on each side. The width is the text plus this padding, never
        // narrower than the height, so at its narrowest the pill is a circle.
        val padding = 5f * density * 2f
        val minWidth = heightPx
        val widthPx = ceil(padding + textPaint.measureText("PRO")).roundToInt()
            .coerceAtLeast(minWidth)
        val bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val pill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFFFD54A.toInt()
        }
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(RectF(0f, 0f, widthPx.toFloat(), heightPx.toFloat()), heightPx / 2f, heightPx / 2f, pill)
        val fontMetrics = textPaint.fontMetrics
        // The baseline is shifted from the centre by half of ascent plus descent, so the text's
        // vertical middle sits on the pill's middle; e.g. an ascent of -7 and a descent of 2 at a
        // height of 12 give a baseline of 8.5.
        val baseline = heightPx / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f
        canvas.drawText("PRO", widthPx / 2f, baseline, textPaint)
        return BitmapDrawable(context.resources, bitmap).apply { setBounds(0, 0, widthPx, heightPx) }
    }
}
