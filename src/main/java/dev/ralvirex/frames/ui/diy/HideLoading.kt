/*
 * Hides the activity's loading indicator, if present, by setting it GONE.
 */
package dev.ralvirex.frames.ui.diy

import android.view.View

internal suspend fun DiyWallpaperActivity.hideLoading() {
    loading?.visibility = View.GONE
}
