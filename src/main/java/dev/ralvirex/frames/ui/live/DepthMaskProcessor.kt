/*
 * Turns a low-resolution float subject mask into a full-resolution ARGB bitmap that keeps the
 * frame's colours and carries the refined matte in its alpha channel. refine picks a working pixel
 * budget from free heap and device RAM, and refineAt then scales the frame and the mask to that
 * working size. It can grow a skyline foreground, runs a colour-guided filter to get per-pixel
 * linear coefficients, and applies those coefficients to full-resolution colours in
 * composeFullResolution. A matte that covers almost the whole frame can be swapped for a fully
 * transparent copy. After an OutOfMemoryError the work is retried once with a quarter of the
 * budget.
 */
package dev.ralvirex.frames.ui.live

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale
import dev.ralvirex.frames.utils.ReleaseSafeLog
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * The context is used only during construction, to pick workMaxPixels; no reference to it is kept.
 */
class DepthMaskProcessor(context: Context) {

    /**
     * Read on every refineAt call, so a change takes effect on the next refine; when true,
     * applySkylineFallback may raise mask values before filtering.
     */
    var skylineFallback: Boolean = true

    /**
     * Result of refine. coverage is the fraction of working-size pixels whose final alpha is at
     * least 0.5. skyline tells whether the skyline pass changed the mask. A suppressed whole-frame
     * mask comes back with coverage 0 and skyline false.
     */
    class Refined(val bitmap: Bitmap, val coverage: Float, val skyline: Boolean = false) {
        /**
         * The range is inclusive: 0.002..0.90. A suppressed mask (coverage 0) and a matte filling
         * more than 90% of the frame both read as having no subject.
         */
        val hasDepthSubject: Boolean
            get() = coverage in MIN_SUBJECT_COVERAGE..MAX_SUBJECT_COVERAGE
    }

    /**
     * When true, a matte that has at least 90% of working pixels at or above 0.5, and at least 75%
     * in each of its four edge bands, is replaced by a fully transparent copy of the frame.
     */
    var rejectFullFrameMask: Boolean = true

    /**
     * Fixed at construction: devices with less than 3 GiB of total RAM are capped at 288,000
     * working pixels, others at 400,000. heapAwareWorkPixels never returns more than this.
     */
    private val workMaxPixels: Int =
        if (detectLowEnd(context)) WORK_MAX_PIXELS_LOW_END else WORK_MAX_PIXELS

    /**
     * Returns only the bitmap from refine, so it can throw MaskOutOfMemoryException the same way.
     */
    fun process(
        rawMask: FloatArray,
        maskWidth: Int,
        maskHeight: Int,
        originalFrame: Bitmap,
        outputWidth: Int,
        outputHeight: Int
    ): Bitmap =
        refine(
            rawMask, maskWidth, maskHeight, originalFrame,
            outputWidth, outputHeight
        ).bitmap

