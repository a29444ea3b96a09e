/*
 * Saves a bitmap as a new image in MediaStore. It inserts a row with a time-stamped name, writes
 * the compressed bytes, and on Android Q and later clears the pending flag so the image becomes
 * visible. A failed insert throws, and a failed write deletes the row and then throws.
 */
package editor

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

/** Writes the editor's result into Pictures through MediaStore. */
object BitmapExporter {

    /** PNG keeps transparency (a removed background); JPEG otherwise. Throws when nothing could be written. */
    fun export(context: Context, bitmap: Bitmap, extension: String, mimeType: String, transparent: Boolean): Uri {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "edited_${System.currentTimeMillis()}.$extension")
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                // IS_PENDING 1 hides the row from other apps until it is cleared below.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: error("Failed to create media entry")
        // The format follows only transparent, so the caller's extension and mimeType must match
        // it.
        val format = if (transparent) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        // Quality 95 affects JPEG only. written is false when no stream opens or compress fails.
        val written = resolver.openOutputStream(uri)?.use { bitmap.compress(format, 95, it) } ?: false
        if (!written) {
            // Deletes the empty row so that no broken entry stays in Pictures.
            resolver.delete(uri, null, null)
            error("Failed to write the image")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
        }
        return uri
    }
}
