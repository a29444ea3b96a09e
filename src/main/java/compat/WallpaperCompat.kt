package compat

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.os.Build

/**
 * The live wallpaper on each screen. WallpaperManager.getWallpaperInfo() is the home screen's; a
 * lock screen of its own can be read from API 34 on (before that it is unknown: null).
 */
object WallpaperCompat {

    fun homeWallpaperInfo(wm: WallpaperManager): WallpaperInfo? = wm.wallpaperInfo

    fun lockWallpaperInfo(wm: WallpaperManager): WallpaperInfo? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) wm.getWallpaperInfo(WallpaperManager.FLAG_LOCK)
        else null
}