    /**
     * Runs the whole pipeline at one working pixel budget. The caller keeps ownership of
     * originalFrame, because only bitmaps scaled inside this method are recycled. The returned
     * bitmap is always newly created.
     */
    private fun refineAt(
        workPixels: Int,
        rawMask: FloatArray, maskWidth: Int, maskHeight: Int,
        originalFrame: Bitmap,
        outputWidth: Int, outputHeight: Int
    ): Refined {
        // The frame is brought to output size first, so that the full-resolution pass and
        // transparentCopy read exactly outputWidth x outputHeight pixels.
        val frame = if (originalFrame.width != outputWidth || originalFrame.height != outputHeight) {
            originalFrame.scale(outputWidth, outputHeight, true)
        } else originalFrame

        try {
            val area = outputWidth.toFloat() * outputHeight.toFloat()
            // A uniform scale that makes workWidth*workHeight close to workPixels and never
            // upscales. Example: a 1080x2400 output with 400,000 pixels gives sqrt(400000/2592000)
            // ≈ 0.393, which is about 424x943.
            val scale = sqrt((workPixels / area).toDouble()).toFloat().coerceAtMost(1f)
            val workWidth = (outputWidth * scale).roundToInt().coerceAtLeast(1)
            val workHeight = (outputHeight * scale).roundToInt().coerceAtLeast(1)
            // The radius grows with the shorter working side. At 424x943, 0.00833*424 ≈ 3.5 rounds
            // to 4; very small images still get a radius of at least 2.
            val radius = (GUIDED_RADIUS_FRACTION * min(workWidth, workHeight))
                .roundToInt().coerceAtLeast(GUIDED_RADIUS_MIN)

            // The guide reuses frame when the sizes already match. It is recycled right after its
            // pixels are read, and only when it is a separate copy, so frame stays valid for
            // composition.
            val guide = if (workWidth == outputWidth && workHeight == outputHeight) frame
            else frame.scale(workWidth, workHeight, true)
            val guidePixels = IntArray(workWidth * workHeight)
            guide.getPixels(guidePixels, 0, workWidth, 0, 0, workWidth, workHeight)
            if (guide !== frame) guide.recycle()

            // The clamped, resampled mask is the filter input p. The same array is later
            // overwritten with the final working alpha by applyCoefficients.
            val rawAlpha = bilinearResize(rawMask, maskWidth, maskHeight, workWidth, workHeight)
            for (i in rawAlpha.indices) rawAlpha[i] = rawAlpha[i].coerceIn(0f, 1f)

            // applySkylineFallback runs only when the flag is on, and it changes rawAlpha in place
            // before the guided filter sees it.
            val skylineApplied = skylineFallback &&
                applySkylineFallback(rawAlpha, guidePixels, workWidth, workHeight)
            if (skylineApplied) {
                ReleaseSafeLog.e(TAG, "Skyline foreground used at ${outputWidth}x$outputHeight")
            }

            // The coefficients stay at working resolution. They are used twice: here, for the
            // working-size alpha that drives coverage and rejection, and later, upsampled, for the
            // output bitmap.
            val coeff = colorGuidedFilter(
                guidePixels, rawAlpha, workWidth, workHeight, radius, GUIDED_EPS
            )
            val alpha = applyCoefficients(
                guidePixels, coeff, workWidth * workHeight, rawAlpha
            )

            // Coverage is measured after the smoothstep remap, so it counts pixels whose final
            // matte value is at least 0.5.
            val coverage = alpha.count { it >= FULL_FRAME_ALPHA_THRESHOLD }
                .toFloat() / alpha.size
            ReleaseSafeLog.e(TAG, "Matte ${outputWidth}x$outputHeight " +
                "coverage=$coverage skyline=$skylineApplied")

            // The check runs before composeFullResolution, so a rejected mask never pays for the
            // full-resolution pass.
            if (rejectFullFrameMask &&
                looksLikeFullFrameFalsePositive(alpha, workWidth, workHeight)
            ) {
                ReleaseSafeLog.e(
                    TAG,
                    "Whole-frame mask suppressed at ${outputWidth}x$outputHeight"
                )
                // Coverage is reported as 0 so that hasDepthSubject is false for the caller.
                return Refined(
                    transparentCopy(frame, outputWidth, outputHeight),
                    coverage = 0f,
                    skyline = false
                )
            }

            val result = composeFullResolution(
                frame, coeff, workWidth, workHeight, outputWidth, outputHeight
            )
            return Refined(result, coverage, skylineApplied)
        } finally {
            // Runs on success, on early return and on OutOfMemoryError alike. It recycles only the
            // frame scaled in this call, so a retry in refine starts again from the untouched
            // originalFrame.
            if (frame !== originalFrame) frame.recycle()
        }
    }

    /**
     * Public entry point. The first OutOfMemoryError triggers one retry at a quarter of the
     * budget; a second one becomes MaskOutOfMemoryException. All other exceptions propagate
     * unchanged.
     */
    fun refine(
        rawMask: FloatArray,
        maskWidth: Int,
        maskHeight: Int,
        originalFrame: Bitmap,
        outputWidth: Int,
        outputHeight: Int
    ): Refined {
        val pixels = heapAwareWorkPixels(outputWidth, outputHeight)
        try {
            return refineAt(
                pixels, rawMask, maskWidth, maskHeight, originalFrame,
                outputWidth, outputHeight
            )
        } catch (e: OutOfMemoryError) {
            // Example: 400,000 drops to 100,000, while 200,000 would give 50,000 and is raised to
            // the 60,000 floor.
            val retryPixels = (pixels / 4).coerceAtLeast(WORK_MIN_PIXELS)
            Log.println(
                Log.WARN,
                TAG,
                "OOM refining at $pixels px, retrying at $retryPixels px"
            )
            try {
                return refineAt(
                    retryPixels, rawMask, maskWidth, maskHeight, originalFrame,
                    outputWidth, outputHeight
                )
            } catch (e2: OutOfMemoryError) {
                throw MaskOutOfMemoryException(e2)
            }
        }
    }

