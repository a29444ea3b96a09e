package dev.ralvirex.frames.ui.diy

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.annotation.ColorInt
import androidx.core.graphics.createBitmap
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/** Builds a standalone "outlined cutout" bitmap: a filled silhouette ring of [color] traced
 *  around the alpha mask's contour, with the original bitmap drawn crisp on top.
 *
 *  Output is padded by `max(1, thickness)` on every side, i.e.
 *  `width + 2*pad` x `height + 2*pad`. */
object OutlineUtils {

    fun createOutlined(
        source: Bitmap,
        thickness: Int,
        @ColorInt color: Int
    ): Bitmap {
        // The pad is at least 1, so the output is always 2 pixels larger per axis, even at
        // thickness 0. For example, a 100x50 source at thickness 4 gives 108x58.
        val sidePad = max(1, thickness)
        val topPad = sidePad
        val outWidth = source.width + sidePad * 2
        val outHeight = source.height + topPad * 2
        val result = createBitmap(outWidth, outHeight)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            this.color = color
        }

        // Sources larger than MAX_WORK_SIDE get downscaled for the ring math (24 offset stamps);
        // thickness is scaled proportionally and the ring is then upscaled to the original size.
        val workScale = MAX_WORK_SIDE / maxOf(source.width, source.height).toFloat()
        // This branch runs only when the longest side exceeds 768. For example, a 1536-wide source
        // gives workScale 0.5, so thickness 10 becomes workThickness 5 and pad 6.
        if (workScale < 1f) {
            val workW = max(1, (source.width * workScale).toInt())
            val workH = max(1, (source.height * workScale).toInt())
            val workThickness = max(1f, thickness * workScale)
            // The extra pixel beyond the stamp radius keeps the offset stamps from clipping at the
            // ring bitmap's edges.
            val pad = workThickness.toInt() + 1
            val small = Bitmap.createScaledBitmap(source, workW, workH, true)
            val smallMask = small.extractAlpha()
            small.recycle()
            val ring = createBitmap(workW + pad * 2, workH + pad * 2)
            val ringCanvas = Canvas(ring)
            stampRing(ringCanvas, smallMask, paint, pad.toFloat(), pad.toFloat(), workThickness, 16)
            stampRing(ringCanvas, smallMask, paint, pad.toFloat(), pad.toFloat(), workThickness * 0.55f, 8)
            smallMask.recycle()
            // Where the original image's top-left lands in ring coordinates, then scaled back up.
            val scaleUp = 1f / workScale
            // With sidePad 10, pad 6 and scaleUp 2, left is -2, so the upscaled ring can start
            // outside the output.
            val left = sidePad - pad * scaleUp
            val top = topPad - pad * scaleUp
            canvas.drawBitmap(
                ring,
                null,
                RectF(
                    left,
                    top,
                    left + (workW + pad * 2) * scaleUp,
                    top + (workH + pad * 2) * scaleUp
                ),
                paint
            )
            ring.recycle()
        } else {
            val mask = source.extractAlpha()
            stampRing(
                canvas = canvas,
                mask = mask,
                paint = paint,
                left = sidePad.toFloat(),
                top = topPad.toFloat(),
                radius = thickness.toFloat(),
                stamps = 16
            )
            // A second, inner-radius ring fills the gaps between the 16 exterior stamps.
            stampRing(
                canvas = canvas,
                mask = mask,
                paint = paint,
                left = sidePad.toFloat(),
                top = topPad.toFloat(),
                radius = thickness * 0.55f,
                stamps = 8
            )
            mask.recycle()
        }

        // The source is drawn last and without the tint paint, so the ring only shows outside its
        // silhouette.
        canvas.drawBitmap(source, sidePad.toFloat(), topPad.toFloat(), null)
        return result
    }

    private const val MAX_WORK_SIDE = 768f

    private fun stampRing(
        canvas: Canvas,
        mask: Bitmap,
        paint: Paint,
        left: Float,
        top: Float,
        radius: Float,
        stamps: Int
    ) {
        for (i in 0 until stamps) {
            // The stamps are evenly spaced around a full turn, for example 22.5 degrees apart for
            // 16 stamps.
            val angle = i * (Math.PI * 2.0) / stamps
            val dx = (cos(angle) * radius).toFloat()
            val dy = (sin(angle) * radius).toFloat()
            // The mask is alpha-only, so drawing it fills its shape with the paint's color.
            canvas.drawBitmap(mask, left + dx, top + dy, paint)
        }
    }
}
