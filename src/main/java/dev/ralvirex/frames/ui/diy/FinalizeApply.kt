package dev.ralvirex.frames.ui.diy

/** Finalize the pending composition for applying as the live wallpaper. */
internal suspend fun DiyWallpaperActivity.finalizeApply(): DiyComposition.FinalizeResult =
    DiyComposition.finalizePendingApply(this)
