/*
 * Stores a composed wallpaper as a JSON description plus PNG images under the app's files
 * directory, reads it back as a Loaded value, and moves it between the draft, pending, home, lock
 * and legacy-root folders. An apply runs in order: beginApplySession records the current wallpaper
 * ids and whether this app's live wallpaper service is showing, savePending stages the canvas,
 * recordWallpaperFlags may store the requested slots, and finalizePendingApply compares the
 * current state with that baseline to pick the slots to commit. Committing copies the staged files
 * into each slot folder, increments a per-slot version counter in shared preferences and sends a
 * package-scoped reload broadcast. Loading with forPlayback subsamples images to budgets derived
 * from the screen size.
 */
package dev.ralvirex.frames.ui.diy

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import compat.WallpaperCompat
import dev.ralvirex.frames.ui.live.DepthClockConfig
import dev.ralvirex.frames.ui.live.DepthClockRenderer
import dev.ralvirex.frames.ui.live.SamsungLockWallpaperGuard
import dev.ralvirex.frames.utils.ReleaseSafeLog
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * On-disk representation of a composed wallpaper ('diy_wallpaper' dir, composition.json +
 * bg.png + per-layer PNGs).
 *
 * Save/Apply stage into `diy_wallpaper/pending`. Per-target dirs (`home`/`lock`) hold the
 * applied compositions. Legacy `diy_wallpaper/composition.json` stays mirrored from `home`.
 */
object DiyComposition {

    /**
     * Root folder for applied compositions; the home, lock and pending subfolders live inside it
     * next to the legacy root files, so code that empties this root touches top-level files only.
     */
    const val DIR_LIVE = "diy_wallpaper"
    /** Draft composition dir, separate from the applied one. */
    const val DIR_DRAFT = "diy_draft"

    /** Wallpaper slot a composition is stored for. */
    enum class Target(val dirName: String) {
        HOME("home"),
        LOCK("lock"),
        /** Staged during editor Apply before the system sheet resolves home/lock. */
        PENDING("pending")
    }

    /**
     * Per-slot counters raised by bumpVersion on each commit into that slot; PENDING has no
     * counter.
     */
    const val PREF_KEY_VERSION_HOME = "diy_wallpaper_version_home"
    const val PREF_KEY_VERSION_LOCK = "diy_wallpaper_version_lock"

    private const val TAG = "DiyComposition"
    private const val JSON_FILE = "composition.json"
    private const val BG_FILE = "bg.png"
    private const val PREFS_NAME = "diy_wallpaper_prefs"
    /**
     * Holds the session start time; a missing or zero value is how resolveTargetForFlags and
     * finalizePendingApply tell that no session baseline exists.
     */
    private const val PREF_KEY_PENDING_SESSION = "diy_wallpaper_pending_session"
    /**
     * Baseline wallpaper ids captured at session start, stored as -1 when the id could not be
     * read.
     */
    private const val PREF_KEY_BASE_HOME_ID = "diy_wallpaper_base_home_id"
    private const val PREF_KEY_BASE_LOCK_ID = "diy_wallpaper_base_lock_id"
    private const val PREF_KEY_BASE_HOME_ACTIVE = "diy_wallpaper_base_home_active"
    private const val PREF_KEY_BASE_LOCK_ACTIVE = "diy_wallpaper_base_lock_active"
    /** Below API 34: whether the DIY service was active when the session began. */
    private const val PREF_KEY_BASE_ANY_ACTIVE = "diy_wallpaper_base_any_active"
    /** Wallpaper flags recorded for the pending apply. */
    private const val PREF_KEY_PENDING_WALLPAPER_FLAGS = "diy_wallpaper_pending_flags"

    /** Minimum longest-edge decode budget per image layer. */
    private const val MIN_LAYER_PLAYBACK_EDGE = 480

    /**
     * Result of load: background settings plus layers in saved stacking order, with bitmaps
     * already decoded and image layers already rendered.
     */
    class Loaded(
        val backgroundColor: Int,
        val backgroundGradient: IntArray?,
        val backgroundBitmap: Bitmap?,
        val layers: List<DiyLayer>
    ) {
        /** Puts this composition on [canvas] (background, then the layers), with nothing selected. */
        fun applyTo(canvas: DiyCanvasView) {
            canvas.setBackgroundColorValue(backgroundColor)
            canvas.backgroundGradient = backgroundGradient
            // A null background bitmap leaves whatever bitmap the canvas already holds instead of
            // clearing it.
            backgroundBitmap?.let { canvas.setBackgroundBitmap(it) }
            layers.forEach { canvas.addLayer(it) }
            canvas.selectLayer(null)
        }
    }

