package dev.ralvirex.frames.ui.activities

/**
 * Loads wallpapers data after a tab selection, passing `true` when the database holds no
 * cached wallpapers.
 */
internal suspend fun FramesActivity.loadWallpapersForTabSelection() {
    val cachedWallpaperCount = wallpapersViewModel.getWallpaperCountFromDatabase()
    // Passes true only when the database holds no wallpapers.
    if (cachedWallpaperCount > 0) loadWallpapersData() else loadWallpapersData(true)
}
