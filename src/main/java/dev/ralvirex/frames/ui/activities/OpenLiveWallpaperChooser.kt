/*
 * Disables and cancels automatic wallpaper work, flags a live-wallpaper apply check, then opens
 * the video live wallpaper picker.
 */
package dev.ralvirex.frames.ui.activities

import dev.ralvirex.frames.data.workers.AutoWallpaperWorker

internal suspend fun ViewerActivity.openLiveWallpaperChooser() {
    if (preferences.autoWallpaperEnabled) {
        preferences.autoWallpaperEnabled = false
        AutoWallpaperWorker.cancel(this)
    }
    pendingLiveWallpaperApplyCheck = true
    launchVideoLiveWallpaperPicker()
}
