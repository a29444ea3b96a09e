package dev.ralvirex.frames.ui.activities

import android.widget.Toast
import dev.ralvirex.frames.R

/**
 * Toast with error_copy_failed. Call it on the main thread.
 */
internal fun ViewerActivity.showCopyFailedToast() {
    Toast.makeText(this, getString(R.string.error_copy_failed), Toast.LENGTH_SHORT).show()
}
