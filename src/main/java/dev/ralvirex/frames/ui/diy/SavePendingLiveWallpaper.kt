package dev.ralvirex.frames.ui.diy

/**
 * Persist the current composition as the pending live-wallpaper composition.
 * Returns false if the save failed.
 */
internal suspend fun DiyWallpaperActivity.savePendingLiveWallpaper(canvasView: DiyCanvasView): Boolean =
    DiyComposition.savePending(this, canvasView)