    /**
     * Estimates heap still obtainable as max heap minus used. It takes half of that, subtracts 8
     * bytes per output pixel, and divides by 88 bytes per working pixel, clamping to [60,000,
     * workMaxPixels]. Example: 200,000,000 bytes available with a 1080x2400 output gives
     * (100,000,000 − 20,736,000) / 88 ≈ 900,727, which is capped at 400,000.
     */
    private fun heapAwareWorkPixels(outputWidth: Int, outputHeight: Int): Int {
        val runtime = Runtime.getRuntime()
        val used = runtime.totalMemory() - runtime.freeMemory()
        val available = runtime.maxMemory() - used
        val reserved = outputWidth.toLong() * outputHeight.toLong() * 8L
        val byWorkBuffers = (available / 2L - reserved) / WORK_BYTES_PER_PIXEL
        val afterOutput = byWorkBuffers.coerceAtLeast(WORK_MIN_PIXELS.toLong())
        return afterOutput.coerceAtMost(workMaxPixels.toLong()).toInt()
    }

    /**
     * Keeps every pixel's RGB and forces its alpha byte to zero. width and height must match the
     * source, which refineAt ensures by passing the output-sized frame.
     */
    private fun transparentCopy(source: Bitmap, width: Int, height: Int): Bitmap {
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) pixels[i] = pixels[i] and 0x00FFFFFF
        val result = createBitmap(width, height)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /**
     * Thrown only by refine after the retry also runs out of memory; the cause is the second
     * error.
     */
    class MaskOutOfMemoryException(cause: Throwable) :
        RuntimeException("Not enough memory to refine the subject mask", cause)

    /**
     * Compares total device RAM reported by ActivityManager against LOW_END_RAM_BYTES.
     */
    private fun detectLowEnd(context: Context): Boolean {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem < LOW_END_RAM_BYTES
    }

    /**
     * Pixel-centre aligned bilinear resample. Target x maps to source (x+0.5)*scale−0.5, clamped
     * to the valid range, so the borders repeat. Example, 256 to 512: target x=1 maps to 0.25 and
     * blends columns 0 and 1 at 0.75/0.25. Equal sizes return a copy, so callers may write to the
     * result.
     */
    private fun bilinearResize(
        source: FloatArray, sourceWidth: Int, sourceHeight: Int,
        targetWidth: Int, targetHeight: Int
    ): FloatArray {
        if (sourceWidth == targetWidth && sourceHeight == targetHeight) return source.copyOf()
        val xScale = sourceWidth.toFloat() / targetWidth
        val yScale = sourceHeight.toFloat() / targetHeight
        val result = FloatArray(targetWidth * targetHeight)
        val lastSourceCol = sourceWidth - 1
        val lastSourceRow = sourceHeight - 1
        for (y in 0 until targetHeight) {
            val fy = (((y + 0.5f) * yScale) - 0.5f).coerceIn(0f, lastSourceRow.toFloat())
            val y0 = fy.toInt()
            val y1 = min(y0 + 1, lastSourceRow)
            val dy = fy - y0
            for (x in 0 until targetWidth) {
                val fx = (((x + 0.5f) * xScale) - 0.5f).coerceIn(0f, lastSourceCol.toFloat())
                val x0 = fx.toInt()
                val x1 = min(x0 + 1, lastSourceCol)
                val dx = fx - x0
                val i00 = source[y0 * sourceWidth + x0] * (1 - dx) * (1 - dy)
                val i10 = source[y0 * sourceWidth + x1] * dx * (1 - dy)
                val i01 = source[y1 * sourceWidth + x0] * (1 - dx) * dy
                val i11 = source[y1 * sourceWidth + x1] * dx * dy
                result[y * targetWidth + x] = i00 + i10 + i01 + i11
            }
        }
        return result
    }

