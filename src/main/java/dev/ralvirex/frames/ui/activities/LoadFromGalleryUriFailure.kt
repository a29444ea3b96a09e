/*
 * Shows a short error toast. The reason is the sanitized exception message, or a generic
 * unexpected-error string when sanitizeError yields null.
 */
package dev.ralvirex.frames.ui.activities

import android.widget.Toast
import dev.ralvirex.frames.R
import dev.ralvirex.frames.extensions.resources.sanitizeError

internal fun WallpaperEditorActivity.loadFromGalleryUriFailure(e: Exception) {
    Toast.makeText(this, getString(R.string.error_with_reason,

            sanitizeError(e.message, this) ?: getString(R.string.unexpected_error_occurred)), Toast.LENGTH_SHORT).show()
}