    /** Outcome of [finalizePendingApply]. */
    data class FinalizeResult(
        val committed: Boolean,
        val targets: Set<Target>,
        val samsungLockBlocked: Boolean = false
    )

    /** Snapshot current wallpaper slots as the baseline for a pending apply. */
    fun beginApplySession(context: Context) {
        val wm = WallpaperManager.getInstance(context)
        /**
         * The session timestamp and baselines go into one editor written with apply(). Flags from
         * an earlier session are removed so finalizePendingApply only sees flags recorded after
         * this call.
         */
        val edit = prefs(context).edit()
            .putLong(PREF_KEY_PENDING_SESSION, System.currentTimeMillis())
            .putInt(PREF_KEY_BASE_HOME_ID, runCatching { wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM) }.getOrDefault(-1))
            .putInt(PREF_KEY_BASE_LOCK_ID, runCatching { wm.getWallpaperId(WallpaperManager.FLAG_LOCK) }.getOrDefault(-1))
            .remove(PREF_KEY_PENDING_WALLPAPER_FLAGS)
        /**
         * From API 34 each slot's wallpaper info is checked separately; below it the code reads
         * only wm.wallpaperInfo and stores one combined flag.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val homeInfo = runCatching { WallpaperCompat.homeWallpaperInfo(wm) }.getOrNull()
            edit.putBoolean(PREF_KEY_BASE_HOME_ACTIVE, isDiyWallpaper(homeInfo, context.packageName))
            val lockInfo = runCatching { WallpaperCompat.lockWallpaperInfo(wm) }.getOrNull()
            edit.putBoolean(PREF_KEY_BASE_LOCK_ACTIVE, isDiyWallpaper(lockInfo, context.packageName))
        } else {
            val active = runCatching { wm.wallpaperInfo }.getOrNull()
            edit.putBoolean(PREF_KEY_BASE_ANY_ACTIVE, isDiyWallpaper(active, context.packageName))
        }
        edit.apply()
    }

    fun clearPendingSession(context: Context) {
        // Empties the staged files as well as every session key, so afterwards hasPending is false
        // and finalizePendingApply returns immediately with nothing committed.
        clearFolder(targetDir(context, Target.PENDING))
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
     * Calling this creates the target folder when absent, because targetDir makes it; only the
     * JSON file counts as proof of a stored composition.
     */
    fun hasTarget(context: Context, target: Target): Boolean =
        File(targetDir(context, target), JSON_FILE).exists()

    /**
     * Copy the legacy root composition into the home and lock dirs that don't have one yet.
     */
    fun ensureTargetCompositionsMigrated(context: Context) {
        // Does nothing without a legacy composition; a slot that already has its own JSON keeps
        // it, so once both slots are filled repeated calls copy nothing.
        val legacy = dir(context, DIR_LIVE)
        if (!File(legacy, JSON_FILE).exists()) return
        runCatching {
            if (!hasTarget(context, Target.HOME)) {
                // Only top-level files are copied, which leaves out the home, lock and pending
                // subfolders of the legacy root. If lock fails after home succeeded, home stays
                // migrated and the failure is logged.
                replaceCompositionFiles(legacy, targetDir(context, Target.HOME))
                bumpVersion(context, Target.HOME)
            }
            if (!hasTarget(context, Target.LOCK)) {
                replaceCompositionFiles(legacy, targetDir(context, Target.LOCK))
                bumpVersion(context, Target.LOCK)
            }
        }.onFailure {
            ReleaseSafeLog.w(TAG, "Failed to migrate legacy DIY composition", it)
        }
    }

    /**
     * Unlike dir, this check does not create the draft folder.
     */
    fun hasDraft(context: Context): Boolean =
        File(File(context.filesDir, DIR_DRAFT), JSON_FILE).exists()

    fun hasPending(context: Context): Boolean = hasTarget(context, Target.PENDING)

