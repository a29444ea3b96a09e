package dev.ralvirex.frames.ui.diy

import android.graphics.Bitmap
import android.net.Uri

/**
 * Decodes [uri] as a background, capped at 2560 px.
 */
suspend fun DiyWallpaperActivity.decodeBackgroundBitmap(uri: Uri): Bitmap? =
    decodeUri(uri, 2560)
