package dev.ralvirex.frames.ui.appwidget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import dev.ralvirex.frames.extensions.resources.decodeSampledBitmapFile
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

/**
 * File-backed persistence for floating-subject widgets.
 *
 * Each widget instance has its own directory under
 * `filesDir/subject_widgets/<appWidgetId>/` containing:
 *  - `cutout.png` — PNG with alpha, decoded back as ARGB_8888.
 *  - `config.json` — tiny JSON blob with scale / offset / shadow / outline settings.
 *
 * Cutouts are downscaled on store so their longest edge is at most [MAX_STORED_EDGE].
 */
object SubjectWidgetStore {

    /** Clamp the store-time cutout to this longest edge. */
    const val MAX_STORED_EDGE = 1440

    /**
     * Returns the same instance when no scaling is needed; saveCutout relies on that identity to
     * decide what to recycle. For example, 2880x1920 gives ratio 0.5 and becomes 1440x960.
     */
    private fun downscaleToStorage(bmp: Bitmap): Bitmap {
        val longest = max(bmp.width, bmp.height)
        if (longest <= MAX_STORED_EDGE) return bmp
        val ratio = MAX_STORED_EDGE.toFloat() / longest
        // The floor of 1 keeps very thin images valid. For example, 4000x2 would otherwise scale
        // to a height of 0.
        val newW = (bmp.width * ratio).toInt().coerceAtLeast(1)
        val newH = (bmp.height * ratio).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bmp, newW, newH, true)
    }

    private const val DIR_NAME = "subject_widgets"
    private const val CUTOUT_FILE = "cutout.png"
    private const val CONFIG_FILE = "config.json"

    private const val KEY_VERSION = "version"
    private const val CONFIG_VERSION = 1

    private const val KEY_SCALE = "scale"          // Float, 0.25..3.0
    private const val KEY_OFFSET_X = "offset_x"    // Float, -0.75..0.75
    private const val KEY_OFFSET_Y = "offset_y"    // Float, -0.75..0.75
    private const val KEY_SHADOW = "shadow"        // Boolean
    private const val KEY_OUTLINE = "outline"      // Boolean
    private const val KEY_OUTLINE_COLOR = "outline_color" // Int, ARGB

    data class Config(
        val scale: Float = DEFAULT_SCALE,
        val offsetX: Float = 0f,
        val offsetY: Float = 0f,
        val shadow: Boolean = true,
        val outline: Boolean = true,
        val outlineColor: Int = Color.WHITE,
    ) {
        @Throws(JSONException::class)
        fun toJson(): String = JSONObject().apply {
            put(KEY_VERSION, CONFIG_VERSION)
            put(KEY_SCALE, scale.toDouble())
            put(KEY_OFFSET_X, offsetX.toDouble())
            put(KEY_OFFSET_Y, offsetY.toDouble())
            put(KEY_SHADOW, shadow)
            put(KEY_OUTLINE, outline)
            put(KEY_OUTLINE_COLOR, outlineColor)
        }.toString()

        companion object {
            /** Default scale and the allowed scale range. */
            const val DEFAULT_SCALE = 0.85f
            const val MIN_SCALE = 0.25f
            const val MAX_SCALE = 3.0f
            /** Largest absolute offset accepted on either axis. */
            const val MAX_OFFSET = 0.75f

            val DEFAULT = Config()

            // Blank, malformed or non-object JSON yields DEFAULT. Out-of-range values are clamped
            // rather than rejected, so a stored scale of 5.0 loads as 3.0 and an offset of -2 as
            // -0.75.
            fun fromJson(json: String?): Config {
                if (json.isNullOrBlank()) return DEFAULT
                return runCatching {
                    val o = JSONObject(json)
                    Config(
                        scale = o.optDouble(KEY_SCALE, DEFAULT_SCALE.toDouble()).toFloat()
                            .coerceIn(MIN_SCALE, MAX_SCALE),
                        offsetX = o.optDouble(KEY_OFFSET_X, 0.0).toFloat()
                            .coerceIn(-MAX_OFFSET, MAX_OFFSET),
                        offsetY = o.optDouble(KEY_OFFSET_Y, 0.0).toFloat()
                            .coerceIn(-MAX_OFFSET, MAX_OFFSET),
                        shadow = o.optBoolean(KEY_SHADOW, true),
                        outline = o.optBoolean(KEY_OUTLINE, true),
                        outlineColor = o.optInt(KEY_OUTLINE_COLOR, Color.WHITE),
                    )
                }.getOrDefault(DEFAULT)
            }
        }
    }

    fun dir(context: Context): File {
        val d = File(context.filesDir, DIR_NAME)
        if (!d.exists()) d.mkdirs()
        return d
    }

    /**
     * Creates the folder as a side effect, so even read paths like hasCutout or loadConfig leave
     * an empty per-widget directory behind.
     */
    private fun widgetDir(context: Context, widgetId: Int): File {
        val d = File(dir(context), widgetId.toString())
        if (!d.exists()) d.mkdirs()
        return d
    }

    fun cutoutFile(context: Context, widgetId: Int): File =
        File(widgetDir(context, widgetId), CUTOUT_FILE)

    fun configFile(context: Context, widgetId: Int): File =
        File(widgetDir(context, widgetId), CONFIG_FILE)

    fun hasCutout(context: Context, widgetId: Int): Boolean {
        val f = cutoutFile(context, widgetId)
        // A zero-length file counts as absent, matching loadCutout.
        return f.exists() && f.length() > 0L
    }

    /**
     * Decode the cutout back into a [Bitmap] sampled for [reqWidth] / [reqHeight].
     * Returns null if no non-empty cutout has been stored yet.
     */
    fun loadCutout(
        context: Context,
        widgetId: Int,
        reqWidth: Int = 1440,
        reqHeight: Int = 1440,
    ): Bitmap? {
        val f = cutoutFile(context, widgetId)
        if (!f.exists() || f.length() <= 0L) return null
        return f.absolutePath.decodeSampledBitmapFile(
            reqWidth = reqWidth,
            reqHeight = reqHeight,
            conf = Bitmap.Config.ARGB_8888,
        )
    }

    /**
     * Both a missing file and a read failure fall back to DEFAULT.
     */
    fun loadConfig(context: Context, widgetId: Int): Config = runCatching {
        val file = configFile(context, widgetId)
        Config.fromJson(if (file.exists()) file.readText() else null)
    }.getOrDefault(Config.DEFAULT)

    /** Write the cutout to a per-widget PNG. Returns true on success. */
    fun saveCutout(context: Context, widgetId: Int, bitmap: Bitmap): Boolean = bitmap.runCatching {
        // Only the downscaled copy is recycled in the finally block, so the caller's bitmap stays
        // usable.
        val stored = downscaleToStorage(bitmap)
        try {
            val out = cutoutFile(context, widgetId)
            // Writing to a temp file first means a failed compress leaves any existing cutout
            // untouched.
            val tmp = File(out.parentFile, "$CUTOUT_FILE.tmp")
            FileOutputStream(tmp).use { stream ->
                val ok = stored.compress(Bitmap.CompressFormat.PNG, 100, stream)
                // Returning from inside use still closes the stream before runCatching yields
                // false.
                if (!ok) return@runCatching false
                stream.flush()
            }
            // The old file is removed first so the rename can take its name.
            if (out.exists()) out.delete()
            return@runCatching tmp.renameTo(out)
        } finally {
            if (stored !== bitmap) stored.recycle()
        }
    }.getOrElse { false }

    fun saveConfig(context: Context, widgetId: Int, config: Config): Boolean =
        runCatching {
            configFile(context, widgetId).writeText(config.toJson())
            true
        }.getOrElse { false }

    fun delete(context: Context, widgetId: Int) {
        // Builds the path directly instead of using widgetDir, which would recreate the folder
        // just before deleting it.
        runCatching { File(dir(context), widgetId.toString()).deleteRecursively() }
    }

    /**
     * Copy a widget's cutout + config to another widget id. Returns false if the source
     * has no cutout or copying fails.
     */
    fun copy(context: Context, fromWidgetId: Int, toWidgetId: Int): Boolean = runCatching {
        val src = cutoutFile(context, fromWidgetId)
        // This returns from copy itself, since runCatching is inline.
        if (!src.exists()) return false
        src.copyTo(cutoutFile(context, toWidgetId), overwrite = true)
        val cfg = configFile(context, fromWidgetId)
        // With no source config, the target keeps whatever config it already had.
        if (cfg.exists()) cfg.copyTo(configFile(context, toWidgetId), overwrite = true)
        true
    }.getOrDefault(false)

    /**
     * Remove stored widget folders whose numeric name is not in [liveIds].
     */
    fun prune(context: Context, liveIds: Set<Int>) {
        runCatching {
            // listFiles returns null when the folder can't be listed, and that case is skipped.
            dir(context).listFiles()?.forEach { child ->
                val id = child.name.toIntOrNull() ?: return@forEach
                if (id !in liveIds) child.deleteRecursively()
            }
        }
    }
}
