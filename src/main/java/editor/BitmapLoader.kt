package editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.InputStream
import java.net.URL

/** Loads the editor's picture, subsampled so its longest side stays near [MAX_SIDE]. */
object BitmapLoader {
    private const val MAX_SIDE = 2048

    /** Null when the content is no image; throws when it cannot be read. */
    fun fromUri(context: Context, uri: Uri): Bitmap? =
        decode { context.contentResolver.openInputStream(uri) ?: error("Cannot open $uri") }

    /** Null when the download or the decoding fails. */
    fun fromUrl(url: String): Bitmap? = runCatching { decode { URL(url).openStream() } }.getOrNull()

    private fun decode(open: () -> InputStream): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open().use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample; inPreferredConfig = Bitmap.Config.ARGB_8888 }
        return open().use { BitmapFactory.decodeStream(it, null, opts) }
    }
}
