package dev.ralvirex.frames.ui.diy

import android.net.Uri
import android.widget.Toast

import dev.ralvirex.frames.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Import a font into the Brand Kit off the main thread, then apply it to the selection. */
internal suspend fun DiyWallpaperActivity.pickBrandFont(uri: Uri, name: String, ext: String?) {
    // Importing reads the picked file, so it runs on IO.
    val font = withContext(Dispatchers.IO) { addBrandFont(uri, name, ext) }
    if (font == null) {
        Toast.makeText(this@pickBrandFont, getString(R.string.brand_kit_font_failed), Toast.LENGTH_SHORT).show()
    } else {
        applyFontKeyToSelection(font.fontKey)
    }
    // Rebuilt even on failure, so the list matches the Brand Kit.
    buildFontPicker(R.id.diy_font_container)
}