    // Grows a background region from the top row through similar colours, then marks
    // everything reachable from the bottom row outside that region as foreground.
    private fun applySkylineFallback(
        alpha: FloatArray,
        guide: IntArray,
        width: Int,
        height: Int
    ): Boolean {
        // A grid under 3x3 is left unchanged. The method returns true only when it has written
        // foreground pixels.
        if (width < 3 || height < 3) return false
        val size = width * height
        // Here sky means pixels the mask already holds above 0.5. Both floods treat them as walls,
        // so neither flood passes through or claims them.
        val sky = BooleanArray(size) { alpha[it] > FULL_FRAME_ALPHA_THRESHOLD }
        // The pass only runs if at least one side border column already has 5% of its rows masked,
        // with a minimum of 2; at height 943 that is 47 rows.
        val minEdgeRun = max(2, (height * SKYLINE_EDGE_COLUMN_MIN).toInt())
        var leftRun = 0
        var rightRun = 0
        for (y in 0 until height) {
            if (sky[y * width]) leftRun++
            if (sky[y * width + width - 1]) rightRun++
        }
        if (leftRun < minEdgeRun && rightRun < minEdgeRun) return false

        val queue = IntArray(size)
        val background = BooleanArray(size)
        var tail = 0
        // Every unmasked pixel in the top row seeds the background region.
        for (x in 0 until width) {
            if (!sky[x]) {
                background[x] = true
                queue[tail++] = x
            }
        }
        var head = 0
        while (head < tail) {
            val p = queue[head++]
            val px = p % width
            val py = p / width
            if (px > 0) {
                val n = p - 1
                // A neighbour joins only if it is unmasked and its squared RGB distance from the
                // pixel it is reached from is at most 144, for example 12 in one channel or 6 in
                // all three. Because each comparison is against the neighbour rather than the
                // seed, gradual gradients can carry the region far.
                if (!background[n] && !sky[n] && colorStepSq(guide[p], guide[n]) <= SKYLINE_SKY_COLOR_STEP_SQ) {
                    background[n] = true; queue[tail++] = n
                }
            }
            if (px < width - 1) {
                val n = p + 1
                if (!background[n] && !sky[n] && colorStepSq(guide[p], guide[n]) <= SKYLINE_SKY_COLOR_STEP_SQ) {
                    background[n] = true; queue[tail++] = n
                }
            }
            if (py > 0) {
                val n = p - width
                if (!background[n] && !sky[n] && colorStepSq(guide[p], guide[n]) <= SKYLINE_SKY_COLOR_STEP_SQ) {
                    background[n] = true; queue[tail++] = n
                }
            }
            if (py < height - 1) {
                val n = p + width
                if (!background[n] && !sky[n] && colorStepSq(guide[p], guide[n]) <= SKYLINE_SKY_COLOR_STEP_SQ) {
                    background[n] = true; queue[tail++] = n
                }
            }
        }

        // Each background pixel is enqueued exactly once, so tail counts the region. With fewer
        // than 10% of pixels, for example 39,984 of 424x943, the mask is left unchanged.
        if (tail < size * SKYLINE_MIN_SKY) return false

        // The second flood starts at every non-background pixel in the bottom row. Everything it
        // reaches outside the background, including already masked pixels, becomes foreground.
        val foreground = BooleanArray(size)
        tail = 0
        val bottom = (height - 1) * width
        for (x in 0 until width) {
            val index = bottom + x
            if (!background[index]) { foreground[index] = true; queue[tail++] = index }
        }
        // Zero when the whole bottom row was reached by the sky flood, leaving nothing to grow.
        if (tail == 0) return false
        head = 0
        while (head < tail) {
            val p = queue[head++]
            val px = p % width
            val py = p / width
            if (px > 0) {
                val n = p - 1
                if (!foreground[n] && !background[n]) { foreground[n] = true; queue[tail++] = n }
            }
            if (px < width - 1) {
                val n = p + 1
                if (!foreground[n] && !background[n]) { foreground[n] = true; queue[tail++] = n }
            }
            if (py > 0) {
                val n = p - width
                if (!foreground[n] && !background[n]) { foreground[n] = true; queue[tail++] = n }
            }
            if (py < height - 1) {
                val n = p + width
                if (!foreground[n] && !background[n]) { foreground[n] = true; queue[tail++] = n }
            }
        }

        // The union of the new foreground and the existing mask must fill between 5% and 90% of
        // the grid. Because alpha is only written after this check, a rejection leaves the mask
        // exactly as it was.
        val coverage = size.let { area ->
            var kept = 0
            for (i in 0 until area) {
                if (foreground[i] || alpha[i] > FULL_FRAME_ALPHA_THRESHOLD) kept++
            }
            kept.toFloat() / area
        }
        if (coverage < SKYLINE_MIN_COVERAGE || coverage > SKYLINE_MAX_COVERAGE) return false

        // Only raises values to 1; pixels outside the foreground keep their original mask value.
        for (i in 0 until size) {
            if (foreground[i]) alpha[i] = 1f
        }
        return true
    }

