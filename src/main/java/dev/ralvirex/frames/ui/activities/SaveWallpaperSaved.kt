/*
 * Confirms a successful wallpaper save with a short toast saying it was saved to the gallery.
 */
package dev.ralvirex.frames.ui.activities

import android.widget.Toast
import dev.ralvirex.frames.R

internal fun WallpaperEditorActivity.showWallpaperSaved() {
    Toast.makeText(
        this,
        this.getString(R.string.saved_to_gallery),
        Toast.LENGTH_SHORT
    ).show()
}
