/*
 * Keeps the layered depth-clock wallpaper assets (background PNG, foreground PNG and JSON config)
 * on disk, and decides which screen's copy a newly applied wallpaper should replace. New assets
 * are first written to a pending folder by savePending. beginApplySession then records a snapshot
 * of the home and lock wallpaper IDs and whether this app's engine already occupies each screen.
 * finalizePendingApply later compares the live state with that snapshot and copies the pending
 * files into the home or lock folder, or into the root-level files. Each commit bumps a version
 * counter in shared preferences and sends a package-scoped reload broadcast. Image helpers at the
 * end place the clock above the subject and soften the foreground cut-out's edges.
 */
package dev.ralvirex.frames.ui.live

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import compat.WallpaperCompat
import dev.ralvirex.frames.utils.ReleaseSafeLog
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min

/**
 * All state lives on disk and in the depth_clock_prefs preferences, so the object holds no mutable
 * fields of its own.
 */
object DepthClockCache {
    private const val TAG = "DepthClockCache"
    private const val DIR_NAME = "depth_clock"
    private const val BG_FILE = "bg.png"
    private const val FG_FILE = "fg.png"
    private const val CONFIG_FILE = "config.json"
    private const val TMP_SUFFIX = ".tmp"

    /**
     * Each target has its own subfolder under the depth_clock directory. PENDING holds assets that
     * are saved but not yet tied to a screen, and it has no version counter.
     */
    enum class Target(val dirName: String) {
        HOME("home"),
        LOCK("lock"),
        PENDING("pending")
    }

    /**
     * Session keys hold the apply start time and the wallpaper state captured at that moment. A
     * stored session value of 0, or no value, means no apply is in progress.
     */
    private const val PREF_KEY_PENDING_SESSION = "depth_clock_pending_session"
    private const val PREF_KEY_BASE_HOME_ID = "depth_clock_base_home_id"
    private const val PREF_KEY_BASE_LOCK_ID = "depth_clock_base_lock_id"
    private const val PREF_KEY_BASE_HOME_ACTIVE = "depth_clock_base_home_active"
    private const val PREF_KEY_BASE_LOCK_ACTIVE = "depth_clock_base_lock_active"
    private const val PREF_KEY_BASE_ANY_ACTIVE = "depth_clock_base_any_active"
    private const val PREF_KEY_PENDING_WALLPAPER_FLAGS = "depth_clock_pending_wallpaper_flags"
    const val PREFS_NAME = "depth_clock_prefs"
    /**
     * PREF_KEY_VERSION is bumped on each commit to the root-level files. The _HOME and _LOCK keys
     * are bumped on each commit to that target's folder.
     */
    const val PREF_KEY_VERSION = "depth_clock_version"
    const val PREF_KEY_VERSION_HOME = "depth_clock_version_home"
    const val PREF_KEY_VERSION_LOCK = "depth_clock_version_lock"

    /**
     * targets lists the screens whose folders received the pending files. The third field is
     * reported true only together with a successful commit.
     */
    data class FinalizeResult(
        val committed: Boolean,
        val targets: Set<Target>,
        val samsungLockBlocked: Boolean = false
    )

    /**
     * Position limits are fractions of image height: computeClockPositionY clamps its result to
     * 0.18..0.55, and it returns 0.25 when no row of the foreground is occupied.
     */
    private const val MIN_POSITION_Y = 0.18f
    private const val MAX_POSITION_Y = 0.55f
    private const val FALLBACK_POSITION_Y = 0.25f
    /**
     * A scaled pixel counts as occupied when its alpha is at least 128 of 255. A row counts once
     * at least 2% of the 108 scan columns are occupied, which is 2 pixels after truncation.
     */
    private const val ALPHA_THRESHOLD = 128
    private const val SCAN_WIDTH = 108
    private const val MIN_OCCUPIED_FRACTION = 0.02f
    private const val CLOCK_RAISE_ABOVE_SUBJECT = 0.02f
    /**
     * The opening uses a 9-pixel square window (radius 4 each side) and the feathering uses a
     * 5-pixel box (radius 2).
     */
    private const val EDGE_OPEN_RADIUS = 4
    private const val EDGE_FEATHER_RADIUS = 2

    /**
     * Creates the root folder on first use, so every path helper below returns a file whose parent
     * exists.
     */
    fun dir(context: Context, ): File =
        File(context.filesDir, DIR_NAME).apply { if (!exists()) mkdirs() }

    /**
     * These overloads without a target point at the root-level files, the same paths as the
     * private legacy helpers.
     */
    fun bgFile(context: Context, ): File = File(dir(context), BG_FILE)
    fun fgFile(context: Context, ): File = File(dir(context), FG_FILE)
    fun configFile(context: Context, ): File = File(dir(context), CONFIG_FILE)

