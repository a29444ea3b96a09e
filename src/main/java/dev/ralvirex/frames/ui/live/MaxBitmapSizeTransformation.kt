/*
 * A Coil transformation that caps a bitmap's memory by shrinking both sides by the same factor.
 * cacheKey, equals and hashCode depend only on maxBytes, so instances with the same cap are
 * treated alike.
 */
package dev.ralvirex.frames.ui.live

import android.graphics.Bitmap
import coil.size.Size
import coil.transform.Transformation
import kotlin.math.sqrt

class MaxBitmapSizeTransformation(
        // 80 MiB by default
        private val maxBytes: Long = 83_886_080L,
) : Transformation {

    override val cacheKey: String = "${MaxBitmapSizeTransformation::class.java.name}-$maxBytes"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val bytes = input.allocationByteCount.toLong()
        if (bytes <= maxBytes) return input

        // Memory grows with width times height, so the side factor is a square root. Example: a
        // 167,772,160-byte bitmap gives a ratio of 0.5 and a scale of about 0.707, so 4000×3000
        // becomes 2828×2121.
        val scale = sqrt(maxBytes.toDouble() / bytes)
        val width = (input.width * scale).toInt().coerceAtLeast(1)
        val height = (input.height * scale).toInt().coerceAtLeast(1)
        // Truncation and the minimum of 1 can leave the size unchanged; the input is then returned
        // as is.
        if (width == input.width && height == input.height) return input

        // The input is recycled once it has been replaced, so callers must not use it afterwards.
        return Bitmap.createScaledBitmap(input, width, height, true).also { scaled ->
            if (scaled !== input) input.recycle()
        }
    }

    override fun equals(other: Any?): Boolean =
            this === other ||
                    (other is MaxBitmapSizeTransformation && maxBytes == other.maxBytes)

    override fun hashCode(): Int = maxBytes.hashCode()
}
