package dev.ralvirex.frames.ui.activities

import android.widget.Toast
import dev.ralvirex.frames.R

internal suspend fun ViewerActivity.openPreviewScreenAsyncStep5() {
    // Only a short copy-failure toast is shown; no retry or cleanup happens here.
    Toast.makeText(this, getString(R.string.error_copy_failed), Toast.LENGTH_SHORT).show()
}
