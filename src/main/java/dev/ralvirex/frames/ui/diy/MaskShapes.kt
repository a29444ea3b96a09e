/*
 * Crops a bitmap to its centered square and cuts it to a geometric shape, leaving pixels outside
 * the shape transparent. applyMask draws the shape from buildPath as an opaque mask, then draws
 * the bitmap over it with SRC_IN so only pixels under the mask survive. buildPath works in any w x
 * h box, so shapes stretch when the box is not square.
 */
package dev.ralvirex.frames.ui.diy

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import kotlin.math.cos
import kotlin.math.sin

/**
 * Clips a source bitmap to one of the built-in [MaskShape]s, producing a
 * centered square bitmap that already has the mask applied. Content outside
 * the mask is fully transparent.
 */
object MaskShapes {

    fun applyMask(src: Bitmap, shape: MaskShape): Bitmap {
        // NONE returns the input bitmap itself, uncropped.
        if (shape == MaskShape.NONE) return src
        val size = minOf(src.width, src.height)
        // For 400x300: size 300, left 50, top 0; drawing the source at -50 puts its centre square
        // into the output.
        val left = (src.width - size) / 2
        val top = (src.height - size) / 2

        val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)

        val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.drawPath(buildPath(shape, size.toFloat(), size.toFloat()), maskPaint)

        // SRC_IN keeps source colour only where the mask has alpha, scaled by that alpha, so the
        // anti-aliased mask edge stays soft.
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(src, -left.toFloat(), -top.toFloat(), maskPaint)
        maskPaint.xfermode = null

        return out
    }

    /** Geometric path for [shape], in the shape's own [w] x [h] space. */
    fun buildPath(shape: MaskShape, w: Float, h: Float): Path {
        val p = Path()
        when (shape) {
            MaskShape.NONE -> p.addRect(0f, 0f, w, h, Path.Direction.CW)
            MaskShape.CIRCLE -> p.addOval(0f, 0f, w, h, Path.Direction.CW)
            MaskShape.SQUIRCLE -> {
                // Corner radius is 34% of the shorter side: 34 for a 100x100 box.
                val r = minOf(w, h) * 0.34f
                p.addRoundRect(0f, 0f, w, h, r, r, Path.Direction.CW)
            }
            MaskShape.HEXAGON -> {
                val radius = minOf(w, h) / 2f
                val cx = w / 2f
                val cy = h / 2f
                for (i in 0 until 6) {
                    // Starting at -90 degrees puts the first vertex straight above the centre;
                    // each next vertex is 60 degrees further clockwise.
                    val ang = Math.toRadians((60 * i - 90).toDouble())
                    val x = cx + (radius * cos(ang)).toFloat()
                    val y = cy + (radius * sin(ang)).toFloat()
                    if (i == 0) p.moveTo(x, y) else p.lineTo(x, y)
                }
                p.close()
            }
            MaskShape.STAR -> {
                val outer = minOf(w, h) / 2f
                // Ten points 36 degrees apart alternate between outer and half-size inner radius;
                // even indices are the tips, the first pointing straight up.
                val inner = outer * 0.5f
                val cx = w / 2f
                val cy = h / 2f
                for (i in 0 until 10) {
                    val r = if (i % 2 == 0) outer else inner
                    val ang = Math.toRadians((36 * i - 90).toDouble())
                    val x = cx + (r * cos(ang)).toFloat()
                    val y = cy + (r * sin(ang)).toFloat()
                    if (i == 0) p.moveTo(x, y) else p.lineTo(x, y)
                }
                p.close()
            }
            MaskShape.HEART -> {
                val cx = w * 0.5f
                // Starts at the bottom tip, curves up the left lobe to the top notch at 16%
                // height, then down the right lobe, mirrored about the centre line.
                p.moveTo(cx, h * 0.94f)
                p.cubicTo(0.28f * w, h * 0.78f, 0.02f * w, h * 0.58f, 0.02f * w, h * 0.34f)
                p.cubicTo(0.02f * w, h * 0.12f, 0.20f * w, h * 0.02f, 0.34f * w, h * 0.02f)
                p.cubicTo(0.42f * w, h * 0.02f, 0.48f * w, h * 0.08f, cx, h * 0.16f)
                p.cubicTo(0.52f * w, h * 0.08f, 0.58f * w, h * 0.02f, 0.66f * w, h * 0.02f)
                p.cubicTo(0.80f * w, h * 0.02f, 0.98f * w, h * 0.12f, 0.98f * w, h * 0.34f)
                p.cubicTo(0.98f * w, h * 0.58f, 0.72f * w, h * 0.78f, cx, h * 0.94f)
                p.close()
            }
        }
        return p
    }
}