    fun save(context: Context, canvas: DiyCanvasView, dirName: String = DIR_LIVE): Boolean {
        return runCatching {
            // For the applied root only files are deleted so the home, lock and pending subfolders
            // survive; any other folder, such as the draft or pending one, is emptied completely
            // before writing.
            val outDir = dir(context, dirName)
            // Remove previous files so stale layer PNGs don't accumulate
            outDir.listFiles()?.forEach { if (dirName != DIR_LIVE || it.isFile) it.deleteRecursively() }

            val root = JSONObject()
            root.put("bgColor", canvas.backgroundColorValue)
            // The gradient key is written only when a gradient is set; load returns a null
            // gradient when the key is absent.
            canvas.backgroundGradient?.let { g ->
                val arr = JSONArray(); g.forEach { arr.put(it) }; root.put("bgGradient", arr)
            }
            val bg = canvas.backgroundBitmap
            // A missing or recycled background writes no bgFile key, so load returns no background
            // bitmap.
            if (bg != null && !bg.isRecycled) {
                FileOutputStream(File(outDir, BG_FILE)).use {
                    bg.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                root.put("bgFile", BG_FILE)
            }

            val layersArr = JSONArray()
            // Layers are written in list order and load appends them in the same order, so
            // stacking order survives a round trip.
            canvas.layers.forEachIndexed { index, layer ->
                val obj = JSONObject()
                obj.put("cx", layer.centerX.toDouble())
                obj.put("cy", layer.centerY.toDouble())
                obj.put("scale", layer.scale.toDouble())
                obj.put("rotation", layer.rotation.toDouble())
                obj.put("effect", layer.effect.name)
                when (layer) {
                    is DiyLayer.ImageLayer -> {
                        // Image file names follow the list index, e.g. the third layer writes
                        // layer_2.png; since the folder was cleared first, no file from an
                        // earlier, longer layer list remains.
                        val fileName = "layer_$index.png"
                        FileOutputStream(File(outDir, fileName)).use {
                            layer.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                        }
                        obj.put("type", "image")
                        obj.put("file", fileName)
                        obj.put("cutout", layer.isCutout)
                        obj.put("placeholder", layer.isPlaceholder)
                        // Written explicitly; load only falls back to slotAspect > 0 for JSON that
                        // lacks this key.
                        obj.put("isSlot", layer.isSlot)
                        obj.put("isSample", layer.isSample)
                        obj.put("isSticker", layer.isSticker)
                        obj.put("mask", layer.maskShape.name)
                        obj.put("frame", layer.frameStyle.name)
                        obj.put("outlineWidth", layer.outlineWidthFraction.toDouble())
                        obj.put("outlineColor", layer.outlineColor)
                        obj.put("slotAspect", layer.slotAspect.toDouble())
                        obj.put("cropZoom", layer.cropZoom.toDouble())
                        obj.put("cropOffsetX", layer.cropOffsetX.toDouble())
                        obj.put("cropOffsetY", layer.cropOffsetY.toDouble())
                    }
                    is DiyLayer.TextLayer -> {
                        obj.put("type", "text")
                        obj.put("text", layer.text)
                        obj.put("font", layer.fontKey)
                        obj.put("color", layer.color)
                    }
                    is DiyLayer.ClockLayer -> {
                        obj.put("type", "clock")
                        obj.put("font", layer.fontKey)
                        obj.put("color", layer.color)
                        obj.put("showDate", layer.showDate)
                        obj.put("customTextMode", layer.isCustomText)
                        obj.put("customText", layer.customText)
                    }
                }
                layersArr.put(obj)
            }
            root.put("layers", layersArr)

            // The JSON is written last, and hasTarget, hasDraft and load all key on it; any
            // failure before this point returns false and leaves no JSON, because the old one was
            // deleted above.
            File(outDir, JSON_FILE).writeText(root.toString())
            true
        }.getOrDefault(false)
    }

    /**
     * Stages into diy_wallpaper/pending; because that name differs from DIR_LIVE, the whole
     * pending folder is emptied before writing.
     */
    fun savePending(context: Context, canvas: DiyCanvasView): Boolean =
        save(context, canvas, targetDirName(Target.PENDING))

    fun load(context: Context, target: Target, forPlayback: Boolean = false): Loaded? =
        load(context, targetDirName(target), forPlayback)

    fun loadLegacy(context: Context, forPlayback: Boolean = false): Loaded? =
        load(context, DIR_LIVE, forPlayback)

    /**
     * Returns null when no JSON exists, or logs and returns null when anything throws. Without
     * forPlayback maxEdge is Int.MAX_VALUE, so decodeForPlayback never subsamples and the
     * background keeps full size.
     */
    fun load(context: Context, dirName: String = DIR_LIVE, forPlayback: Boolean = false): Loaded? {
        return runCatching {
            val outDir = dir(context, dirName)
            val file = File(outDir, JSON_FILE)
            if (!file.exists()) return@runCatching null
            val root = JSONObject(file.readText())
            val maxEdge = if (forPlayback) playbackMaxEdge(context) else Int.MAX_VALUE

            val bgColor = root.optInt("bgColor", Color.BLACK)
            val bgGradient = root.optJSONArray("bgGradient")?.let { a ->
                IntArray(a.length()) { i -> a.getInt(i) }
            }
            // When no background file is recorded, or it cannot be decoded, the bitmap is null and
            // loading continues.
            val bgBitmap = root.optString("bgFile").takeIf { it.isNotEmpty() }?.let { name ->
                decodeForPlayback(File(outDir, name), maxEdge)?.let { decoded ->
                    if (forPlayback) prescaleBackground(context, decoded) else decoded
                }
            }

            val layers = mutableListOf<DiyLayer>()
            val arr = root.optJSONArray("layers") ?: JSONArray()
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val layer: DiyLayer = when (obj.optString("type")) {
                    "image" -> {
                        val imgFile = File(outDir, obj.getString("file"))
                        // During playback each image gets its own budget from its stored scale,
                        // aspect and crop zoom; otherwise it shares the unlimited budget.
                        val layerMax = if (forPlayback) layerMaxEdge(context, obj, imgFile) else maxEdge
                        // A layer whose image file is missing or undecodable is skipped and the
                        // loop moves on, so the loaded list can be shorter than the saved one.
                        val bmp = decodeForPlayback(imgFile, layerMax) ?: continue
                        DiyLayer.ImageLayer(bmp,
                            obj.optBoolean("cutout"), obj.optBoolean("placeholder"),
                            frameStyle = enumOrDefault(obj.optString("frame"), FrameStyle.NONE)).apply {
                            maskShape = enumOrDefault(obj.optString("mask"), MaskShape.NONE)
                            outlineWidthFraction = obj.optDouble("outlineWidth", 0.0).toFloat()
                            outlineColor = obj.optInt("outlineColor", Color.WHITE)
                            slotAspect = obj.optDouble("slotAspect", 0.0).toFloat()
                            cropZoom = obj.optDouble("cropZoom", 1.0).toFloat()
                            cropOffsetX = obj.optDouble("cropOffsetX", 0.5).toFloat()
                            cropOffsetY = obj.optDouble("cropOffsetY", 0.5).toFloat()
                            // This default reads slotAspect, so it must run after slotAspect is
                            // assigned above; JSON without isSlot counts as a slot when a positive
                            // aspect is stored.
                            isSlot = obj.optBoolean("isSlot", slotAspect > 0f)
                            isSample = obj.optBoolean("isSample", false)
                            isSticker = obj.optBoolean("isSticker", false)
                        }
                    }
                    "text" -> DiyLayer.TextLayer(obj.optString("text"),
                        obj.optString("font"), obj.optInt("color", Color.WHITE)).apply {
                        // A font that cannot be resolved leaves typeface null rather than failing
                        // the whole load.
                        typeface = runCatching {
                            DepthClockRenderer.resolveTypeface(context, DepthClockConfig(fontFamily = fontKey))
                        }.getOrNull()
                    }
                    "clock" -> DiyLayer.ClockLayer(obj.optString("font"),
                        obj.optInt("color", Color.BLACK),
                        obj.optBoolean("showDate", true),
                        obj.optBoolean("customTextMode", false),
                        obj.optString("customText")).apply {
                        typeface = runCatching {
                            DepthClockRenderer.resolveTypeface(context, DepthClockConfig(fontFamily = fontKey))
                        }.getOrNull()
                    }
                    else -> continue
                }
                // Unknown layer types were skipped above; missing position keys default to 0.5,
                // 0.5 with scale 1, rotation 0 and no effect.
                layer.centerX = obj.optDouble("cx", 0.5).toFloat()
                layer.centerY = obj.optDouble("cy", 0.5).toFloat()
                layer.scale = obj.optDouble("scale", 1.0).toFloat()
                layer.rotation = obj.optDouble("rotation", 0.0).toFloat()
                layer.effect = enumOrDefault(obj.optString("effect"), DiyEffect.NONE)
                layers.add(layer)
            }
            // Render each image layer once after load so mask and outline are applied.
            layers.forEach { (it as? DiyLayer.ImageLayer)?.renderBitmap() }
            Loaded(bgColor, bgGradient, bgBitmap, layers)
        }.onFailure {
            ReleaseSafeLog.e(TAG, "Unable to load DIY composition for playback=$forPlayback", it)
        }.getOrNull()
    }

