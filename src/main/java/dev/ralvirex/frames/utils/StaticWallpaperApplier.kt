/*
 * Sets a bitmap as the static wallpaper on the home screen, the lock screen or both, and reports
 * which screens took it. The bitmap is encoded as a PNG into a uniquely named cache file. Each
 * requested screen is then applied from that file in turn, and the file is deleted afterwards on
 * every path. A screen counts as applied only if setStream returns a nonzero id and, where the
 * current wallpaper info can be read, no live wallpaper remains. ApplyResult gathers the outcomes
 * and answers whether every requested screen, or any screen, succeeded.
 */
package dev.ralvirex.frames.utils

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import java.io.File

object StaticWallpaperApplier {

    private const val TAG = "StaticWallpaperApplier"

    /**
     * Target codes accepted by applyBitmapDetailed; any other value returns an all-false result
     * without touching the wallpaper.
     */
    const val TARGET_HOME = 0
    const val TARGET_LOCK = 1
    const val TARGET_BOTH = 2

    data class ApplyResult(
        val requestedHome: Boolean,
        val requestedLock: Boolean,
        val homeApplied: Boolean,
        val lockApplied: Boolean
    ) {
        /**
         * A screen that was not requested is ignored. For example, requesting home+lock with only
         * home applied gives false, while requesting home alone with home applied gives true.
         */
        val allRequestedSucceeded: Boolean
            get() = (!requestedHome || homeApplied) && (!requestedLock || lockApplied)
        val anySucceeded: Boolean
            get() = homeApplied || lockApplied
        /**
         * Produces text such as "requested=home+lock applied=home".
         */
        fun summary(): String = "requested=${targetSummary(requestedHome, requestedLock)} " +
            "applied=${targetSummary(homeApplied, lockApplied)}"
    }

    /**
     * The list order sets the apply order, so TARGET_BOTH applies home before lock.
     */
    private fun requestedFlags(target: Int): List<Int> = when (target) {
        TARGET_HOME -> listOf(WallpaperManager.FLAG_SYSTEM)
        TARGET_LOCK -> listOf(WallpaperManager.FLAG_LOCK)
        TARGET_BOTH -> listOf(WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK)
        else -> emptyList()
    }

    private fun targetName(target: Int): String = when (target) {
        TARGET_HOME -> "home"
        TARGET_LOCK -> "lock"
        TARGET_BOTH -> "both"
        else -> "unknown($target)"
    }

    private fun flagName(which: Int): String = when (which) {
        WallpaperManager.FLAG_SYSTEM -> "home"
        WallpaperManager.FLAG_LOCK -> "lock"
        else -> "unknown($which)"
    }

    private fun targetSummary(home: Boolean, lock: Boolean): String = when {
        home && lock -> "home+lock"
        home -> "home"
        lock -> "lock"
        else -> "none"
    }

    /**
     * Maps the flags that actually applied back to per-screen booleans.
     */
    private fun toApplyResult(success: List<Int>, requested: List<Int>): ApplyResult = ApplyResult(
        requestedHome = requested.contains(WallpaperManager.FLAG_SYSTEM),
        requestedLock = requested.contains(WallpaperManager.FLAG_LOCK),
        homeApplied = success.contains(WallpaperManager.FLAG_SYSTEM),
        lockApplied = success.contains(WallpaperManager.FLAG_LOCK)
    )

    /**
     * With true, every requested screen is marked applied; with false, none are. The requested
     * fields still reflect the target either way.
     */
    private fun toApplyResult(success: Boolean, requested: List<Int>): ApplyResult =
        if (success) ApplyResult(
            requestedHome = requested.contains(WallpaperManager.FLAG_SYSTEM),
            requestedLock = requested.contains(WallpaperManager.FLAG_LOCK),
            homeApplied = requested.contains(WallpaperManager.FLAG_SYSTEM),
            lockApplied = requested.contains(WallpaperManager.FLAG_LOCK)
        ) else ApplyResult(
            requestedHome = requested.contains(WallpaperManager.FLAG_SYSTEM),
            requestedLock = requested.contains(WallpaperManager.FLAG_LOCK),
            homeApplied = false,
            lockApplied = false
        )

