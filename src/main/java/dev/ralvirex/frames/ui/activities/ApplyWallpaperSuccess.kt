/*
 * Confirms an applied wallpaper with a success haptic, then a short toast from the
 * applying_applied string.
 */
package dev.ralvirex.frames.ui.activities

import android.widget.Toast
import dev.ralvirex.frames.R
import dev.ralvirex.frames.extensions.context.successHaptic

internal fun WallpaperEditorActivity.applyWallpaperSuccess() {
    successHaptic()
    Toast.makeText(this, getString(R.string.applying_applied), Toast.LENGTH_SHORT).show()
}
