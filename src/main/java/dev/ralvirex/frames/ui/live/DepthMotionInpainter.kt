package dev.ralvirex.frames.ui.live

import android.graphics.Bitmap
import kotlin.math.max
import kotlin.math.min

/**
 * Propagation inpainter that fills the holes left by the subject
 * extractor:
 *
 *   1. Work at a fixed maximum dimension (`WORK_MAX_DIM` px on the long edge).
 *   2. Bleed the surrounding colour inward one ring at a time, for a bounded
 *      number of passes.
 *   3. Box blur the result to soften seams.
 *   4. Scale the result back to source dimensions and blend it with the
 *      original by the foreground alpha.
 *
 * Any failure falls back to a plain copy of the original.
 */
object DepthMotionInpainter {

    /** Largest edge of the working bitmap. The final background is upscaled
     * back to source dimensions, so this controls the cost of the fill. */
    private const val WORK_MAX_DIM = 160

    /**
     * Any exception inside yields an immutable ARGB_8888 copy of original rather than propagating.
     */
    fun inpaintBackground(original: Bitmap, foreground: Bitmap): Bitmap =
        runCatching { inpaintInternal(original, foreground) }
            .getOrElse { original.copy(Bitmap.Config.ARGB_8888, false) }

    private fun inpaintInternal(original: Bitmap, foreground: Bitmap): Bitmap {
        val srcW = original.width
        val srcH = original.height
        if (srcW <= 0 || srcH <= 0) return original.copy(Bitmap.Config.ARGB_8888, false)

        // ----- Step 0: build a small working copy of original + alpha mask.
        val longEdge = max(srcW, srcH)
        // The long edge always maps to 160 px. A 1080x1920 source gives a scale of 0.0833 and a
        // 90x160 working size, and sources smaller than 160 are scaled up.
        val scale = WORK_MAX_DIM.toFloat() / longEdge.toFloat()
        // The clamp keeps very thin images valid: 4000x10 would otherwise give a height of 0.
        val workW = (srcW * scale).toInt().coerceAtLeast(1)
        val workH = (srcH * scale).toInt().coerceAtLeast(1)

        val workOrig = Bitmap.createScaledBitmap(original, workW, workH, true)
        val workFg = Bitmap.createScaledBitmap(foreground, workW, workH, true)
        val pixelCount = workW * workH
        val origPx = IntArray(pixelCount).also {
            workOrig.getPixels(it, 0, workW, 0, 0, workW, workH)
        }
        val fgPx = IntArray(pixelCount).also {
            workFg.getPixels(it, 0, workW, 0, 0, workW, workH)
        }
        // createScaledBitmap can return the same instance when the size already matches, so the
        // caller's bitmaps are not recycled here.
        if (workOrig !== original) workOrig.recycle()
        if (workFg !== foreground) workFg.recycle()

        // Mask values: hole where fg alpha >= threshold, source otherwise.
        val known = BooleanArray(pixelCount)
        val red = IntArray(pixelCount)
        val green = IntArray(pixelCount)
        val blue = IntArray(pixelCount)
        var holeCount = 0
        // Alpha bytes of 128 and above count as hole (128/255 ≈ 0.502). Bytes of 127 and below
        // keep the source colour.
        val holeThreshold = 0.5f
        for (i in 0 until pixelCount) {
            val a = ((fgPx[i] ushr 24) and 0xFF) / 255f
            if (a >= holeThreshold) {
                known[i] = false
                holeCount++
            } else {
                known[i] = true
                val c = origPx[i]
                red[i] = (c shr 16) and 0xFF
                green[i] = (c shr 8) and 0xFF
                blue[i] = c and 0xFF
            }
        }
        // With nothing to fill, a copy is returned without the blur or the resize round trip.
        if (holeCount == 0) return original.copy(Bitmap.Config.ARGB_8888, false)

        // ----- Step 1: bleed colour inward until no hole pixels remain or the pass limit is hit.
        bleedFill(known, red, green, blue, workW, workH)

        // ----- Step 2: horizontal and vertical box blur passes to soften any seams.
        boxBlur(red, green, blue, workW, workH, radius = 2)

        val filledPixels = IntArray(pixelCount) { i ->
            (0xFF shl 24) or (red[i] shl 16) or (green[i] shl 8) or blue[i]
        }

        // ----- Step 3: scale the filled colour back to source dimensions and
        // composite it with the original wherever the foreground has alpha,
        // so pixels outside the subject are kept verbatim.
        val filledSmall = Bitmap.createBitmap(workW, workH, Bitmap.Config.ARGB_8888)
        filledSmall.setPixels(filledPixels, 0, workW, 0, 0, workW, workH)
        // The filtered upscale spreads fill colour slightly past the subject edge. The blend below
        // discards it where foreground alpha is zero.
        val resized = Bitmap.createScaledBitmap(filledSmall, srcW, srcH, true)
        filledSmall.recycle()

        val srcOrigPx = IntArray(srcW * srcH).also {
            original.getPixels(it, 0, srcW, 0, 0, srcW, srcH)
        }
        val srcResizedPx = IntArray(srcW * srcH).also {
            resized.getPixels(it, 0, srcW, 0, 0, srcW, srcH)
        }
        resized.recycle()
        // foreground must be at least srcW x srcH here. Otherwise getPixels throws and
        // inpaintBackground returns the fallback copy.
        val srcFgPx = IntArray(srcW * srcH).also {
            foreground.getPixels(it, 0, srcW, 0, 0, srcW, srcH)
        }

        val outPx = IntArray(srcW * srcH)
        for (i in outPx.indices) {
            val a = ((srcFgPx[i] ushr 24) and 0xFF) / 255f
            // Only alpha byte 0 passes, since 1/255 ≈ 0.0039 already exceeds 0.003. Output alpha
            // is forced opaque either way.
            if (a <= 0.003f) {
                // Pure wallpaper pixel — no hole. Keep.
                outPx[i] = (0xFF shl 24) or (srcOrigPx[i] and 0x00FFFFFF)
                continue
            }
            // Linear blend between ORIGINAL pixel and FILLED pixel based on alpha.
            // (Foreground alpha already encodes how strongly the subject is drawn,
            // so a fully-opaque subject pixel reads as fully filled.)
            val origR = (srcOrigPx[i] shr 16) and 0xFF
            val origG = (srcOrigPx[i] shr 8) and 0xFF
            val origB = srcOrigPx[i] and 0xFF
            val filR = (srcResizedPx[i] shr 16) and 0xFF
            val filG = (srcResizedPx[i] shr 8) and 0xFF
            val filB = srcResizedPx[i] and 0xFF
            // At alpha 0.5, an original of 200 and a filled value of 100 give 150.
            val r = lerp(origR, filR, a)
            val g = lerp(origG, filG, a)
            val b = lerp(origB, filB, a)
            outPx[i] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
        }

        val out = Bitmap.createBitmap(srcW, srcH, Bitmap.Config.ARGB_8888)
        out.setPixels(outPx, 0, srcW, 0, 0, srcW, srcH)
        return out
    }

