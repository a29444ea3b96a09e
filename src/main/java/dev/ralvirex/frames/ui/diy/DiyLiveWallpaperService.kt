package dev.ralvirex.frames.ui.diy

import android.service.wallpaper.WallpaperService

class DiyLiveWallpaperService : WallpaperService() {
    /**
     * Each engine the system requests is created with this service passed in.
     */
    override fun onCreateEngine(): Engine = DiyWallpaperEngine(this)
}