    /**
     * Squared Euclidean distance between the RGB bytes, ignoring alpha. The maximum, 3*255², fits
     * easily in an Int.
     */
    private fun colorStepSq(a: Int, b: Int): Int {
        val dr = ((a shr 16) and 0xFF) - ((b shr 16) and 0xFF)
        val dg = ((a shr 8) and 0xFF) - ((b shr 8) and 0xFF)
        val db = (a and 0xFF) - (b and 0xFF)
        return dr * dr + dg * dg + db * db
    }

    /**
     * Separable mean filter whose window shrinks at the borders: each result averages only
     * in-bounds pixels within radius, so the divisor counts just those. Example: width 10, radius
     * 4, x=0 averages columns 0..4 and divides by 5. Prefix sums keep the cost independent of the
     * radius; the horizontal pass goes into scratch, the vertical pass into output, and output is
     * returned.
     */
    private fun boxFilter(
        input: FloatArray,
        width: Int,
        height: Int,
        radius: Int,
        output: FloatArray,
        scratch: FloatArray
    ): FloatArray {
        val horizontal = scratch
        val sums = FloatArray(width + 1)
        for (y in 0 until height) {
            val row = y * width
            sums[0] = 0f
            for (x in 0 until width) sums[x + 1] = sums[x] + input[row + x]
            for (x in 0 until width) {
                val left = max(0, x - radius)
                val right = min(width - 1, x + radius)
                horizontal[row + x] = (sums[right + 1] - sums[left]) / (right - left + 1)
            }
        }
        val columnSums = FloatArray(height + 1)
        for (x in 0 until width) {
            columnSums[0] = 0f
            for (y in 0 until height) columnSums[y + 1] = columnSums[y] + horizontal[y * width + x]
            for (y in 0 until height) {
                val top = max(0, y - radius)
                val bottom = min(height - 1, y + radius)
                output[y * width + x] = (columnSums[bottom + 1] - columnSums[top]) / (bottom - top + 1)
            }
        }
        return output
    }

