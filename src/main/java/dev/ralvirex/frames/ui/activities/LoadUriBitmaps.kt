/*
 * Decodes content URIs into bitmaps on the calling thread, keeping at most remaining of them.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Bitmap
import android.net.Uri

internal fun FlipCardPickerActivity.loadUriBitmaps(
    uris: List<Uri>,
    remaining: Int,
): List<Bitmap> {
    val results = mutableListOf<Bitmap>()
    // The cap applies before decoding, so a failed URI is not replaced: with remaining 2, if the
    // second fails, one bitmap is returned.
    for (uri in uris.take(remaining)) {
        val bmp = loadBitmapFromUri(uri) ?: continue
        results.add(bmp)
    }
    return results
}
