/*
 * Keeps a set of flip-card wallpapers and their FlipCardSet settings as files in a flip_cards
 * folder under the app's private files directory. Each image is stored as wall_<index>.jpg and the
 * settings as JSON in config.json. Every write goes to a sibling .tmp file first and then replaces
 * the target. Save methods log any Throwable and return false, and load methods return null for a
 * missing or unreadable file.
 */
package dev.ralvirex.frames.ui.live

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import dev.ralvirex.frames.utils.ReleaseSafeLog
import java.io.File
import java.io.IOException
import org.json.JSONObject

object FlipCardStorage {

    private const val DIR_NAME = "flip_cards"
    private const val CONFIG = "config.json"
    private const val TAG = "FlipCardStorage"
    private const val TMP = ".tmp"

    /**
     * Creates the folder on demand, so every path helper below works before anything has been
     * saved.
     */
    fun dir(context: Context): File =
        File(context.filesDir, DIR_NAME).apply { if (!exists()) mkdirs() }

    private fun configFile(context: Context) = File(dir(context), CONFIG)

    fun wallFile(context: Context, idx: Int) = File(dir(context), "wall_$idx.jpg")

    fun save(context: Context, bitmaps: List<Bitmap>, config: FlipCardSet): Boolean {
        return try {
            // Images are written in list order, so position 0 becomes wall_0.jpg; if one fails,
            // the ones already written stay replaced and the config is not written.
            bitmaps.forEachIndexed { i, bmp ->
                writeBitmapAtomic(wallFile(context, i), bmp)
            }
            // Remove leftover wallpapers from a previously larger set
            for (i in bitmaps.size until 4) {
                wallFile(context, i).takeIf { it.exists() }?.delete()
            }
            // The config is written last, only after every image has been written.
            writeConfigAtomic(configFile(context), config)
            true
        } catch (t: Throwable) {
            ReleaseSafeLog.e(TAG, "Failed to save flip card data", t)
            false
        }
    }

    fun saveConfig(context: Context, config: FlipCardSet): Boolean {
        return try {
            writeConfigAtomic(configFile(context), config)
            true
        } catch (t: Throwable) {
            ReleaseSafeLog.e(TAG, "Failed to save flip card config", t)
            false
        }
    }

    /**
     * The result has exactly count entries, with null where a file is missing or fails to decode.
     */
    fun loadAllWallpapers(context: Context, count: Int): List<Bitmap?> =
        (0 until count).map { loadWallpaper(context, it) }
    fun hasConfig(context: Context): Boolean = configFile(context).exists()

    fun loadConfig(context: Context): FlipCardSet? {
        val file = configFile(context)
        if (!file.exists()) return null
        return try {
            FlipCardSet.fromJson(JSONObject(file.readText()))
        } catch (t: Throwable) {
            ReleaseSafeLog.e(TAG, "Failed to load flip card config", t)
            null
        }
    }

    fun loadWallpaper(context: Context, idx: Int): Bitmap? {
        val file = wallFile(context, idx)
        if (!file.exists()) return null
        return try {
            val opts = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
            BitmapFactory.decodeFile(file.absolutePath, opts)
        } catch (t: Throwable) {
            ReleaseSafeLog.e(TAG, "Failed to decode wall_$idx", t)
            null
        }
    }

    fun clear(context: Context) {
        // Deletes every file in the folder, including leftover .tmp files, but keeps the folder
        // itself; a null listing is ignored.
        dir(context).listFiles()?.forEach { it.delete() }
    }

    private fun writeBitmapAtomic(file: File, bitmap: Bitmap) {
        val tmp = File(file.parentFile, file.name + TMP)
        val compressed = tmp.outputStream().use { out ->
            val ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.flush()
            ok
        }
        // The partial temp output is removed before throwing, so it is never renamed into place.
        if (!compressed) {
            tmp.delete()
            throw IOException("Failed to compress ${file.name}")
        }
        if (file.exists()) file.delete()
        // If renaming fails, the temp content is copied over the target and then removed.
        if (!tmp.renameTo(file)) {
            // Fall back to copying when rename is not possible
            tmp.copyTo(file, overwrite = true)
            tmp.delete()
        }
    }

    private fun writeConfigAtomic(file: File, config: FlipCardSet) {
        val tmp = File(file.parentFile, file.name + TMP)
        tmp.writeText(config.toJson().toString())
        if (file.exists()) file.delete()
        if (!tmp.renameTo(file)) {
            tmp.copyTo(file, overwrite = true)
            tmp.delete()
        }
    }
}
