/*
 * Tracks which video file backs the app's live wallpaper on the home and lock slots, using files
 * in app storage plus a private SharedPreferences store. A video is staged into a preview copy and
 * a pending copy, then beginApplySession snapshots the current wallpaper ids and whether
 * NyanNyanService already held each slot. Later, finalizePendingApply compares the system state
 * with that snapshot to find which slots changed, and copies the pending file into those slots'
 * files. resolveVideoPath reads the result, falling from per-slot paths down to legacy files.
 * Without a session timestamp, the pending file is committed to the legacy layout instead.
 */
package dev.ralvirex.frames.ui.live

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import dev.ralvirex.frames.utils.ReleaseSafeLog
import java.io.File
import compat.WallpaperCompat

object LiveWallpaperState {
    const val PREFS_NAME = "live_wallpaper_prefs"
    const val PREF_KEY_ACTIVE_PATH = "active_path"
    const val PREF_KEY_ACTIVE_PATH_HOME = "active_path_home"
    const val PREF_KEY_ACTIVE_PATH_LOCK = "active_path_lock"
    /**
     * The version keys hold the commit time in milliseconds and are rewritten on each commit to
     * that slot.
     */
    const val PREF_KEY_VERSION_HOME = "live_wallpaper_version_home"
    const val PREF_KEY_VERSION_LOCK = "live_wallpaper_version_lock"

    private const val LEGACY_INTERNAL_FILE_NAME = "live_wallpaper_active.mp4"
    private const val LEGACY_EXTERNAL_FILE_NAME = "wallpaper.mp4"
    private const val HOME_FILE_NAME = "live_wallpaper_home.mp4"
    private const val LOCK_FILE_NAME = "live_wallpaper_lock.mp4"
    private const val PENDING_FILE_NAME = "live_wallpaper_pending.mp4"
    private const val PREVIEW_FILE_NAME = "live_preview.mp4"

    /**
     * Holds the time beginApplySession ran; a missing value reads as 0, which every reader treats
     * as no session.
     */
    private const val PREF_KEY_PENDING_SESSION = "live_wallpaper_pending_session"
    /**
     * The base ids are stored as -1 when getWallpaperId throws, so a later -1 read compares equal
     * to a failed snapshot.
     */
    private const val PREF_KEY_BASE_HOME_ID = "live_wallpaper_base_home_id"
    private const val PREF_KEY_BASE_LOCK_ID = "live_wallpaper_base_lock_id"
    /**
     * The per-slot active flags are written only on API 34 and up; older versions write the single
     * BASE_ANY flag instead.
     */
    private const val PREF_KEY_BASE_HOME_ACTIVE = "live_wallpaper_base_home_active"
    private const val PREF_KEY_BASE_LOCK_ACTIVE = "live_wallpaper_base_lock_active"
    private const val PREF_KEY_BASE_ANY_ACTIVE = "live_wallpaper_base_any_active"

    private const val PREF_KEY_PENDING_WALLPAPER_FLAGS =
        "live_wallpaper_pending_wallpaper_flags"

    /**
     * committed can be false while targets is non-empty, when slots were detected but copying the
     * pending file failed.
     */
    data class FinalizeResult(
        val committed: Boolean,
        val targets: Set<Target>,
        // True when only Home was committed, the pending engine targeted the lock slot,
        // and the Samsung guard reports the live lock wallpaper as blocked.
        val samsungLockBlocked: Boolean = false,
    )

    enum class Target {
        HOME,
        LOCK,
    }

    private val TAG = "LiveWallpaperState"