    // Colour-guided filter: solves a 3x3 system per pixel for the linear coefficients
    // (a0, a1, a2, b) and returns them box-averaged.
    private fun colorGuidedFilter(
        guide: IntArray,
        p: FloatArray,
        width: Int,
        height: Int,
        radius: Int,
        eps: Float
    ): Array<FloatArray> {
        val size = width * height
        val i0 = FloatArray(size)
        val i1 = FloatArray(size)
        val i2 = FloatArray(size)
        // Guide channels are normalised to 0..1 so that eps and the mask values share one scale.
        for (i in 0 until size) {
            val c = guide[i]
            i0[i] = ((c shr 16) and 0xFF) / 255f
            i1[i] = ((c shr 8) and 0xFF) / 255f
            i2[i] = (c and 0xFF) / 255f
        }
        // product is overwritten on every boxOfProduct call. This works because box writes each
        // result into a fresh array before the next product is formed.
        val scratch = FloatArray(size)
        val product = FloatArray(size)
        fun box(input: FloatArray) = boxFilter(input, width, height, radius, FloatArray(size), scratch)
        fun boxOfProduct(a: FloatArray, b: FloatArray): FloatArray {
            for (i in 0 until size) product[i] = a[i] * b[i]
            return box(product)
        }
        val meanI0 = box(i0)
        val meanI1 = box(i1)
        val meanI2 = box(i2)
        val meanP = box(p)
        val corrI00 = boxOfProduct(i0, i0)
        val corrI01 = boxOfProduct(i0, i1)
        val corrI02 = boxOfProduct(i0, i2)
        val corrI11 = boxOfProduct(i1, i1)
        val corrI12 = boxOfProduct(i1, i2)
        val corrI22 = boxOfProduct(i2, i2)
        val corrI0P = boxOfProduct(i0, p)
        val corrI1P = boxOfProduct(i1, p)
        val corrI2P = boxOfProduct(i2, p)
        for (i in 0 until size) {
            val mi0 = meanI0[i]; val mi1 = meanI1[i]; val mi2 = meanI2[i]; val mp = meanP[i]
            // Window covariance matrix of the three colour channels, with eps added on the
            // diagonal. c0..c2 are the covariances of each channel with the mask p.
            val v00 = corrI00[i] - mi0 * mi0 + eps
            val v01 = corrI01[i] - mi0 * mi1
            val v02 = corrI02[i] - mi0 * mi2
            val v11 = corrI11[i] - mi1 * mi1 + eps
            val v12 = corrI12[i] - mi1 * mi2
            val v22 = corrI22[i] - mi2 * mi2 + eps
            val c0 = corrI0P[i] - mi0 * mp
            val c1 = corrI1P[i] - mi1 * mp
            val c2 = corrI2P[i] - mi2 * mp
            // Cofactors of the symmetric 3x3 matrix. Since it is symmetric, the coefficients a =
            // adj(V)·c / det reuse cA01, cA02 and cA12 for the mirrored entries.
            val cA00 = v11 * v22 - v12 * v12
            val cA01 = v12 * v02 - v01 * v22
            val cA02 = v01 * v12 - v11 * v02
            val cA11 = v22 * v00 - v02 * v02
            val cA12 = v02 * v01 - v12 * v00
            val cA22 = v11 * v00 - v01 * v01
            val det = v00 * cA00 + v01 * cA01 + v02 * cA02
            // When the determinant is at or below 1e-12, the pixel gets a=0 and b=mean p, so its
            // output is just the local mean of the mask.
            if (det > 1e-12f) {
                val a0 = (cA00 * c0 + cA01 * c1 + cA02 * c2) / det
                val a1 = (cA01 * c0 + cA11 * c1 + cA12 * c2) / det
                val a2 = (cA02 * c0 + cA12 * c1 + cA22 * c2) / det
                // Coefficients are written back into the correlation arrays to avoid new
                // allocations: corrI00..corrI02 hold a0..a2 and corrI11 holds b. Each index reads
                // all its inputs before overwriting them.
                corrI00[i] = a0; corrI01[i] = a1; corrI02[i] = a2; corrI11[i] = mp - a0 * mi0 - a1 * mi1 - a2 * mi2
            } else {
                corrI00[i] = 0f; corrI01[i] = 0f; corrI02[i] = 0f; corrI11[i] = mp
            }
        }
        // A second box pass averages the coefficients over each window, writing into the mean
        // arrays, which are no longer needed. The order a0, a1, a2, b is the order that
        // applyCoefficients and composeFullResolution expect.
        return arrayOf(
            boxFilter(corrI00, width, height, radius, meanI0, scratch),
            boxFilter(corrI01, width, height, radius, meanI1, scratch),
            boxFilter(corrI02, width, height, radius, meanI2, scratch),
            boxFilter(corrI11, width, height, radius, meanP, scratch)
        )
    }

    /**
     * Computes q = a·colour + b per working pixel and passes it through the smoothstep. out can be
     * the filter's own input array, because the coefficients are already final.
     */
    private fun applyCoefficients(
        guide: IntArray,
        coeff: Array<FloatArray>,
        size: Int,
        out: FloatArray
    ): FloatArray {
        val a0 = coeff[0]
        val a1 = coeff[1]
        val a2 = coeff[2]
        val b = coeff[3]
        for (i in 0 until size) {
            val c = guide[i]
            val q = ((((c shr 16) and 0xFF) / 255f) * a0[i] +
                ((((c shr 8) and 0xFF) / 255f) * a1[i]) +
                (((c and 0xFF) / 255f) * a2[i]) + b[i])
            out[i] = remap(q)
        }
        return out
    }