    fun applyBitmapDetailed(context: Context, bitmap: Bitmap, target: Int): ApplyResult {
        if (target !in TARGET_HOME..TARGET_BOTH) {
            return ApplyResult(false, false, false, false)
        }

        val requested = requestedFlags(target)
        val wallpaperManager = runCatching { WallpaperManager.getInstance(context) }
            .onFailure { ReleaseSafeLog.e(TAG, "WallpaperManager unavailable", it) }
            .getOrNull()
            ?: return toApplyResult(false, requested)

        // The nanoTime suffix keeps back-to-back or overlapping calls from sharing one temp file.
        val tempFile = File(context.cacheDir, "wallpaper_apply_${System.nanoTime()}.png")

        return runCatching {
            tempFile.parentFile?.mkdirs()

            // compress returns false when encoding fails; PNG is lossless, so the quality value of
            // 100 has no effect.
            val encoded = tempFile.outputStream().use { output ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            }
            if (!encoded) {
                ReleaseSafeLog.e(TAG, "Failed to encode static wallpaper temp file")
                // The labeled return leaves only the runCatching block, so the temp file is still
                // deleted in also.
                return@runCatching toApplyResult(false, requested)
            }

            // filter keeps the flags whose apply succeeded, and a failure on home does not stop
            // lock from being tried.
            val success = requested.filter { flag ->
                applyTarget(context, wallpaperManager, tempFile, flag)
            }
            toApplyResult(success, requested)
        }.onFailure { error ->
            ReleaseSafeLog.e(TAG, "Static wallpaper apply failed target=${targetName(target)}", error)
        }.getOrElse {
            // Any exception from file I/O or encoding gives a result where nothing is applied.
            toApplyResult(false, requested)
        }.also {
            // Its own failure is swallowed, so the delete cannot replace the result.
            runCatching { tempFile.delete() }
        }
    }

    fun applyBitmap(context: Context, bitmap: Bitmap, target: Int): Boolean =
        applyBitmapDetailed(context, bitmap, target).allRequestedSucceeded

    private fun applyTarget(
        context: Context,
        wallpaperManager: WallpaperManager,
        tempFile: File,
        which: Int
    ): Boolean {
        // -1 marks an id that could not be read; the before and after ids feed only the debug
        // trace.
        val beforeId = runCatching { wallpaperManager.getWallpaperId(which) }.getOrDefault(-1)
        val beforeInfo = currentWallpaperInfo(wallpaperManager, which)
        // 0 stands for failure, both from setStream and as the default when it throws.
        val appliedId = runCatching {
            tempFile.inputStream().use { input ->
                @Suppress("DEPRECATION")
                wallpaperManager.setStream(input, null, true, which)
            }
        }.onFailure {
            ReleaseSafeLog.e(TAG, "Apply failed for ${flagName(which)}", it)
        }.getOrDefault(0)
        val afterId = runCatching { wallpaperManager.getWallpaperId(which) }.getOrDefault(-1)
        val afterInfo = currentWallpaperInfo(wallpaperManager, which)

        // Where the wallpaper info can be read, a live wallpaper still in place means the apply did not take.
        val success = appliedId != 0 && (!Build.VERSION_CODES.UPSIDE_DOWN_CAKE.let { Build.VERSION.SDK_INT >= it || which == WallpaperManager.FLAG_SYSTEM } || afterInfo == null)
        // ReleaseSafeLog.d writes nothing, so this trace is discarded even though the string is
        // still built.
        ReleaseSafeLog.d(
            TAG,
            "apply ${flagName(which)} success=$success appliedId=$appliedId beforeId=$beforeId afterId=$afterId " +
                "beforeInfo=${infoName(beforeInfo, context.packageName)} afterInfo=${infoName(afterInfo, context.packageName)}"
        )
        return success
    }

    /**
     * Null means a static wallpaper or unreadable info. Below API 34 the lock screen always gives
     * null, and the success check in applyTarget skips the info test in that case.
     */
    private fun currentWallpaperInfo(wallpaperManager: WallpaperManager, which: Int): WallpaperInfo? {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ->
                runCatching { wallpaperManager.getWallpaperInfo(which) }.getOrNull()
            which == WallpaperManager.FLAG_SYSTEM ->
                runCatching { @Suppress("DEPRECATION") wallpaperManager.getWallpaperInfo() }.getOrNull()
            else -> null
        }
    }

    /**
     * Gives "app/<service>" for this app's own live wallpaper, "<package>/<service>" for another
     * app's, and "static" when the info is null.
     */
    private fun infoName(info: WallpaperInfo?, packageName: String): String =
        info?.let { "${if (it.packageName == packageName) "app" else it.packageName}/${it.serviceName}" } ?: "static"
}