    /** Per-image-layer decode budget based on the layer's on-screen size. */
    private fun layerMaxEdge(context: Context, obj: JSONObject, imgFile: File): Int {
        // Estimates the pixels a layer needs on screen: the frame is taken as 60% of screen width
        // times the layer scale, widened for tall images and slot zoom, plus a 25% margin.
        val dm = context.resources.displayMetrics
        // Absolute value and a 0.05..8 clamp keep a negative or extreme stored scale from
        // producing a zero or huge budget.
        val scale = abs(obj.optDouble("scale", 1.0).toFloat()).coerceIn(0.05f, 8f)
        val frameWidthPx = dm.widthPixels * 0.6f * scale
        val slotAspect = obj.optDouble("slotAspect", 0.0).toFloat()
        // Slots use their stored aspect; other images have only their header read, without
        // decoding pixels, and unreadable bounds fall back to square.
        val aspect = if (slotAspect > 0f) {
            slotAspect
        } else {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(imgFile.absolutePath, bounds)
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                bounds.outWidth.toFloat() / bounds.outHeight
            } else {
                1f
            }
        }.coerceAtLeast(0.05f)
        val isSlot = obj.optBoolean("isSlot", slotAspect > 0f)
        // Crop zoom counts only for slots and is clamped to 1..4; a zoomed crop shows a smaller
        // part of the source across the same frame, so more source pixels are needed.
        val cropZoom = if (isSlot) {
            obj.optDouble("cropZoom", 1.0).toFloat().coerceIn(1f, 4f)
        } else {
            1f
        }
        // Example: 1080x2400 screen, scale 1, a 3000x4000 non-slot image (aspect 0.75): frame 648
        // px, max(1, 1.333) x 648 x 1 x 1.25 = 1080.
        val needed = max(1f, 1f / aspect) * frameWidthPx * cropZoom * 1.25f
        // Clamped between MIN_LAYER_PLAYBACK_EDGE and the playback limit: a tiny layer still gets
        // 480 px, and no layer exceeds the full-screen budget (2400 in the example above).
        return needed.roundToInt().coerceIn(MIN_LAYER_PLAYBACK_EDGE, playbackMaxEdge(context))
    }

    /** Longest edge decoded during playback: the screen's longest edge, at least 1080. */
    private fun playbackMaxEdge(context: Context): Int {
        // Example: a 720x1600 screen gives 1600; 720x1000 gives 1080 because of the floor.
        val dm = context.resources.displayMetrics
        return max(dm.widthPixels, dm.heightPixels).coerceAtLeast(1080)
    }

    /** Read bounds first and subsample so large files are not decoded at full resolution. */
    private fun decodeForPlayback(file: File, maxEdge: Int): Bitmap? {
        // A missing file gives null, which load treats as no background or a skipped layer.
        if (!file.exists()) return null
        val path = file.absolutePath
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        val longEdge = max(bounds.outWidth, bounds.outHeight)
        // When the header yields no size, the file is decoded without options.
        if (longEdge <= 0) return BitmapFactory.decodeFile(path)
        var sample = 1
        // Doubles the power-of-two sample only while the halved result would still reach maxEdge,
        // so the decoded long edge stays at or above maxEdge. Example: long edge 4000, maxEdge
        // 1080: 2000 ≥ 1080 gives 2, then 1000 < 1080 stops, decoding about 2000 px. With
        // Int.MAX_VALUE the loop never runs.
        while (longEdge / (sample * 2) >= maxEdge) sample *= 2
        val opts = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        return BitmapFactory.decodeFile(path, opts)
    }

    /** Scale the background down to cover the screen, recycling the original. */
    private fun prescaleBackground(context: Context, bitmap: Bitmap): Bitmap {
        val dm = context.resources.displayMetrics
        val targetW = dm.widthPixels.coerceAtLeast(1)
        val targetH = dm.heightPixels.coerceAtLeast(1)
        // Taking the larger ratio makes the result cover the screen in both directions; fit ≥ 1
        // means no downscale is needed and the bitmap is returned as is. Example: 2160x3840 on
        // 1080x2400 gives max(0.5, 0.625) = 0.625, so 1350x2400.
        val fit = max(targetW.toFloat() / bitmap.width, targetH.toFloat() / bitmap.height)
        if (fit >= 1f) return bitmap
        val w = (bitmap.width * fit).toInt().coerceAtLeast(1)
        val h = (bitmap.height * fit).toInt().coerceAtLeast(1)
        return runCatching {
            // The original is recycled only when a distinct bitmap was made; if scaling throws,
            // the original is returned and not recycled.
            Bitmap.createScaledBitmap(bitmap, w, h, true).also { scaled ->
                if (scaled !== bitmap && !bitmap.isRecycled) bitmap.recycle()
            }
        }.getOrElse { bitmap }
    }

    /**
     * Readers can compare this counter to notice a new commit for a slot; PENDING is never
     * versioned and always reads 0.
     */
    fun version(context: Context, target: Target): Long = when (target) {
        Target.HOME -> prefs(context).getLong(PREF_KEY_VERSION_HOME, 0L)
        Target.LOCK -> prefs(context).getLong(PREF_KEY_VERSION_LOCK, 0L)
        Target.PENDING -> 0L
    }

    /**
     * Creates the slot folder under the applied root on first use, so callers can write into it
     * without checking.
     */
    private fun targetDir(context: Context, target: Target): File =
        File(dir(context, DIR_LIVE), target.dirName).apply { if (!exists()) mkdirs() }

    private fun replaceCompositionFiles(from: File, to: File) {
        // Empties the destination first so files from an earlier composition with more layers do
        // not linger; only top-level source files are copied.
        clearFolder(to)
        from.listFiles()?.filter { it.isFile }?.forEach { src ->
            src.copyTo(File(to, src.name))
        }
        // Throws when the JSON did not arrive; every caller wraps this in runCatching, which logs
        // and turns it into a false or partial result.
        check(File(to, JSON_FILE).exists()) { "DIY composition copy incomplete" }
    }

    private fun bumpVersion(context: Context, target: Target) {
        val key = when (target) {
            Target.HOME -> PREF_KEY_VERSION_HOME
            Target.LOCK -> PREF_KEY_VERSION_LOCK
            // Pending commits change no counter.
            Target.PENDING -> return
        }
        val prefs = prefs(context)
        val next = prefs.getLong(key, 0L) + 1L
        // commit() writes synchronously, so in the commit paths the new version is stored before
        // broadcastReload runs.
        prefs.edit().putLong(key, next).commit()
    }

    /**
     * Relative path that dir resolves under filesDir, e.g. diy_wallpaper/lock.
     */
    private fun targetDirName(target: Target): String = "$DIR_LIVE/${target.dirName}"

    /** Commit pending to the home dir and mirror it to the legacy root. */
    private fun commitPendingToLegacy(context: Context): Boolean {
        val pending = targetDir(context, Target.PENDING)
        if (!File(pending, JSON_FILE).exists()) return false
        return runCatching {
            // Copies pending into home, bumps its version, mirrors the files into the legacy root,
            // then clears the session before broadcasting; a throw stops the remaining steps and
            // returns false, so the session survives unless clearing was reached.
            replaceCompositionFiles(pending, targetDir(context, Target.HOME))
            bumpVersion(context, Target.HOME)
            replaceLegacyFiles(context, pending)
            clearPendingSession(context)
            broadcastReload(context)
            true
        }.onFailure {
            ReleaseSafeLog.e(TAG, "Failed to commit legacy DIY composition", it)
        }.getOrDefault(false)
    }

    private fun commitPendingToTargets(context: Context, targets: Set<Target>): Boolean {
        val pending = targetDir(context, Target.PENDING)
        if (!File(pending, JSON_FILE).exists()) return false
        return runCatching {
            // PENDING is filtered out so it is never copied onto itself. Only a HOME commit
            // refreshes the legacy root, keeping it a mirror of home. Unlike
            // commitPendingToLegacy, clearing the session is left to the caller.
            for (target in targets.filter { it != Target.PENDING }) {
                replaceCompositionFiles(pending, targetDir(context, target))
                bumpVersion(context, target)
                if (target == Target.HOME) replaceLegacyFiles(context, pending)
            }
            broadcastReload(context)
            true
        }.onFailure {
            ReleaseSafeLog.e(TAG, "Failed to commit pending DIY composition", it)
        }.getOrDefault(false)
    }

    private fun replaceLegacyFiles(context: Context, source: File) {
        val legacyDir = dir(context, DIR_LIVE)
        // Deletes only files in the root, leaving the slot subfolders, then copies the source's
        // top-level files in.
        legacyDir.listFiles()?.filter { it.isFile }?.forEach { it.delete() }
        source.listFiles()?.filter { it.isFile }?.forEach { src ->
            src.copyTo(File(legacyDir, src.name))
        }
    }

    private fun broadcastReload(context: Context) {
        runCatching {
            // The intent is restricted to this package; a failed send is swallowed, so the commit
            // still reports success.
            context.sendBroadcast(
                Intent("dev.ralvirex.frames.diy.RELOAD_DATA").setPackage(context.packageName)
            )
        }
    }

    /** Store the wallpaper flags for the pending apply (API 34+ only). */
    fun recordWallpaperFlags(context: Context, flags: Int) {
        // Below API 34 nothing is stored. beginApplySession removes any earlier value, so a value
        // read later was recorded after the current session began.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        prefs(context).edit().putInt(PREF_KEY_PENDING_WALLPAPER_FLAGS, flags).apply()
    }

    /**
     * Resolve the target from wallpaper flags. When both slots are flagged during a pending
     * session, the single slot that changed since the baseline wins; otherwise [fallback].
     */
    fun resolveTargetForFlags(context: Context, flags: Int, fallback: Target): Target {
        // Below API 34 this is always HOME, whatever the flags or fallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return Target.HOME
        val wantsHome = (flags and WallpaperManager.FLAG_SYSTEM) != 0
        val wantsLock = (flags and WallpaperManager.FLAG_LOCK) != 0
        // A single flagged slot decides directly; neither flag gives fallback.
        return when {
            wantsHome && !wantsLock -> Target.HOME
            wantsLock && !wantsHome -> Target.LOCK
            wantsHome && wantsLock -> {
                val prefs = prefs(context)
                val baseline = prefs.getLong(PREF_KEY_PENDING_SESSION, 0L)
                // Without a session baseline there is nothing to compare against.
                if (baseline == 0L) fallback
                else {
                    val wm = WallpaperManager.getInstance(context)
                    val home = runCatching {
                        WallpaperCompat.homeWallpaperInfo(wm)
                    }.getOrNull()
                    val homeActive = isDiyWallpaper(home, context.packageName)
                    val homeId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM) }
                        .getOrDefault(-1)
                    val homeBaseId = prefs.getInt(PREF_KEY_BASE_HOME_ID, -1)
                    val homeBaseActive = prefs.getBoolean(PREF_KEY_BASE_HOME_ACTIVE, false)
                    // A slot counts as moved when it now shows the DIY service and either its id
                    // differs from the baseline or the service was not showing there at session
                    // start. Example: baseline home id 12, current id 13 with the service active,
                    // so homeMoved is true.
                    val homeMoved = homeActive && (
                        homeId != homeBaseId || !homeBaseActive
                        )

                    val lock = runCatching {
                        WallpaperCompat.lockWallpaperInfo(wm)
                    }.getOrNull()
                    val lockActive = isDiyWallpaper(lock, context.packageName)
                    val lockId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_LOCK) }
                        .getOrDefault(-1)
                    val lockBaseId = prefs.getInt(PREF_KEY_BASE_LOCK_ID, -1)
                    val lockBaseActive = prefs.getBoolean(PREF_KEY_BASE_LOCK_ACTIVE, false)
                    val lockMoved = lockActive && (lockId != lockBaseId || !lockBaseActive)

                    // Both or neither moved is ambiguous, so fallback is returned.
                    when {
                        homeMoved && !lockMoved -> Target.HOME
                        lockMoved && !homeMoved -> Target.LOCK
                        else -> fallback
                    }
                }
            }
            else -> fallback
        }
    }

    /**
     * Commit the staged pending composition to the slots that now show the DIY wallpaper
     * and changed since the session baseline.
     */
    fun finalizePendingApply(context: Context): FinalizeResult {
        // No staged composition means nothing to commit.
        if (!hasPending(context)) return FinalizeResult(false, emptySet())
        val prefs = prefs(context)
        // Pending without session metadata: commit to home and the legacy root.
        if (prefs.getLong(PREF_KEY_PENDING_SESSION, 0L) == 0L) {
            // Commits to home and the legacy root; the result names HOME only when that succeeded.
            val ok = commitPendingToLegacy(context)
            return FinalizeResult(ok, if (ok) setOf(Target.HOME) else emptySet())
        }

        val wm = WallpaperManager.getInstance(context)
        // Insertion-ordered set, so HOME, when present, is committed before LOCK.
        val commitTargets = linkedSetOf<Target>()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val home = runCatching {
                WallpaperCompat.homeWallpaperInfo(wm)
            }.getOrNull()
            val lock = runCatching {
                WallpaperCompat.lockWallpaperInfo(wm)
            }.getOrNull()
            val homeId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM) }.getOrDefault(-1)
            val lockId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_LOCK) }.getOrDefault(-1)

            // Same moved rule as resolveTargetForFlags, applied per slot; a slot not showing the
            // DIY service is never committed.
            if (isDiyWallpaper(home, context.packageName)) {
                val baseId = prefs.getInt(PREF_KEY_BASE_HOME_ID, -1)
                val baseActive = prefs.getBoolean(PREF_KEY_BASE_HOME_ACTIVE, false)
                if (homeId != baseId || !baseActive) {
                    commitTargets.add(Target.HOME)
                }
            }
            if (isDiyWallpaper(lock, context.packageName)) {
                val baseId = prefs.getInt(PREF_KEY_BASE_LOCK_ID, -1)
                val baseActive = prefs.getBoolean(PREF_KEY_BASE_LOCK_ACTIVE, false)
                if (lockId != baseId || !baseActive) {
                    commitTargets.add(Target.LOCK)
                }
            }
        } else {
            // Below API 34: one DIY slot — detect active + manager id change.
            val active = runCatching { wm.wallpaperInfo }.getOrNull()
            val diyActive = isDiyWallpaper(active, context.packageName)
            val homeId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM) }.getOrDefault(-1)
            val lockId = runCatching { wm.getWallpaperId(WallpaperManager.FLAG_LOCK) }.getOrDefault(-1)
            // While the service is active, an id change on either slot or the service having been
            // inactive at session start counts as a change; the commit then goes to home and the
            // legacy root only, and no lock folder is written.
            if (diyActive && (homeId != prefs.getInt(PREF_KEY_BASE_HOME_ID, -1)
                        || lockId != prefs.getInt(PREF_KEY_BASE_LOCK_ID, -1)
                        || !prefs.getBoolean(PREF_KEY_BASE_ANY_ACTIVE, false))
            ) {
                val ok = commitPendingToLegacy(context)
                return FinalizeResult(ok, if (ok) setOf(Target.HOME) else emptySet())
            }
        }

        // Nothing moved since the baseline: the staged files and session keys are kept, so a later
        // finalize can still commit them.
        if (commitTargets.isEmpty()) return FinalizeResult(false, emptySet())

        // Only home changed although the lock slot was requested and the live lock is blocked.
        val blocked = commitTargets.contains(Target.HOME) && !commitTargets.contains(Target.LOCK)
                && (prefs.getInt(PREF_KEY_PENDING_WALLPAPER_FLAGS, 0) and WallpaperManager.FLAG_LOCK) != 0
                && SamsungLockWallpaperGuard.isLiveLockBlocked(
            context,
            DiyLiveWallpaperService::class.java.name
        )
        // The blocked value is computed before committing and its guard call runs only when home
        // moved, lock did not, and the recorded flags requested lock. The session is cleared only
        // on success, and the blocked flag is reported only when the commit succeeded.
        val ok = commitPendingToTargets(context, commitTargets)
        if (ok) clearPendingSession(context)
        return FinalizeResult(ok, commitTargets, samsungLockBlocked = ok && blocked)
    }

    private fun clearFolder(folder: File) {
        // mkdirs first so listFiles sees a directory even for a new path; subfolders are removed
        // recursively.
        folder.mkdirs()
        folder.listFiles()?.forEach { it.deleteRecursively() }
    }

    /**
     * Both the package and the service class must match; null info, which the callers pass when a
     * query fails, never counts.
     */
    private fun isDiyWallpaper(info: WallpaperInfo?, packageName: String): Boolean =
        info != null && info.packageName == packageName &&
            info.serviceName == DiyLiveWallpaperService::class.java.name

    /**
     * Creates the folder on first access; mkdirs builds each level, so a name with a slash such as
     * one from targetDirName works.
     */
    private fun dir(context: Context, name: String) =
        File(context.filesDir, name).also { if (!it.exists()) it.mkdirs() }

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A null or unrecognised stored name falls back to default instead of aborting the load.
     */
    private inline fun <reified T : Enum<T>> enumOrDefault(name: String?, default: T): T =
        runCatching { enumValueOf<T>(name ?: "") }.getOrDefault(default)
}
