/*
 * Renders the DIY canvas to a screen-sized bitmap, sets it as the static wallpaper and reports the
 * outcome. Success logs two analytics events and shows the applied toast on the main thread, while
 * any exception logs a failure and shows an error toast. The finally block then hides the loading
 * indicator in both cases.
 */
package dev.ralvirex.frames.ui.diy

import android.graphics.Point

import dev.ralvirex.frames.R
import dev.ralvirex.frames.ui.Analytics
import dev.ralvirex.frames.utils.StaticWallpaperApplier

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Flatten [exportView] at [screen]'s resolution and set it as a
 * static wallpaper for [target]. Recycles the export bitmap when done.
 */
internal suspend fun DiyWallpaperActivity.applyStaticExport(
    exportView: DiyCanvasView,
    screen: Point,
    target: Int,
) {
    try {
        val bmp = exportView.exportBitmap(screen.x, screen.y)
        val ok = StaticWallpaperApplier.applyBitmap(this, bmp, target)
        bmp.recycle()
        // A false result is turned into an exception so the catch block handles it, and its
        // errorCode then becomes "DIY static apply failed".
        if (!ok) error("DIY static apply failed")
        Analytics.logDiyApplied(
            when (target) {
                // Target 0 maps to home, 1 to lock, and any other value to both.
                0 -> "static_home"
                1 -> "static_lock"
                else -> "static_both"
            },
            currentTemplateId
        )
        Analytics.logWallpaperApplySuccess(
            source = "diy:$currentTemplateId",
            screen = "DiyWallpaperActivity",
            target = when (target) {
                0 -> "home"
                1 -> "lock"
                else -> "both"
            },
            context = this@applyStaticExport,
        )
        withContext(Dispatchers.Main) { showAppliedToast() }
    } catch (e: Exception) {
        Analytics.logWallpaperApplyFailed(
            source = "diy:$currentTemplateId",
            screen = "DiyWallpaperActivity",
            target = when (target) {
                0 -> "home"
                1 -> "lock"
                else -> "both"
            },
            errorCode = e.message ?: "static_apply_failed",
        )
        showToastOnMain(getString(R.string.error_applying_wallpaper))
    } finally {
        // Runs on both the success and the failure paths.
        withContext(Dispatchers.Main) { hideLoading() }
    }
}
