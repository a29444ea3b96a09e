package dev.ralvirex.frames.ui.live

import android.service.wallpaper.WallpaperService
import wallpaper.DepthMotionEngine

/**
 * Each onCreateEngine call gets its own engine, so no state is shared between a preview and the
 * active wallpaper.
 */
class DepthMotionWallpaperService : WallpaperService() {

    override fun onCreateEngine(): WallpaperService.Engine =
        DepthMotionEngine(this)
}
