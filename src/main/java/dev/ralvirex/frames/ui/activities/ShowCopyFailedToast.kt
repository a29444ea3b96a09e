package dev.ralvirex.frames.ui.activities

import android.widget.Toast
import dev.ralvirex.frames.R

/**
 * Toast with error_copy_failed. Call it on the main thread.
 * Only a short copy-failure toast is shown; no retry or cleanup happens here.
 */
internal fun ViewerActivity.showCopyFailedToast() {
    Toast.makeText(this, getString(R.string.error_copy_failed), Toast.LENGTH_SHORT).show()
}
