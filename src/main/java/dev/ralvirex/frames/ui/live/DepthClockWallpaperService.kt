package dev.ralvirex.frames.ui.live

import android.service.wallpaper.WallpaperService
import kotlin.math.ln
import wallpaper.DepthClockEngine

/**
 * A new engine is returned on every call; the system can ask for several, for example a preview
 * alongside the active wallpaper.
 */
class DepthClockWallpaperService : WallpaperService() {

    override fun onCreateEngine(): WallpaperService.Engine =
        DepthClockEngine(this)

    companion object {
        @JvmField
        val decayFactor: Float = -20f / ln(0.84f)
    }
}