    fun bgFile(context: Context, target: Target): File =
        File(targetDir(context, target), BG_FILE)

    fun fgFile(context: Context, target: Target): File =
        File(targetDir(context, target), FG_FILE)

    fun configFile(context: Context, target: Target): File =
        File(targetDir(context, target), CONFIG_FILE)

    fun prefs(context: Context, ): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Uses the same order as loadTargetForPreview: a complete HOME set, then a complete LOCK set,
     * otherwise the three root-level files.
     */
    fun hasCache(context: Context, ): Boolean {
        val target = loadTargetForPreview(context)
        return if (target != null) {
            hasCache(context, target)
        } else {
            hasLegacyCache(context)
        }
    }

    /**
     * A set counts only when all three files exist, so a partly written set is treated as absent.
     */
    fun hasCache(context: Context, target: Target): Boolean =
        bgFile(context, target).exists() &&
                fgFile(context, target).exists() &&
                configFile(context, target).exists()

    /**
     * PENDING returns early because pending assets are never versioned. commit() writes
     * synchronously, so in commitPendingToTargets the new value is stored before broadcastReload
     * runs; for example, a stored 3 becomes 4.
     */
    fun bumpVersion(context: Context, target: Target) {
        val key = when (target) {
            Target.HOME -> PREF_KEY_VERSION_HOME
            Target.LOCK -> PREF_KEY_VERSION_LOCK
            Target.PENDING -> return
        }
        val prefs = prefs(context)
        val current = prefs.getLong(key, 0L)
        prefs.edit().putLong(key, current + 1L).commit()
    }

    /**
     * Returns 0 for PENDING and for a target that has never been committed, so a first commit
     * moves the value from 0 to 1.
     */
    fun version(context: Context, target: Target): Long {
        val key = when (target) {
            Target.HOME -> PREF_KEY_VERSION_HOME
            Target.LOCK -> PREF_KEY_VERSION_LOCK
            Target.PENDING -> return 0L
        }
        return prefs(context).getLong(key, 0L)
    }

    /**
     * Reads the HOME set if it is complete, else LOCK, else the root-level file. A missing or
     * undecodable file yields null.
     */
    fun loadBg(context: Context, ): Bitmap? {
        val target = loadTargetForPreview(context)
        return decodeBitmap(
            target?.let { bgFile(context, it) } ?: legacyBgFile(context)
        )
    }

    fun loadFg(context: Context, ): Bitmap? {
        val target = loadTargetForPreview(context)
        return decodeBitmap(
            target?.let { fgFile(context, it) } ?: legacyFgFile(context)
        )
    }

    /**
     * Uses the same lookup as loadBg. A missing file, JSON that fails to parse, or a throw from
     * DepthClockConfig.fromJson gives null, and the last two are logged first.
     */
    fun loadConfig(context: Context, ): DepthClockConfig? {
        val target = loadTargetForPreview(context)
        val file = target?.let { configFile(context, it) } ?: legacyConfigFile(context)
        return if (file.exists()) {
            try {
                DepthClockConfig.fromJson(JSONObject(file.readText()))
            } catch (error: Throwable) {
                ReleaseSafeLog.e(TAG, "Failed to load depth clock config", error)
                null
            }
        } else {
            null
        }
    }

    fun loadBg(context: Context, target: Target): Bitmap? =
        decodeBitmap(bgFile(context, target))

    fun loadFg(context: Context, target: Target): Bitmap? =
        decodeBitmap(fgFile(context, target))

    fun loadConfig(context: Context, target: Target): DepthClockConfig? =
        decodeConfig(configFile(context, target))

    fun loadLegacyBg(context: Context, ): Bitmap? =
        decodeBitmap(legacyBgFile(context))

    fun loadLegacyFg(context: Context, ): Bitmap? =
        decodeBitmap(legacyFgFile(context))

    fun loadLegacyConfig(context: Context, ): DepthClockConfig? =
        decodeConfig(legacyConfigFile(context))

    /**
     * Produces a coarse fingerprint. The image is resampled to 32×32 with filtering, so two
     * bitmaps that differ only in detail lost at that size hash alike.
     */
    fun hashBitmap(bitmap: Bitmap): String {
        val sample = Bitmap.createScaledBitmap(bitmap, 32, 32, true)
        val pixels = IntArray(32 * 32)
        sample.getPixels(pixels, 0, 32, 0, 0, 32, 32)
        // The identity check keeps the caller's bitmap from being recycled when the scaled result
        // is the same object.
        if (sample != bitmap) sample.recycle()
        // FNV-1a style loop starting from the 64-bit offset basis, but each whole 32-bit ARGB
        // pixel is folded in at once rather than byte by byte. The mask keeps negative Ints from
        // sign-extending into the upper 32 bits.
        var hash = 1469598103934665603L
        for (pixel in pixels) {
            hash = hash xor (pixel.toLong() and 0xFFFFFFFFL)
            hash *= 1099511628211L // FNV-1a 64-bit prime
        }
        // toString(16) runs on a signed Long, so a hash whose top bit is set comes out with a
        // leading minus sign.
        return hash.toString(16)
    }