    /**
     * toInt truncates toward zero, and the clamp keeps the result a valid channel byte.
     */
    private fun lerp(from: Int, to: Int, t: Float): Int =
        (from + (to - from) * t).toInt().coerceIn(0, 255)

    /**
     * Inward bleed: each unknown pixel takes the average of known 4-neighbours.
     * Loops until everything is filled, no pixel changes, or
     * `MAX_BLEED_PASSES` passes have run.
     */
    private fun bleedFill(
        known: BooleanArray,
        red: IntArray,
        green: IntArray,
        blue: IntArray,
        width: Int,
        height: Int,
    ) {
        var unknown = known.count { !it }
        var pass = 0
        val maxPasses = MAX_BLEED_PASSES
        // A hole pixel more than 256 steps from every known pixel stays unknown and ends up grey.
        // A 160x160 working image can need up to 318 passes.
        while (unknown > 0 && pass < maxPasses) {
            pass++
            val updates = ArrayList<Int>()
            for (y in 0 until height) {
                val row = y * width
                for (x in 0 until width) {
                    val idx = row + x
                    if (known[idx]) continue
                    var sumR = 0; var sumG = 0; var sumB = 0; var count = 0
                    if (x > 0 && known[idx - 1]) {
                        sumR += red[idx - 1]; sumG += green[idx - 1]; sumB += blue[idx - 1]; count++
                    }
                    if (x < width - 1 && known[idx + 1]) {
                        sumR += red[idx + 1]; sumG += green[idx + 1]; sumB += blue[idx + 1]; count++
                    }
                    if (y > 0 && known[idx - width]) {
                        sumR += red[idx - width]; sumG += green[idx - width]; sumB += blue[idx - width]; count++
                    }
                    if (y < height - 1 && known[idx + width]) {
                        sumR += red[idx + width]; sumG += green[idx + width]; sumB += blue[idx + width]; count++
                    }
                    if (count > 0) {
                        // Integer division truncates: neighbours of 10 and 13 give 11.
                        red[idx] = sumR / count
                        green[idx] = sumG / count
                        blue[idx] = sumB / count
                        updates.add(idx)
                    }
                }
            }
            // While any known pixel remains, some hole pixel borders it. An empty pass therefore
            // means the whole working image was hole, and all of it turns grey below.
            if (updates.isEmpty()) break
            updates.forEach { known[it] = true }
            unknown -= updates.size
        }
        // Any pixels still unknown: leave them as a neutral mid-grey so they
        // don't produce colour artefacts.
        for (i in known.indices) {
            if (!known[i]) {
                red[i] = 0x80
                green[i] = 0x80
                blue[i] = 0x80
            }
        }
    }

