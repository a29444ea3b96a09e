/*
 * Holds the depth-motion settings and stores them as one JSON string in SharedPreferences. The
 * companion also resolves the fixed PNG and hash file locations under the app's private files dir.
 * save serialises the config through toJson, and load reads the string back and rebuilds it
 * through fromJson. load yields null when nothing is stored or the text isn't valid JSON. The
 * source hash lives in its own text file, read and written apart from the settings.
 */
package dev.ralvirex.frames.ui.live

import android.content.Context
import java.io.File
import org.json.JSONObject

/**
 * Persisted state for depth motion. Two PNG bitmaps live in the
 * app's private files dir under `depth_motion/`:
 *
 *   - foreground.png — the subject cutout
 *   - background.png — the background with the subject filled in
 *
 * `source_hash.txt` records a hash of the source image those bitmaps were
 * made from.
 *
 * Everything else (parallax strength, target screen, etc.) is small enough to
 * store in SharedPreferences with a JSON blob.
 */
data class DepthMotionConfig(
    val foregroundPath: String = "",
    val backgroundPath: String = "",
    val foregroundParallaxStrength: Float = 0.12f,
    val backgroundParallaxStrength: Float = 0.06f,
    val smoothingAlpha: Float = 0.12f,
    val verticalParallax: Boolean = true,
    val overscaleFactor: Float = 1.25f,
    val screenTarget: String = TARGET_BOTH,
    val calibrationMode: String = CALIB_DEFAULT,
    val powerSaverPause: Boolean = true,
) {

    /**
     * Floats are widened to Double for JSONObject and the round trip is exact: 0.12f becomes
     * 0.11999999731779099, and fromJson's toFloat turns it back into 0.12f.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put(KEY_FG_PATH, foregroundPath)
        put(KEY_BG_PATH, backgroundPath)
        put(KEY_FG_STRENGTH, foregroundParallaxStrength.toDouble())
        put(KEY_BG_STRENGTH, backgroundParallaxStrength.toDouble())
        put(KEY_ALPHA, smoothingAlpha.toDouble())
        put(KEY_VERTICAL, verticalParallax)
        put(KEY_OVERSCALE, overscaleFactor.toDouble())
        put(KEY_TARGET, screenTarget)
        put(KEY_CALIBRATION, calibrationMode)
        put(KEY_POWER_SAVER, powerSaverPause)
    }

    companion object {
        /**
         * File names are fixed, so writing to a File returned by fgFile, bgFile or hashFile
         * replaces whatever that file held before.
         */
        const val DIR_NAME = "depth_motion"
        const val FG_FILE = "foreground.png"
        const val BG_FILE = "background.png"
        const val HASH_FILE = "source_hash.txt"

        /**
         * fromJson accepts any string for screenTarget and calibrationMode, so these constants are
         * not checked on load.
         */
        const val TARGET_HOME = "home"
        const val TARGET_LOCK = "lock"
        const val TARGET_BOTH = "both"

        const val CALIB_DEFAULT = "default"
        const val CALIB_DYNAMIC = "dynamic"

        private const val PREFS_NAME = "depth_motion_prefs"
        /**
         * The whole config is kept as one string under this key rather than one preference per
         * field.
         */
        private const val KEY_CONFIG = "depth_motion_config"

        /**
         * toJson and fromJson share these keys. Renaming one makes saved values for that field
         * fall back to the default on the next load.
         */
        private const val KEY_FG_PATH = "foregroundPath"
        private const val KEY_BG_PATH = "backgroundPath"
        private const val KEY_FG_STRENGTH = "foregroundParallaxStrength"
        private const val KEY_BG_STRENGTH = "backgroundParallaxStrength"
        private const val KEY_ALPHA = "smoothingAlpha"
        private const val KEY_VERTICAL = "verticalParallax"
        private const val KEY_OVERSCALE = "overscaleFactor"
        private const val KEY_TARGET = "screenTarget"
        private const val KEY_CALIBRATION = "calibrationMode"
        private const val KEY_POWER_SAVER = "powerSaverPause"

        /**
         * Creates the directory when it is missing and returns the File either way, so resolving
         * any of the three paths below has that side effect.
         */
        fun ensureDir(context: Context): File =
            File(context.filesDir, DIR_NAME).apply { if (!exists()) mkdirs() }

        fun fgFile(context: Context): File = File(ensureDir(context), FG_FILE)
        fun bgFile(context: Context): File = File(ensureDir(context), BG_FILE)
        fun hashFile(context: Context): File = File(ensureDir(context), HASH_FILE)

        // Only the background bitmap is checked, and the directory is not created.
        fun hasBitmaps(context: Context): Boolean =
            File(File(context.filesDir, DIR_NAME), BG_FILE).exists()

        fun load(context: Context): DepthMotionConfig? {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val raw = prefs.getString(KEY_CONFIG, null) ?: return null
            // A malformed string yields null instead of throwing. Missing keys don't fail, because
            // fromJson uses opt lookups with defaults.
            return runCatching { fromJson(JSONObject(raw)) }.getOrNull()
        }

        /**
         * These fallback values repeat the constructor defaults and must be changed together with
         * them.
         */
        fun fromJson(json: JSONObject): DepthMotionConfig = DepthMotionConfig(
            foregroundPath = json.optString(KEY_FG_PATH, ""),
            backgroundPath = json.optString(KEY_BG_PATH, ""),
            foregroundParallaxStrength = json.optDouble(KEY_FG_STRENGTH, 0.12).toFloat(),
            backgroundParallaxStrength = json.optDouble(KEY_BG_STRENGTH, 0.06).toFloat(),
            smoothingAlpha = json.optDouble(KEY_ALPHA, 0.12).toFloat(),
            verticalParallax = json.optBoolean(KEY_VERTICAL, true),
            overscaleFactor = json.optDouble(KEY_OVERSCALE, 1.25).toFloat(),
            screenTarget = json.optString(KEY_TARGET, TARGET_BOTH),
            calibrationMode = json.optString(KEY_CALIBRATION, CALIB_DEFAULT),
            powerSaverPause = json.optBoolean(KEY_POWER_SAVER, true),
        )

        /**
         * apply() writes to disk asynchronously, but the in-memory preferences update at once, so
         * a load right after save sees the new config.
         */
        fun save(context: Context, config: DepthMotionConfig) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_CONFIG, config.toJson().toString())
                .apply()
        }

        fun savedHash(context: Context): String = runCatching {
            // Any read failure, including a missing file, gives an empty string. trim drops
            // trailing whitespace such as a newline.
            hashFile(context).readText().trim()
        }.getOrDefault("")

        fun saveHash(context: Context, hash: String) {
            // Write failures are swallowed, so the caller gets no signal when the hash was not
            // stored.
            runCatching { hashFile(context).writeText(hash) }
        }
    }
}
