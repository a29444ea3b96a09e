package dev.ralvirex.frames.ui.diy

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decodes an on-disk image off the main thread into an ARGB_8888 copy and adds it to the
 * activity as a sticker layer. Nothing is added if decoding fails.
 */
internal suspend fun addStickerFromFile(activity: DiyWallpaperActivity, file: File) {
    val bmp: Bitmap? = withContext(Dispatchers.IO) {
        runCatching {
            // runCatching catches any Throwable the decode throws. The copy gives an ARGB_8888
            // bitmap whatever config the file decoded to.
            BitmapFactory.decodeFile(file.absolutePath)?.copy(Bitmap.Config.ARGB_8888, false)
        }.getOrNull()
    }
    // A null from decode or copy adds nothing.
    bmp?.let { activity.addStickerLayer(it) }
}
