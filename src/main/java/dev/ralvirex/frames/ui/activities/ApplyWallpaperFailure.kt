/*
 * Shows a short toast from the error_applying_wallpaper string and leaves editor state untouched.
 */
package dev.ralvirex.frames.ui.activities

import android.widget.Toast
import dev.ralvirex.frames.R

internal fun WallpaperEditorActivity.applyWallpaperFailure() {
    Toast.makeText(this, getString(R.string.error_applying_wallpaper), Toast.LENGTH_SHORT).show()
}