    /**
     * Upsamples the four coefficient planes bilinearly, using the same pixel-centre mapping as
     * bilinearResize, and applies them to the full-resolution colours, so matte edges follow the
     * output image rather than the coarse working grid. The result keeps the frame's RGB with new
     * alpha; frame must be exactly outWidth x outHeight.
     */
    private fun composeFullResolution(
        frame: Bitmap,
        coeff: Array<FloatArray>,
        workWidth: Int,
        workHeight: Int,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val a0 = coeff[0]; val a1 = coeff[1]; val a2 = coeff[2]; val b = coeff[3]
        // Column indices and weights are the same for every row, so they are computed once.
        val x0Arr = IntArray(outWidth)
        val x1Arr = IntArray(outWidth)
        val dxArr = FloatArray(outWidth)
        val xScale = workWidth.toFloat() / outWidth
        for (x in 0 until outWidth) {
            val sx = (((x + 0.5f) * xScale) - 0.5f).coerceIn(0f, (workWidth - 1).toFloat())
            val lx = sx.toInt()
            x0Arr[x] = lx
            x1Arr[x] = min(lx + 1, workWidth - 1)
            dxArr[x] = sx - lx
        }
        val framePixels = IntArray(outWidth * outHeight)
        frame.getPixels(framePixels, 0, outWidth, 0, 0, outWidth, outHeight)
        val yScale = workHeight.toFloat() / outHeight
        for (y in 0 until outHeight) {
            val sy = (((y + 0.5f) * yScale) - 0.5f).coerceIn(0f, (workHeight - 1).toFloat())
            val ly = sy.toInt()
            val y0 = ly * workWidth
            val y1 = min(ly + 1, workHeight - 1) * workWidth
            val dy = sy - ly
            val row = y * outWidth
            for (x in 0 until outWidth) {
                val x0 = x0Arr[x]; val x1 = x1Arr[x]; val dx = dxArr[x]
                val i00 = y0 + x0; val i10 = y0 + x1; val i01 = y1 + x0; val i11 = y1 + x1
                val w00 = (1 - dx) * (1 - dy); val w10 = dx * (1 - dy)
                val w01 = (1 - dx) * dy; val w11 = dx * dy
                val fi = row + x
                val c = framePixels[fi]
                val q = (a0[i00] * w00 + a0[i10] * w10 + a0[i01] * w01 + a0[i11] * w11) * (((c shr 16) and 0xFF) / 255f) +
                    (a1[i00] * w00 + a1[i10] * w10 + a1[i01] * w01 + a1[i11] * w11) * (((c shr 8) and 0xFF) / 255f) +
                    (a2[i00] * w00 + a2[i10] * w10 + a2[i01] * w01 + a2[i11] * w11) * ((c and 0xFF) / 255f) +
                    (b[i00] * w00 + b[i10] * w10 + b[i01] * w01 + b[i11] * w11)
                // Example: q=0.625 gives t=0.5, smoothstep 0.5, and alpha (0.5*255+0.5) truncated
                // to 128.
                val alpha = (remap(q) * 255f + 0.5f).toInt().coerceIn(0, 255)
                framePixels[fi] = (alpha shl 24) or (c and 0x00FFFFFF)
            }
        }
        val result = createBitmap(outWidth, outHeight)
        result.setPixels(framePixels, 0, outWidth, 0, 0, outWidth, outHeight)
        return result
    }

    // Smoothstep of the matte between MATTE_LOW and MATTE_LOW + MATTE_BAND.
    private fun remap(q: Float): Float {
        // q at or below 0.45 maps to 0, q at or above 0.80 maps to 1, and the midpoint 0.625 maps
        // to 0.5.
        val t = ((q - MATTE_LOW) / MATTE_BAND).coerceIn(0f, 1f)
        return t * t * (3f - 2f * t)
    }

    /**
     * Fraction of cells in rows × columns whose alpha is at least 0.5; an empty range gives 0.
     */
    private fun edgeBandCoverage(
        alpha: FloatArray,
        width: Int,
        rows: IntRange,
        columns: IntRange
    ): Float {
        var hits = 0
        var total = 0
        for (y in rows) for (x in columns) {
            total += 1
            if (alpha[y * width + x] >= FULL_FRAME_ALPHA_THRESHOLD) hits += 1
        }
        return if (total > 0) hits.toFloat() / total else 0f
    }

