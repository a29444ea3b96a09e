/*
 * Decodes a picked image on the IO dispatcher and sets it as the canvas background; a null decode
 * returns without changes.
 */
package dev.ralvirex.frames.ui.diy

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DiyWallpaperActivity.pickBackground(uri: Uri) {
    val bitmap = withContext(Dispatchers.IO) { decodeBackgroundBitmap(uri) } ?: return
    canvas?.setBackgroundBitmap(bitmap)
    userTouchedBackground = true
    updateEmptyHint()
}
