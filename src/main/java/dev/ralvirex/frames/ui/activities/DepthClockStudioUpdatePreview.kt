/*
 * Refreshes the studio preview by rendering config, bg and fg on Dispatchers.Default, recording
 * the bounds and positions that render used, swapping the new bitmap into the preview view and
 * then recycling the bitmap it replaced.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Bitmap
import android.graphics.RectF
import android.widget.ImageView
import dev.ralvirex.frames.ui.live.DepthClockConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DepthClockStudioActivity.updatePreviewWith(
    config: DepthClockConfig,
    bg: Bitmap,
    fg: Bitmap
) {
    // Render off the main thread; a null result leaves the current preview untouched
    val (previewBitmap, clockBounds, textBounds) = withContext(Dispatchers.Default) {
        this@updatePreviewWith.renderPreviewResult(config, bg, fg)
    } ?: return

    // Each stored bounds value is saved together with the config positions it was rendered from,
    // so they always describe the same render.
    lastClockBounds.set(clockBounds)
    lastRenderedPositionX = config.clockPositionX
    lastRenderedPositionY = config.clockPositionY

    lastLine1Bounds.set(textBounds.first)
    lastLine2Bounds.set(textBounds.second)
    lastRenderedLine2PosX = config.textLine2PosX
    lastRenderedLine2PosY = config.textLine2PosY

    val previousPreviewBitmap = currentPreviewBitmap
    currentPreviewBitmap = previewBitmap
    previewImage?.let { imageView ->
        imageView.setImageBitmap(previewBitmap)
        if (imageView.width > 0) {
            applyTopFillMatrix(imageView, previewBitmap)
        } else {
            // Wait until the view is laid out before computing the matrix
            imageView.post { applyTopFillMatrix(imageView, previewBitmap) }
        }
    }
    // Recycling happens only after the view has been given the new bitmap, so the view is never
    // left pointing at a recycled one.
    previousPreviewBitmap?.recycle()
}
