/*
 * Sets the loaded wallpaper as both original and displayed bitmap and extracts its palette. A null
 * bitmap toasts a failure and closes the activity.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Bitmap
import android.widget.Toast
import dev.ralvirex.frames.R

internal fun WallpaperEditorActivity.loadWallpaperResult(bitmap: Bitmap?) {
    if (bitmap != null) {
        originalBitmap = bitmap
        displayedBitmap = bitmap
        previewImage?.setImageBitmap(bitmap)
        extractPalette(bitmap)
    } else {
        Toast.makeText(this, getString(R.string.editor_failed_to_load_image), Toast.LENGTH_SHORT).show()
        finish()
    }
}
