package dev.ralvirex.frames.ui.live

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.Context
import android.os.Build
import compat.WallpaperCompat

/**
 * Detects the Samsung (API 34+) case where our live wallpaper service is running in the
 * home slot but not in the lock-screen slot.
 */
object SamsungLockWallpaperGuard {

    /**
     * Both package and service class must match; a null info never matches.
     */
    private fun isService(info: WallpaperInfo?, packageName: String, serviceClassName: String): Boolean =
        info?.packageName == packageName && info.serviceName == serviceClassName

    /**
     * Returns true on Samsung devices running API 34+ when [serviceClassName] is the active
     * wallpaper service but not the lock-screen wallpaper service.
     */
    fun isLiveLockBlocked(context: Context, serviceClassName: String): Boolean {
        // Non-Samsung devices and those below API 34 always report not blocked, without touching
        // WallpaperManager.
        if (!Build.MANUFACTURER.equals("samsung", ignoreCase = true)) return false
        if (Build.VERSION.SDK_INT < 34) return false

        val wm = WallpaperManager.getInstance(context)
        val packageName = context.packageName

        // An exception from either lookup becomes null and so counts as not ours. A failed lock
        // lookup with an active match therefore reports blocked.
        val activeInfo = runCatching { WallpaperCompat.homeWallpaperInfo(wm) }.getOrNull()
        val lockInfo = runCatching { WallpaperCompat.lockWallpaperInfo(wm) }.getOrNull()
        val activeIsUs = isService(activeInfo, packageName, serviceClassName)
        val lockIsUs = isService(lockInfo, packageName, serviceClassName)

        // Running on the home slot only: the apply did not reach the lock screen.
        return activeIsUs && !lockIsUs
    }
}
