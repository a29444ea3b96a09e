package dev.ralvirex.frames.ui.activities

import android.graphics.Bitmap

/**
 * Fixed width of the Studio preview bitmaps.
 */
internal const val REFERENCE_LAYOUT_WIDTH = 720

/**
 * 720-wide aspect-preserving thumbnail pair (height at least 1px).
 */
internal fun scalePreviewBitmaps(srcBg: Bitmap, srcFg: Bitmap): Pair<Bitmap, Bitmap> {
    val previewWidth = REFERENCE_LAYOUT_WIDTH
    val scale = previewWidth.toFloat() / srcBg.width
    // For example, a 1440x3200 background gives scale 0.5 and a 720x1600 size, which the
    // foreground is also forced to.
    val previewHeight = (srcBg.height * scale).toInt().coerceAtLeast(1)
    return Bitmap.createScaledBitmap(srcBg, previewWidth, previewHeight, true) to
        Bitmap.createScaledBitmap(srcFg, previewWidth, previewHeight, true)
}
