/*
 * Shows a short toast for a failed wallpaper save, using the sanitized exception message or, when
 * that is null, a generic unexpected-error text.
 */
package dev.ralvirex.frames.ui.activities

import android.widget.Toast
import dev.ralvirex.frames.R
import dev.ralvirex.frames.extensions.resources.sanitizeError

internal fun WallpaperEditorActivity.showWallpaperSaveError(e: Exception) {
    val detail = sanitizeError(e.message, this)
        ?: this.getString(R.string.unexpected_error_occurred)
    Toast.makeText(
        this,
        this.getString(R.string.error_saving_with_reason, detail),
        Toast.LENGTH_SHORT
    ).show()
}
