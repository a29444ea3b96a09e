/*
 * Decodes a local thumbnail file, returning null instead of throwing on any failure.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Bitmap
import java.io.File

internal fun ViewerActivity.decodeLocalThumb(localThumbFile: File): Bitmap? =
    runCatching { decodeSafeViewerBitmap(localThumbFile) }.getOrNull()
