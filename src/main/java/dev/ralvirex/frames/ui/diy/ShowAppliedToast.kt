package dev.ralvirex.frames.ui.diy

import android.widget.Toast

import dev.ralvirex.frames.R
import dev.ralvirex.frames.extensions.context.successHaptic

/** Confirm the wallpaper was applied — success haptic + toast. */
internal suspend fun DiyWallpaperActivity.showAppliedToast() {
    // Must run on the main thread, which the toast requires.
    successHaptic()
    Toast.makeText(this@showAppliedToast, getString(R.string.applying_applied), Toast.LENGTH_SHORT).show()
}