    @JvmStatic
    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Snapshots the wallpaper state before a set attempt so that finalizePendingApply and
     * resolveTargetForFlags can tell which slots changed afterwards. Stale pending flags are
     * removed so pendingEngineTargetedLock sees only flags recorded in this session.
     */
    @JvmStatic
    fun beginApplySession(context: Context) {
        val prefs = prefs(context)
        val wm = WallpaperManager.getInstance(context)
        val editor = prefs.edit()
            .putLong(PREF_KEY_PENDING_SESSION, System.currentTimeMillis())
            .putInt(PREF_KEY_BASE_HOME_ID, runCatching { wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM) }.getOrDefault(-1))
            .putInt(PREF_KEY_BASE_LOCK_ID, runCatching { wm.getWallpaperId(WallpaperManager.FLAG_LOCK) }.getOrDefault(-1))
            .remove(PREF_KEY_PENDING_WALLPAPER_FLAGS)
        // Before API 34 only one WallpaperInfo is available, so a single flag records whether the
        // app's service was active on any slot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val homeWallpaper = runCatching { WallpaperCompat.homeWallpaperInfo(wm) }.getOrNull()
            val lockWallpaper = runCatching { WallpaperCompat.lockWallpaperInfo(wm) }.getOrNull()
            editor
                .putBoolean(PREF_KEY_BASE_HOME_ACTIVE, homeWallpaper.isOurWallpaper(context.packageName))
                .putBoolean(PREF_KEY_BASE_LOCK_ACTIVE, lockWallpaper.isOurWallpaper(context.packageName))
        } else {
            val current = runCatching { wm.wallpaperInfo }.getOrNull()
            editor.putBoolean(PREF_KEY_BASE_ANY_ACTIVE, current.isOurWallpaper(context.packageName))
        }
        editor.apply()
    }

    @JvmStatic
    fun finalizePendingApply(context: Context): FinalizeResult {
        val pendingFile = pendingFile(context)
        // With nothing staged there is nothing to commit, whatever the session state.
        if (!pendingFile.exists()) return FinalizeResult(false, emptySet())

        val prefs = prefs(context)
        val pendingSession = prefs.getLong(PREF_KEY_PENDING_SESSION, 0L)
        // No session snapshot exists, so changes can't be detected per slot; the pending file goes
        // straight to the home and legacy files.
        if (pendingSession == 0L) {
            val committed = commitPendingToLegacy(context)
            return FinalizeResult(committed, if (committed) setOf(Target.HOME) else emptySet())
        }

        val wm = WallpaperManager.getInstance(context)
        val appliedTargets = mutableSetOf<Target>()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val baseHomeId = prefs.getInt(PREF_KEY_BASE_HOME_ID, -1)
            val baseLockId = prefs.getInt(PREF_KEY_BASE_LOCK_ID, -1)
            val baseHomeActive = prefs.getBoolean(PREF_KEY_BASE_HOME_ACTIVE, false)
            val baseLockActive = prefs.getBoolean(PREF_KEY_BASE_LOCK_ACTIVE, false)
            val homeWallpaper = runCatching { WallpaperCompat.homeWallpaperInfo(wm) }.getOrNull()
            val lockWallpaper = runCatching { WallpaperCompat.lockWallpaperInfo(wm) }.getOrNull()
            val homeId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM) }.getOrDefault(-1)
            val lockId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_LOCK) }.getOrDefault(-1)

            // A slot counts as applied when our service now holds it and either its id differs
            // from the snapshot or our service did not hold it before. Example: base home id 5 and
            // active, current id 5 means no change; current id 7 counts as HOME.
            if (homeWallpaper.isOurWallpaper(context.packageName) &&
                (homeId != baseHomeId || !baseHomeActive)
            ) {
                appliedTargets += Target.HOME
            }
            if (lockWallpaper.isOurWallpaper(context.packageName) &&
                (lockId != baseLockId || !baseLockActive)
            ) {
                appliedTargets += Target.LOCK
            }
        } else {
            val baseHomeId = prefs.getInt(PREF_KEY_BASE_HOME_ID, -1)
            val baseLockId = prefs.getInt(PREF_KEY_BASE_LOCK_ID, -1)
            val baseAnyActive = prefs.getBoolean(PREF_KEY_BASE_ANY_ACTIVE, false)
            val current = runCatching { wm.wallpaperInfo }.getOrNull()
            val currentAny = current.isOurWallpaper(context.packageName)
            val currentHomeId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM) }.getOrDefault(-1)
            val currentLockId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_LOCK) }.getOrDefault(-1)

            // Any id change on either slot, or a switch from another wallpaper, triggers the
            // legacy commit, which always reports HOME only.
            if (currentAny &&
                (currentHomeId != baseHomeId || currentLockId != baseLockId || !baseAnyActive)
            ) {
                val committed = commitPendingToLegacy(context)
                return FinalizeResult(
                    committed,
                    if (committed) setOf(Target.HOME) else emptySet(),
                )
            }
        }

        // Returning here keeps the pending file and session keys, so a later call can still detect
        // and commit the change.
        if (appliedTargets.isEmpty()) {
            return FinalizeResult(false, emptySet())
        }

        // Must be computed before the commit, because clearPendingSession removes the recorded
        // flags that pendingEngineTargetedLock reads.
        val preludeBlocked = appliedTargets.contains(Target.HOME) &&
            !appliedTargets.contains(Target.LOCK) &&
            pendingEngineTargetedLock(context) &&
            SamsungLockWallpaperGuard.isLiveLockBlocked(
                context,
                NyanNyanService::class.java.name,
            )

        val committed = commitPendingToTargets(context, appliedTargets)
        // The session is cleared only on success, so a failed copy leaves the pending file and
        // snapshot for a retry.
        if (committed) {
            clearPendingSession(context)
        }
        // The blocked flag is reported only alongside a successful commit.
        return FinalizeResult(committed, appliedTargets, preludeBlocked && committed)
    }

    @JvmStatic
    fun clearPendingSession(context: Context) {
        // Deleting the preview too makes later preview lookups fall back to committed paths.
        previewFile(context).takeIf { it.exists() }?.delete()
        pendingFile(context).takeIf { it.exists() }?.delete()
        prefs(context).edit()
            .remove(PREF_KEY_PENDING_SESSION)
            .remove(PREF_KEY_BASE_HOME_ID)
            .remove(PREF_KEY_BASE_LOCK_ID)
            .remove(PREF_KEY_BASE_HOME_ACTIVE)
            .remove(PREF_KEY_BASE_LOCK_ACTIVE)
            .remove(PREF_KEY_BASE_ANY_ACTIVE)
            .remove(PREF_KEY_PENDING_WALLPAPER_FLAGS)
            .apply()
    }

    /**
     * Commits for the single-slot layout: writes the home file and both legacy copies, leaves the
     * lock file untouched, then clears the session itself.
     */
    private fun commitPendingToLegacy(context: Context): Boolean {
        val pendingFile = pendingFile(context)
        if (!pendingFile.exists()) return false
        return try {
            // The home slot copy and both legacy copies must succeed before the paths are stored
            // and the session is cleared. A throw leaves the pending file in place.
            pendingFile.copyTo(homeFile(context), overwrite = true)
            pendingFile.copyTo(legacyInternalFile(context), overwrite = true)
            pendingFile.copyTo(legacyExternalFile(context), overwrite = true)
            prefs(context).edit()
                .putString(PREF_KEY_ACTIVE_PATH_HOME, homeFile(context).absolutePath)
                .putLong(PREF_KEY_VERSION_HOME, System.currentTimeMillis())
                .putString(PREF_KEY_ACTIVE_PATH, legacyInternalFile(context).absolutePath)
                .apply()
            clearPendingSession(context)
            true
        } catch (t: Throwable) {
            ReleaseSafeLog.e(TAG, "Failed to commit legacy live wallpaper video", t)
            false
        }
    }

    /**
     * Copies the pending file into each target's slot file; HOME also refreshes both legacy copies
     * and the legacy path key. Preference edits are buffered and applied only after every copy
     * succeeds. On a throw, nothing is applied and false is returned, though files copied earlier
     * in the loop stay overwritten.
     */
    private fun commitPendingToTargets(context: Context, targets: Set<Target>): Boolean {
        val pendingFile = pendingFile(context)
        if (!pendingFile.exists()) return false

        return try {
            val editor = prefs(context).edit()
            for (target in targets) {
                val targetFile = when (target) {
                    Target.HOME -> homeFile(context)
                    Target.LOCK -> lockFile(context)
                }
                pendingFile.copyTo(targetFile, overwrite = true)
                when (target) {
                    Target.HOME -> {
                        editor
                            .putString(PREF_KEY_ACTIVE_PATH_HOME, targetFile.absolutePath)
                            .putLong(PREF_KEY_VERSION_HOME, System.currentTimeMillis())
                        targetFile.copyTo(legacyInternalFile(context), overwrite = true)
                        targetFile.copyTo(legacyExternalFile(context), overwrite = true)
                        editor.putString(PREF_KEY_ACTIVE_PATH, legacyInternalFile(context).absolutePath)
                    }

                    Target.LOCK -> {
                        editor
                            .putString(PREF_KEY_ACTIVE_PATH_LOCK, targetFile.absolutePath)
                            .putLong(PREF_KEY_VERSION_LOCK, System.currentTimeMillis())
                    }
                }
            }
            editor.apply()
            true
        } catch (t: Throwable) {
            ReleaseSafeLog.e(TAG, "Failed to commit live wallpaper pending video", t)
            false
        }
    }

    @JvmStatic
    fun recordWallpaperFlags(context: Context, flags: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        prefs(context)
            .edit()
            .putInt(PREF_KEY_PENDING_WALLPAPER_FLAGS, flags)
            .apply()
    }

    @JvmStatic
    fun resolveTargetForFlags(
        context: Context,
        flags: Int,
        fallback: Target,
    ): Target {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return Target.HOME

        val setHome = (flags and WallpaperManager.FLAG_SYSTEM) != 0
        val setLock = (flags and WallpaperManager.FLAG_LOCK) != 0
        if (setHome && !setLock) return Target.HOME
        if (setLock && !setHome) return Target.LOCK
        if (!setHome || !setLock) return fallback

        val prefs = prefs(context)
        // Without a snapshot there is nothing to compare against.
        if (prefs.getLong(PREF_KEY_PENDING_SESSION, 0L) == 0L) return fallback

        val wm = WallpaperManager.getInstance(context)
        var appliedHome = false
        var appliedLock = false

        val homeWallpaper = runCatching { WallpaperCompat.homeWallpaperInfo(wm) }.getOrNull()
        if (homeWallpaper.isOurWallpaper(context.packageName)) {
            val homeId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM) }.getOrDefault(-1)
            appliedHome = homeId != prefs.getInt(PREF_KEY_BASE_HOME_ID, -1) ||
                !prefs.getBoolean(PREF_KEY_BASE_HOME_ACTIVE, false)
        }
        val lockWallpaper = runCatching { WallpaperCompat.lockWallpaperInfo(wm) }.getOrNull()
        if (lockWallpaper.isOurWallpaper(context.packageName)) {
            val lockId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_LOCK) }.getOrDefault(-1)
            appliedLock = lockId != prefs.getInt(PREF_KEY_BASE_LOCK_ID, -1) ||
                !prefs.getBoolean(PREF_KEY_BASE_LOCK_ACTIVE, false)
        }

        // Both slots changed or neither changed is ambiguous, so the caller's fallback is used.
        return when {
            appliedHome && !appliedLock -> Target.HOME
            appliedLock && !appliedHome -> Target.LOCK
            else -> fallback
        }
    }

    private fun pendingEngineTargetedLock(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return false
        // A missing value reads as 0, so no recorded flags means false.
        val flags = prefs(context).getInt(PREF_KEY_PENDING_WALLPAPER_FLAGS, 0)
        return (flags and 2) != 0
    }

    @JvmStatic
    fun isWallpaperAppliedToAnyTarget(context: Context): Boolean {
        val wm = WallpaperManager.getInstance(context)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            runCatching { WallpaperCompat.homeWallpaperInfo(wm) }.getOrNull().isOurWallpaper(context.packageName) ||
                runCatching { WallpaperCompat.lockWallpaperInfo(wm) }.getOrNull().isOurWallpaper(context.packageName)
        } else {
            runCatching { wm.wallpaperInfo }.getOrNull().isOurWallpaper(context.packageName)
        }
    }

    @JvmStatic
    fun resolveVideoPath(
        context: Context,
        prefs: SharedPreferences?,
        forPreview: Boolean,
        wallpaperFlags: Int,
        engineTarget: Target?,
    ): String {
        val previewFile = previewFile(context)
        if (forPreview) {
            if (previewFile.exists()) {
                return previewFile.absolutePath
            }
            return resolveCommittedPath(context, prefs, wallpaperFlags, engineTarget)
                ?: previewFile.absolutePath
        }

        // resolveCommittedPath already tries both legacy files, so the lines after this only
        // change the result when nothing exists, returning the internal legacy path.
        resolveCommittedPath(context, prefs, wallpaperFlags, engineTarget)?.let { return it }
        val internal = legacyInternalFile(context)
        if (internal.exists()) return internal.absolutePath
        val external = legacyExternalFile(context)
        if (external.exists()) return external.absolutePath
        return internal.absolutePath
    }

    @JvmStatic
    fun stagePendingVideo(context: Context, source: File): Boolean {
        return try {
            source.copyTo(previewFile(context), overwrite = true)
            source.copyTo(pendingFile(context), overwrite = true)
            true
        } catch (t: Throwable) {
            ReleaseSafeLog.e(TAG, "Failed to stage live wallpaper video", t)
            false
        }
    }

    @JvmStatic
    fun ensureTargetFilesMigrated(context: Context) {
        val prefs = prefs(context)
        val legacy = legacyInternalFile(context)
        if (!legacy.exists()) return

        try {
            if (!homeFile(context).exists()) {
                legacy.copyTo(homeFile(context), overwrite = true)
            }
            if (!lockFile(context).exists()) {
                legacy.copyTo(lockFile(context), overwrite = true)
            }
            if (prefs.getString(PREF_KEY_ACTIVE_PATH_HOME, null).isNullOrEmpty()) {
                prefs.edit()
                    .putString(PREF_KEY_ACTIVE_PATH_HOME, homeFile(context).absolutePath)
                    .apply()
            }
            if (prefs.getString(PREF_KEY_ACTIVE_PATH_LOCK, null).isNullOrEmpty()) {
                prefs.edit()
                    .putString(PREF_KEY_ACTIVE_PATH_LOCK, lockFile(context).absolutePath)
                    .apply()
            }
        } catch (t: Throwable) {
            ReleaseSafeLog.w(TAG, "Failed to migrate legacy live wallpaper files", t)
        }
    }

    private fun resolveCommittedPath(
        context: Context,
        prefs: SharedPreferences?,
        wallpaperFlags: Int,
        engineTarget: Target?,
    ): String? {
        val wantsLock = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            (wallpaperFlags and WallpaperManager.FLAG_LOCK) != 0 &&
            (wallpaperFlags and WallpaperManager.FLAG_SYSTEM) == 0
        val target = engineTarget ?: if (wantsLock) Target.LOCK else Target.HOME
        val key = if (target == Target.LOCK) PREF_KEY_ACTIVE_PATH_LOCK else PREF_KEY_ACTIVE_PATH_HOME
        val file = if (target == Target.LOCK) lockFile(context) else homeFile(context)

        // A stored path is used only if its file still exists; stale entries fall through.
        prefs?.getString(key, null)?.takeIf { File(it).exists() }?.let { return it }
        if (file.exists()) return file.absolutePath

        prefs?.getString(PREF_KEY_ACTIVE_PATH, null)
            ?.takeIf { File(it).exists() }
            ?.let { return it }

        legacyInternalFile(context).takeIf { it.exists() }?.let { return it.absolutePath }
        legacyExternalFile(context).takeIf { it.exists() }?.let { return it.absolutePath }
        return null
    }

    private fun homeFile(context: Context): File = File(context.filesDir, HOME_FILE_NAME)

    private fun lockFile(context: Context): File = File(context.filesDir, LOCK_FILE_NAME)

    private fun pendingFile(context: Context): File = File(context.filesDir, PENDING_FILE_NAME)

    /**
     * The preview lives in external app storage when available, otherwise in filesDir.
     */
    private fun previewFile(context: Context): File =
        File(externalDir(context), PREVIEW_FILE_NAME)

    private fun legacyInternalFile(context: Context): File =
        File(context.filesDir, LEGACY_INTERNAL_FILE_NAME)

    private fun legacyExternalFile(context: Context): File =
        File(externalDir(context), LEGACY_EXTERNAL_FILE_NAME)

    /**
     * getExternalFilesDir can return null when external storage is unavailable, hence the internal
     * fallback.
     */
    private fun externalDir(context: Context): File =
        context.getExternalFilesDir(null) ?: context.filesDir

    /**
     * Matches both the package name and NyanNyanService's class name, so another service in the
     * same package doesn't count; null info is false.
     */
    private fun WallpaperInfo?.isOurWallpaper(packageName: String): Boolean {
        val info = this ?: return false
        return info.packageName == packageName &&
            info.serviceName == NyanNyanService::class.java.name
    }
}
