package dev.ralvirex.frames.ui.diy

import android.graphics.Bitmap
import android.net.Uri

/**
 * Decodes [uri] for the photo import, capped at 2048 px.
 */
suspend fun DiyWallpaperActivity.decodeImportedPhoto(uri: Uri): Bitmap? =
    decodeUri(uri, 2048)