    private const val MAX_BLEED_PASSES = 256

    private fun boxBlur(
        red: IntArray,
        green: IntArray,
        blue: IntArray,
        width: Int,
        height: Int,
        radius: Int,
    ) {
        if (radius < 1) return
        val packedRgb = IntArray(width * height)
        // Horizontal pass.
        for (y in 0 until height) {
            val row = y * width
            for (x in 0 until width) {
                var sr = 0; var sg = 0; var sb = 0; var n = 0
                // Windows are clipped at the edges, so with radius 2 an interior pixel averages 5
                // values and a pixel on the edge averages 3.
                val xStart = max(0, x - radius)
                val xEnd = min(width - 1, x + radius)
                for (xx in xStart..xEnd) {
                    // Channels hold 0..255, so packing them into one Int is lossless. packedRgb
                    // holds the horizontally blurred colour packed as RGB.
                    val pixel = (red[row + xx] shl 16) or (green[row + xx] shl 8) or blue[row + xx]
                    sr += (pixel shr 16) and 0xFF
                    sg += (pixel shr 8) and 0xFF
                    sb += pixel and 0xFF
                    n++
                }
                packedRgb[row + x] = ((sr / n) shl 16) or ((sg / n) shl 8) or (sb / n)
            }
        }
        // Vertical pass. Reuses red/green/blue arrays as the destination.
        for (x in 0 until width) {
            for (y in 0 until height) {
                var sr = 0; var sg = 0; var sb = 0; var n = 0
                val yStart = max(0, y - radius)
                val yEnd = min(height - 1, y + radius)
                for (yy in yStart..yEnd) {
                    val pixel = packedRgb[yy * width + x]
                    sr += (pixel shr 16) and 0xFF
                    sg += (pixel shr 8) and 0xFF
                    sb += pixel and 0xFF
                    n++
                }
                val idx = y * width + x
                red[idx] = sr / n
                green[idx] = sg / n
                blue[idx] = sb / n
            }
        }
    }
}