    /**
     * On Android 14 (API 34) and later, home and lock are checked separately and a match on either
     * counts. Before that, only the wallpaperInfo reported by WallpaperManager is checked. An
     * exception while reading wallpaper info counts as not active.
     */
    fun isDepthClockActive(context: Context): Boolean {
        val wm = WallpaperManager.getInstance(context)
        val packageName = context.packageName
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            isDepthClockWallpaper(
                runCatching { WallpaperCompat.homeWallpaperInfo(wm) }.getOrNull(),
                packageName
            ) || isDepthClockWallpaper(
                runCatching { WallpaperCompat.lockWallpaperInfo(wm) }.getOrNull(),
                packageName
            )
        } else {
            isDepthClockWallpaper(
                runCatching { wm.wallpaperInfo }.getOrNull(),
                packageName
            )
        }
    }

    private fun legacyBgFile(context: Context): File = File(dir(context), BG_FILE)
    private fun legacyFgFile(context: Context): File = File(dir(context), FG_FILE)
    private fun legacyConfigFile(context: Context): File = File(dir(context), CONFIG_FILE)

    private fun hasLegacyCache(context: Context): Boolean =
        legacyBgFile(context).exists() &&
                legacyFgFile(context).exists() &&
                legacyConfigFile(context).exists()

    /**
     * Saving never touches the committed folders; the assets stay pending until a finalize or
     * commit call copies them.
     */
    fun save(context: Context, bg: Bitmap, fg: Bitmap, config: DepthClockConfig): Boolean =
        savePending(context, bg, fg, config)

    /**
     * Writes the three pending files in order. Any exception, including one from compressing a
     * bitmap or serialising the config, is logged and turns into false.
     */
    fun savePending(context: Context, bg: Bitmap, fg: Bitmap, config: DepthClockConfig): Boolean {
        return try {
            writeBitmapAtomic(bgFile(context, Target.PENDING), bg)
            writeBitmapAtomic(fgFile(context, Target.PENDING), fg)
            writeConfigAtomic(configFile(context, Target.PENDING), config)
            true
        } catch (error: Throwable) {
            ReleaseSafeLog.e(TAG, "Failed to save depth clock cache", error)
            false
        }
    }

    /**
     * Removes the root-level files, every target folder including PENDING, and the session keys.
     * Version counters are left alone, so later commits keep increasing them.
     */
    fun clear(context: Context, ) {
        deleteRecursively(bgFile(context))
        deleteRecursively(fgFile(context))
        deleteRecursively(configFile(context))
        Target.entries.forEach { target ->
            deleteRecursively(targetDir(context, target))
        }
        clearPendingSession(context)
    }

    fun clearPending(context: Context, ) {
        clearTarget(context, Target.PENDING)
    }

    /**
     * Meant to run before the wallpaper is applied. It records the current home and lock wallpaper
     * IDs (-1 when they can't be read) and whether this app's engine already occupies each screen.
     * finalizePendingApply and resolveTargetForFlags later compare against these values. It also
     * drops flags left by an earlier recordWallpaperFlags call.
     */
    fun beginApplySession(context: Context, ) {
        val prefs = prefs(context)
        val wm = WallpaperManager.getInstance(context)
        val now = System.currentTimeMillis()
        val homeId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM) }.getOrDefault(-1)
        val lockId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_LOCK) }.getOrDefault(-1)
        val editor = prefs.edit()
            .putLong(PREF_KEY_PENDING_SESSION, now)
            .putInt(PREF_KEY_BASE_HOME_ID, homeId)
            .putInt(PREF_KEY_BASE_LOCK_ID, lockId)
            .remove(PREF_KEY_PENDING_WALLPAPER_FLAGS)
        // From API 34 the active flags are stored per screen. Earlier releases store one flag,
        // matching the single wallpaperInfo check in finalizePendingApply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val homeActive = isDepthClockWallpaper(
                runCatching { WallpaperCompat.homeWallpaperInfo(wm) }.getOrNull(),
                context.packageName
            )
            val lockActive = isDepthClockWallpaper(
                runCatching { WallpaperCompat.lockWallpaperInfo(wm) }.getOrNull(),
                context.packageName
            )
            editor
                .putBoolean(PREF_KEY_BASE_HOME_ACTIVE, homeActive)
                .putBoolean(PREF_KEY_BASE_LOCK_ACTIVE, lockActive)
        } else {
            val anyActive = isDepthClockWallpaper(
                runCatching { wm.wallpaperInfo }.getOrNull(),
                context.packageName
            )
            editor.putBoolean(PREF_KEY_BASE_ANY_ACTIVE, anyActive)
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so later reads in the same process already see the snapshot.
        editor.apply()
    }

    /**
     * Decides which screens the pending assets now belong to by comparing the live wallpaper state
     * with the beginApplySession snapshot. A successful commit clears the pending folder and the
     * session keys.
     */
    fun finalizePendingApply(context: Context, ): FinalizeResult {
        if (!hasPendingCache(context)) return FinalizeResult(false, emptySet())
        val prefs = prefs(context)
        val pendingSession = prefs.getLong(PREF_KEY_PENDING_SESSION, 0L)
        // Without a session there is no snapshot to compare, so the pending set goes to the
        // root-level files and is reported as HOME.
        if (pendingSession == 0L) {
            val committed = commitPendingToLegacy(context)
            return FinalizeResult(committed, if (committed) setOf(Target.HOME) else emptySet())
        }

        val wm = WallpaperManager.getInstance(context)
        val changed = mutableSetOf<Target>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val beforeHomeId = prefs.getInt(PREF_KEY_BASE_HOME_ID, -1)
            val beforeLockId = prefs.getInt(PREF_KEY_BASE_LOCK_ID, -1)
            val beforeHomeActive = prefs.getBoolean(PREF_KEY_BASE_HOME_ACTIVE, false)
            val beforeLockActive = prefs.getBoolean(PREF_KEY_BASE_LOCK_ACTIVE, false)
            val homeInfo = runCatching { WallpaperCompat.homeWallpaperInfo(wm) }.getOrNull()
            val lockInfo = runCatching { WallpaperCompat.lockWallpaperInfo(wm) }.getOrNull()
            val homeId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM) }.getOrDefault(-1)
            val lockId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_LOCK) }.getOrDefault(-1)
            // A screen counts as changed when this app's engine is now on it and either its
            // wallpaper ID moved or the engine wasn't there at session start. Example: snapshot
            // home ID 12 and inactive, live home ID 12 with this engine, so HOME is added; lock ID
            // unchanged and already active at the snapshot, so LOCK is not added.
            if (isDepthClockWallpaper(homeInfo, context.packageName) &&
                (homeId != beforeHomeId || !beforeHomeActive)
            ) {
                changed.add(Target.HOME)
            }
            if (isDepthClockWallpaper(lockInfo, context.packageName) &&
                (lockId != beforeLockId || !beforeLockActive)
            ) {
                changed.add(Target.LOCK)
            }
        } else {
            // Below API 34 only one wallpaperInfo is available. So an ID change on either screen,
            // or a newly active engine, commits to the root-level files and reports HOME.
            val beforeHomeId = prefs.getInt(PREF_KEY_BASE_HOME_ID, -1)
            val beforeLockId = prefs.getInt(PREF_KEY_BASE_LOCK_ID, -1)
            val beforeAnyActive = prefs.getBoolean(PREF_KEY_BASE_ANY_ACTIVE, false)
            val activeInfo = runCatching { wm.wallpaperInfo }.getOrNull()
            val activeIsDepthClock = isDepthClockWallpaper(activeInfo, context.packageName)
            val homeId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM) }.getOrDefault(-1)
            val lockId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_LOCK) }.getOrDefault(-1)
            val anyChanged = activeIsDepthClock &&
                (homeId != beforeHomeId || lockId != beforeLockId || !beforeAnyActive)
            if (anyChanged) {
                val committed = commitPendingToLegacy(context)
                return FinalizeResult(
                    committed,
                    if (committed) setOf(Target.HOME) else emptySet()
                )
            }
        }

        // Reached when the engine is on no screen or nothing moved since the snapshot. The pending
        // files and session stay in place for a later attempt.
        if (changed.isEmpty()) return FinalizeResult(false, emptySet())

        // Lock is reported blocked only when home changed but lock did not, the engine was last
        // recorded with FLAG_LOCK, and the lock wallpaper guard reports this service as blocked on
        // the lock screen.
        val samsungLockBlocked = changed.contains(Target.HOME) &&
            !changed.contains(Target.LOCK) &&
            pendingEngineTargetedLock(context) &&
            SamsungLockWallpaperGuard.isLiveLockBlocked(
                context,
                DepthClockWallpaperService::class.java.name
            )

        // The session is cleared only after success, so a failed copy can be retried against the
        // same snapshot.
        val committed = commitPendingToTargets(context, changed)
        if (committed) {
            clearPendingSession(context)
        }
        return FinalizeResult(
            committed = committed,
            targets = changed,
            samsungLockBlocked = committed && samsungLockBlocked
        )
    }

    /**
     * Stores flags for pendingEngineTargetedLock; nothing is stored below API 34. Call it after
     * beginApplySession, which clears this key.
     */
    fun recordWallpaperFlags(context: Context, flags: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        prefs(context).edit()
            .putInt(PREF_KEY_PENDING_WALLPAPER_FLAGS, flags)
            .apply()
    }

    /**
     * A single flag picks its screen directly. Both flags are resolved by the same snapshot
     * comparison that finalizePendingApply uses, and the fallback is returned when there is no
     * session. Example: flags SYSTEM|LOCK, home ID changed and lock unchanged and already active,
     * so HOME. Below API 34 the result is always HOME.
     */
    fun resolveTargetForFlags(context: Context, flags: Int, fallback: Target): Target {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return Target.HOME
        val systemFlag = (flags and WallpaperManager.FLAG_SYSTEM) != 0
        val lockFlag = (flags and WallpaperManager.FLAG_LOCK) != 0
        return when {
            systemFlag && !lockFlag -> Target.HOME
            lockFlag && !systemFlag -> Target.LOCK
            systemFlag && lockFlag -> {
                val prefs = prefs(context)
                val pendingSession = prefs.getLong(PREF_KEY_PENDING_SESSION, 0L)
                if (pendingSession == 0L) return fallback

                val wm = WallpaperManager.getInstance(context)
                val homeChanged = if (isDepthClockWallpaper(
                        runCatching { WallpaperCompat.homeWallpaperInfo(wm) }.getOrNull(),
                        context.packageName
                    )
                ) {
                    val homeId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM) }.getOrDefault(-1)
                    homeId != prefs.getInt(PREF_KEY_BASE_HOME_ID, -1) ||
                        !prefs.getBoolean(PREF_KEY_BASE_HOME_ACTIVE, false)
                } else {
                    false
                }
                val lockChanged = if (isDepthClockWallpaper(
                        runCatching { WallpaperCompat.lockWallpaperInfo(wm) }.getOrNull(),
                        context.packageName
                    )
                ) {
                    val lockId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_LOCK) }.getOrDefault(-1)
                    lockId != prefs.getInt(PREF_KEY_BASE_LOCK_ID, -1) ||
                        !prefs.getBoolean(PREF_KEY_BASE_LOCK_ACTIVE, false)
                } else {
                    false
                }

                when {
                    // Both screens changed, or neither, is ambiguous, so the caller's fallback
                    // wins. Flags with neither bit set also reach the outer fallback.
                    homeChanged && !lockChanged -> Target.HOME
                    lockChanged && !homeChanged -> Target.LOCK
                    else -> fallback
                }
            }
            else -> fallback
        }
    }

    /**
     * Commits only inside an active session, by delegating to finalizePendingApply. Without a
     * session it returns false and leaves the pending files in place rather than taking the
     * root-level path.
     */
    fun commitPendingForLiveEngine(context: Context, ): Boolean {
        return if (!hasPendingCache(context)) {
            false
        } else if (prefs(context).getLong(PREF_KEY_PENDING_SESSION, 0L) != 0L) {
            finalizePendingApply(context).committed
        } else {
            false
        }
    }

    /**
     * PENDING is filtered out so a set is never copied onto itself. Each target gets its three
     * files and then its version bump, and one reload broadcast follows all targets. An empty set
     * still broadcasts and returns true. Pending files are not removed here.
     */
    fun commitPendingToTargets(context: Context, targets: Set<Target>): Boolean {
        if (!hasPendingCache(context)) return false
        return try {
            val sourceBg = bgFile(context, Target.PENDING)
            val sourceFg = fgFile(context, Target.PENDING)
            val sourceConfig = configFile(context, Target.PENDING)

            targets
                .filter { it != Target.PENDING }
                .forEach { target ->
                    writeFileAtomic(sourceBg, bgFile(context, target))
                    writeFileAtomic(sourceFg, fgFile(context, target))
                    writeFileAtomic(sourceConfig, configFile(context, target))
                    bumpVersion(context, target)
                }

            broadcastReload(context)
            true
        } catch (error: Throwable) {
            ReleaseSafeLog.e(TAG, "Failed to commit pending depth clock cache", error)
            false
        }
    }

    fun hasPendingCache(context: Context, ): Boolean =
        hasCache(context, Target.PENDING)

    /**
     * Copies the root-level files into whichever of HOME or LOCK lacks a complete set, bumping
     * that target's version, and keeps the root files. It returns early when no root set exists or
     * both targets are complete. A failure is logged as a warning, and a target copied before it
     * stays copied.
     */
    fun ensureTargetCachesMigrated(context: Context) {
        if (!hasLegacyCache(context)) return
        val hasHome = hasCache(context, Target.HOME)
        val hasLock = hasCache(context, Target.LOCK)
        if (hasHome && hasLock) return
        try {
            if (!hasHome) {
                writeFileAtomic(legacyBgFile(context), bgFile(context, Target.HOME))
                writeFileAtomic(legacyFgFile(context), fgFile(context, Target.HOME))
                writeFileAtomic(legacyConfigFile(context), configFile(context, Target.HOME))
                bumpVersion(context, Target.HOME)
            }
            if (!hasLock) {
                writeFileAtomic(legacyBgFile(context), bgFile(context, Target.LOCK))
                writeFileAtomic(legacyFgFile(context), fgFile(context, Target.LOCK))
                writeFileAtomic(legacyConfigFile(context), configFile(context, Target.LOCK))
                bumpVersion(context, Target.LOCK)
            }
        } catch (error: Throwable) {
            ReleaseSafeLog.w(TAG, "Failed to migrate legacy depth clock cache", error)
        }
    }

    /**
     * Copies pending to the root-level files and bumps the shared version. It then clears the
     * pending folder and session keys before broadcasting.
     */
    fun commitPendingToLegacy(context: Context, ): Boolean {
        if (!hasPendingCache(context)) return false
        return try {
            writeFileAtomic(bgFile(context, Target.PENDING), legacyBgFile(context))
            writeFileAtomic(fgFile(context, Target.PENDING), legacyFgFile(context))
            writeFileAtomic(configFile(context, Target.PENDING), legacyConfigFile(context))
            bumpLegacyVersion(context)
            clearPendingSession(context)
            broadcastReload(context)
            true
        } catch (error: Throwable) {
            ReleaseSafeLog.e(TAG, "Failed to commit legacy depth clock cache", error)
            false
        }
    }

    private fun bumpLegacyVersion(context: Context) {
        val prefs = prefs(context)
        val current = prefs.getLong(PREF_KEY_VERSION, 0L)
        prefs.edit().putLong(PREF_KEY_VERSION, current + 1L).commit()
    }

    /**
     * The explicit package keeps the reload intent inside this app. A send failure is swallowed
     * because the files are already committed by this point.
     */
    private fun broadcastReload(context: Context) {
        runCatching {
            context.sendBroadcast(
                Intent("dev.ralvirex.frames.action.DEPTH_CLOCK_RELOAD")
                    .setPackage(context.packageName)
            )
        }
    }

    /**
     * ARGB_8888 keeps the alpha channel that the foreground layer depends on. decodeFile returns
     * null for unreadable data, and a thrown error is logged and also becomes null.
     */
    private fun decodeBitmap(file: File): Bitmap? {
        if (!file.exists()) return null
        return runCatching {
            BitmapFactory.decodeFile(
                file.absolutePath,
                BitmapFactory.Options().apply {
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                }
            )
        }.onFailure { error ->
            ReleaseSafeLog.e(TAG, "Failed to decode ${file.name}", error)
        }.getOrNull()
    }

    private fun decodeConfig(file: File): DepthClockConfig? {
        if (!file.exists()) return null
        return runCatching {
            DepthClockConfig.fromJson(JSONObject(file.readText()))
        }.onFailure { error ->
            ReleaseSafeLog.e(TAG, "Failed to load depth clock config", error)
        }.getOrNull()
    }

    /**
     * HOME wins when both sets are complete; null sends callers to the root-level files.
     */
    private fun loadTargetForPreview(context: Context): Target? {
        if (hasCache(context, Target.HOME)) return Target.HOME
        if (hasCache(context, Target.LOCK)) return Target.LOCK
        return null
    }

    /**
     * Like dir, it recreates the folder on each call, so callers always get an existing parent.
     */
    private fun targetDir(context: Context, target: Target): File =
        File(dir(context), target.dirName).apply { if (!exists()) mkdirs() }

    /**
     * Deletes the pending assets as well as the session keys. It runs after each successful commit
     * and from clear.
     */
    fun clearPendingSession(context: Context) {
        clearTarget(context, Target.PENDING)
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
     * targetDir creates the folder if needed, deleteRecursively removes it with its contents, and
     * mkdirs leaves an empty folder behind.
     */
    private fun clearTarget(context: Context, target: Target) {
        deleteRecursively(targetDir(context, target))
        targetDir(context, target).mkdirs()
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. Failed
     * deletes are ignored.
     */
    private fun deleteRecursively(file: File) {
        if (!file.exists()) return
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteRecursively(it) }
        }
        file.delete()
    }

    /**
     * True when the last recorded flags include FLAG_LOCK. No recorded flags read as 0, which
     * gives false.
     */
    private fun pendingEngineTargetedLock(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return false
        val flags = prefs(context).getInt(PREF_KEY_PENDING_WALLPAPER_FLAGS, 0)
        return (flags and WallpaperManager.FLAG_LOCK) != 0
    }

    /**
     * Both the package and the service class must match, so another app's wallpaper or another
     * service of this app doesn't count.
     */
    private fun isDepthClockWallpaper(info: WallpaperInfo?, packageName: String): Boolean {
        return info != null &&
            info.packageName == packageName &&
            info.serviceName == DepthClockWallpaperService::class.java.name
    }

    /**
     * Copies into a .tmp sibling first, then swaps it in by rename. If the rename fails, the temp
     * file is copied over the target and deleted. A throw from the first copy leaves the existing
     * target untouched.
     */
    private fun writeFileAtomic(source: File, target: File) {
        val tmp = File(target.parentFile, target.name + TMP_SUFFIX)
        source.copyTo(tmp, overwrite = true)
        if (target.exists()) {
            target.delete()
        }
        if (!tmp.renameTo(target)) {
            tmp.copyTo(target, overwrite = true)
            tmp.delete()
        }
    }

    /**
     * Uses the same temp-then-rename swap as writeFileAtomic. The quality value 100 has no effect
     * for PNG, which is lossless, and use closes the stream even if compress throws.
     */
    private fun writeBitmapAtomic(target: File, bitmap: Bitmap) {
        val tmp = File(target.parentFile, target.name + TMP_SUFFIX)
        FileOutputStream(tmp).use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
        }
        if (target.exists()) {
            target.delete()
        }
        if (!tmp.renameTo(target)) {
            tmp.copyTo(target, overwrite = true)
            tmp.delete()
        }
    }

    /**
     * Uses the same swap, with the config serialised as UTF-8 JSON text.
     */
    private fun writeConfigAtomic(target: File, config: DepthClockConfig) {
        val tmp = File(target.parentFile, target.name + TMP_SUFFIX)
        tmp.writeText(config.toJson().toString())
        if (target.exists()) {
            target.delete()
        }
        if (!tmp.renameTo(target)) {
            tmp.copyTo(target, overwrite = true)
            tmp.delete()
        }
    }

    /** Normalized clock position (0 top, 1 bottom), just above the topmost occupied row of fg. */
    fun computeClockPositionY(fg: Bitmap): Float {
        // Scans a copy 108 pixels wide with the height kept in proportion; for example, a
        // 1080×2340 foreground becomes 108×234.
        val w = SCAN_WIDTH
        val h = (fg.height.toFloat() / fg.width * w).toInt().coerceAtLeast(1)
        // filter=false uses nearest-neighbour sampling, so alpha keeps source values instead of
        // being averaged across the edge.
        val scaled = Bitmap.createScaledBitmap(fg, w, h, false)
        val pixels = IntArray(w * h)
        scaled.getPixels(pixels, 0, w, 0, 0, w, h)
        if (scaled != fg) scaled.recycle()
        // 2% of 108 is 2.16, which truncates to 2 occupied pixels.
        val minCount = (w * MIN_OCCUPIED_FRACTION).toInt().coerceAtLeast(1)
        var firstRow = -1
        // The scan runs top-down, and the first row with enough opaque pixels is taken as the top
        // of the subject.
        for (y in 0 until h) {
            var count = 0
            for (x in 0 until w) {
                if ((pixels[y * w + x] ushr 24) >= ALPHA_THRESHOLD) count++
            }
            if (count >= minCount) {
                firstRow = y
                break
            }
        }
        // A fully transparent foreground gives the fixed 0.25.
        if (firstRow == -1) return FALLBACK_POSITION_Y
        // For the 108×234 case, first row 70 gives 70/234 ≈ 0.299, minus 0.02 gives 0.279, which
        // is inside the range. Row 20 gives 0.085 − 0.02 = 0.065, clamped up to 0.18. Row 200
        // gives about 0.835, clamped down to 0.55.
        val topNormalized = firstRow.toFloat() / h
        return (topNormalized - CLOCK_RAISE_ABOVE_SUBJECT)
            .coerceIn(MIN_POSITION_Y, MAX_POSITION_Y)
    }

    /**
     * Morphological open (min → max) removes thin rim alpha, then a light box
     * blur feathers the silhouette edge.
     */
    fun refineForegroundEdges(fg: Bitmap): Bitmap {
        val width = fg.width
        val height = fg.height
        val size = width * height
        val pixels = IntArray(size)
        fg.getPixels(pixels, 0, width, 0, 0, width, height)
        // ushr reads the top byte as 0..255 without sign, so fully opaque pixels don't come out
        // negative.
        val alpha = IntArray(size) { pixels[it] ushr 24 }
        // Min then max over the same 9×9 window: any opaque region thinner than 9 pixels across is
        // erased by the min pass and not restored by the max pass, while larger shapes get their
        // outline back.
        val eroded = separableMinFilter(alpha, width, height, EDGE_OPEN_RADIUS)
        val opened = separableMaxFilter(eroded, width, height, EDGE_OPEN_RADIUS)
        // The blur averages over up to 5×5 pixels, turning the hard step left by the opening into
        // a short ramp.
        val feathered = separableBoxBlur(opened, width, height, EDGE_FEATHER_RADIUS)
        // The result is a new ARGB_8888 bitmap; the input bitmap is only read.
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Colour channels are taken unchanged from the original pixels, and only the alpha byte is
        // replaced.
        val outPixels = IntArray(size) { index ->
            val a = feathered[index].coerceIn(0, 255)
            (pixels[index] and 0x00FFFFFF) or (a shl 24)
        }
        out.setPixels(outPixels, 0, width, 0, 0, width, height)
        return out
    }

    /**
     * Two 1-D passes, rows then columns, give the minimum over a (2r+1)×(2r+1) square clipped at
     * the image border, so border pixels only consider neighbours inside the image. Starting at
     * 255 makes the start value neutral for alpha inputs.
     */
    private fun separableMinFilter(input: IntArray, width: Int, height: Int, radius: Int): IntArray {
        val size = width * height
        val temp = IntArray(size)
        var index = 0
        for (y in 0 until height) {
            for (x in 0 until width) {
                var minVal = 255
                val x0 = max(0, x - radius)
                val x1 = min(width - 1, x + radius)
                for (nx in x0..x1) {
                    val v = input[y * width + nx]
                    if (v < minVal) minVal = v
                }
                temp[index] = minVal
                index++
            }
        }
        val output = IntArray(size)
        // The column pass reads the row-pass result, so each output value covers the full square.
        for (x in 0 until width) {
            for (y in 0 until height) {
                var minVal = 255
                val y0 = max(0, y - radius)
                val y1 = min(height - 1, y + radius)
                val centerIndex = y * width + x
                for (ny in y0..y1) {
                    val v = temp[ny * width + x]
                    if (v < minVal) minVal = v
                }
                output[centerIndex] = minVal
            }
        }
        return output
    }

    /**
     * Mirrors the min filter, with 0 as the starting value. Run after the min filter, it completes
     * the opening.
     */
    private fun separableMaxFilter(input: IntArray, width: Int, height: Int, radius: Int): IntArray {
        val size = width * height
        val temp = IntArray(size)
        var index = 0
        for (y in 0 until height) {
            for (x in 0 until width) {
                var maxVal = 0
                val x0 = max(0, x - radius)
                val x1 = min(width - 1, x + radius)
                for (nx in x0..x1) {
                    val v = input[y * width + nx]
                    if (v > maxVal) maxVal = v
                }
                temp[index] = maxVal
                index++
            }
        }
        val output = IntArray(size)
        for (x in 0 until width) {
            for (y in 0 until height) {
                var maxVal = 0
                val y0 = max(0, y - radius)
                val y1 = min(height - 1, y + radius)
                val centerIndex = y * width + x
                for (ny in y0..y1) {
                    val v = temp[ny * width + x]
                    if (v > maxVal) maxVal = v
                }
                output[centerIndex] = maxVal
            }
        }
        return output
    }

    /**
     * Horizontal then vertical averaging gives a box blur. Each average divides by the number of
     * in-image samples, so at x=0 with radius 2 it uses 3 pixels instead of 5 and edges don't
     * darken. Integer division truncates: samples 255, 255, 254, 0, 0 sum to 764 and average to
     * 152.
     */
    private fun separableBoxBlur(input: IntArray, width: Int, height: Int, radius: Int): IntArray {
        fun blurPass(src: IntArray, horizontal: Boolean): IntArray {
            val size = width * height
            val dst = IntArray(size)
            if (horizontal) {
                var index = 0
                for (y in 0 until height) {
                    for (x in 0 until width) {
                        var sum = 0
                        var count = 0
                        val x0 = max(0, x - radius)
                        val x1 = min(width - 1, x + radius)
                        for (nx in x0..x1) {
                            sum += src[y * width + nx]
                            count++
                        }
                        dst[index] = sum / count
                        index++
                    }
                }
            } else {
                for (x in 0 until width) {
                    for (y in 0 until height) {
                        var sum = 0
                        var count = 0
                        val y0 = max(0, y - radius)
                        val y1 = min(height - 1, y + radius)
                        for (ny in y0..y1) {
                            sum += src[ny * width + x]
                            count++
                        }
                        dst[y * width + x] = sum / count
                    }
                }
            }
            return dst
        }
        return blurPass(blurPass(input, horizontal = true), horizontal = false)
    }
}