    private fun looksLikeFullFrameFalsePositive(
        alpha: FloatArray,
        width: Int,
        height: Int
    ): Boolean {
        if (width <= 0 || height <= 0 || alpha.isEmpty()) return false
        val coverage = alpha.count { it >= FULL_FRAME_ALPHA_THRESHOLD }.toFloat() / alpha.size
        if (coverage < FULL_FRAME_COVERAGE_MIN) return false
        // Each band is 2% of its side, with a minimum of 2; at 424x943 the side bands are 8
        // columns and the top and bottom bands 18 rows. The corners are counted in two bands each.
        val bandX = (width * FULL_FRAME_EDGE_BAND_FRACTION).toInt().coerceAtLeast(2)
        val bandY = (height * FULL_FRAME_EDGE_BAND_FRACTION).toInt().coerceAtLeast(2)
        val allX = 0 until width
        val allY = 0 until height
        val top = edgeBandCoverage(alpha, width, 0 until bandY, allX)
        val bottom = edgeBandCoverage(alpha, width, (height - bandY) until height, allX)
        val left = edgeBandCoverage(alpha, width, allY, 0 until bandX)
        val right = edgeBandCoverage(alpha, width, allY, (width - bandX) until width)
        return top >= FULL_FRAME_EDGE_COVERAGE_MIN &&
            bottom >= FULL_FRAME_EDGE_COVERAGE_MIN &&
            left >= FULL_FRAME_EDGE_COVERAGE_MIN &&
            right >= FULL_FRAME_EDGE_COVERAGE_MIN
    }

    private fun floodFill(
        queue: IntArray,
        start: Int,
        width: Int,
        height: Int,
        visited: BooleanArray,
        accept: (from: Int, to: Int) -> Boolean
    ): Int {
        var tail = start
        var head = 0
        while (head < tail) {
            val p = queue[head++]
            val px = p % width
            val py = p / width
            if (px > 0) {
                val n = p - 1
                if (!visited[n] && accept(p, n)) { visited[n] = true; queue[tail++] = n }
            }
            if (px < width - 1) {
                val n = p + 1
                if (!visited[n] && accept(p, n)) { visited[n] = true; queue[tail++] = n }
            }
            if (py > 0) {
                val n = p - width
                if (!visited[n] && accept(p, n)) { visited[n] = true; queue[tail++] = n }
            }
            if (py < height - 1) {
                val n = p + width
                if (!visited[n] && accept(p, n)) { visited[n] = true; queue[tail++] = n }
            }
        }
        return tail
    }

    companion object {
        private const val TAG = "DepthMaskProcessor"
        /**
         * MATTE_LOW and MATTE_BAND set the remap ramp from 0.45 up to 0.80.
         */
        const val MATTE_LOW = 0.45f
        const val MATTE_BAND = 0.35f
        const val GUIDED_RADIUS_FRACTION = 0.008333334f
        const val GUIDED_RADIUS_MIN = 2
        const val GUIDED_EPS = 0.001f
        const val SKYLINE_EDGE_COLUMN_MIN = 0.05f
        const val SKYLINE_SKY_COLOR_STEP_SQ = 144
        const val SKYLINE_MIN_SKY = 0.10f
        const val SKYLINE_MIN_COVERAGE = 0.05f
        const val SKYLINE_MAX_COVERAGE = 0.90f
        const val MAX_SKYLINE_COVERAGE = 0.9f
        /**
         * A single 0.5 threshold is shared by coverage, the skyline walls and the edge-band
         * checks.
         */
        const val FULL_FRAME_ALPHA_THRESHOLD = 0.5f
        const val FULL_FRAME_COVERAGE_MIN = 0.9f
        const val FULL_FRAME_EDGE_BAND_FRACTION = 0.02f
        const val FULL_FRAME_EDGE_COVERAGE_MIN = 0.75f
        const val MIN_SUBJECT_COVERAGE = 0.002f
        const val MAX_SUBJECT_COVERAGE = 0.90f
        /**
         * Upper working budgets for normal and low-RAM devices; WORK_MIN_PIXELS is the floor for
         * the heap estimate and for the retry.
         */
        const val WORK_MAX_PIXELS = 400_000
        const val WORK_MAX_PIXELS_LOW_END = 288_000
        const val WORK_MIN_PIXELS = 60_000
        /**
         * Bytes assumed per working pixel when heapAwareWorkPixels divides the spare heap.
         */
        private const val WORK_BYTES_PER_PIXEL = 88L
        const val LOW_END_RAM_BYTES = 3L * 1024L * 1024L * 1024L
    }
}
