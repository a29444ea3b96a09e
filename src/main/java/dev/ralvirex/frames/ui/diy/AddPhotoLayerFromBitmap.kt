package dev.ralvirex.frames.ui.diy

import android.graphics.Bitmap
import android.view.View

import dev.ralvirex.frames.ui.Analytics

/**
 * Add [decoded] as a photo layer to the canvas; optionally runs subject
 * cutout first.
 */
internal suspend fun DiyWallpaperActivity.addPhotoLayerFromBitmap(decoded: Bitmap, cutout: Boolean) {
    var photo: Bitmap = decoded
    var isCutout = false
    if (cutout) {
        loading?.visibility = View.VISIBLE
        val cut = runCutout(decoded)
        loading?.visibility = View.GONE
        Analytics.logDiyCutout(cut != null)
        if (cut != null) {
            // The cutout may return the same bitmap, and recycling it would leave the layer
            // holding a dead bitmap.
            if (cut !== decoded) decoded.recycle()
            photo = cut
            isCutout = true
        }
    }
    val layer = DiyLayer.ImageLayer(bitmap = photo, isCutout = isCutout)
    // Stagger new layers so consecutive additions don't stack exactly on top of each other.
    val offset = (((canvas?.layers?.size ?: 0) % 3) - 1) * 0.06f
    // With 0, 1 or 2 existing layers the offset is -0.06, 0 or +0.06, repeating every three.
    layer.centerX = 0.5f + offset
    layer.centerY = 0.45f + offset
    canvas?.addLayer(layer)
}
