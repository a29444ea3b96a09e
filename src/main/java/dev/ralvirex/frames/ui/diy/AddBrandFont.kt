package dev.ralvirex.frames.ui.diy

import android.net.Uri

import dev.ralvirex.frames.data.BrandKit

/** Register a picked font into the Brand Kit. */
internal suspend fun DiyWallpaperActivity.addBrandFont(uri: Uri, name: String, ext: String?): BrandKit.BrandFont? =
    BrandKit.addFont(this, uri, name.substringBeforeLast('.'), ext ?: "ttf")
