/*
 * Builds a template's background bitmap and starting layers on the Default dispatcher, returning
 * both; when the bitmap is null, loadTemplate falls back to the template's background colour.
 */
package dev.ralvirex.frames.ui.diy

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DiyWallpaperActivity.buildTemplateBackground(
    template: DiyTemplates.DiyTemplate,
    bgWidth: Int,
    bgHeight: Int
): Pair<Bitmap?, List<DiyLayer>> = withContext(Dispatchers.Default) {
    val bgBitmap = DiyTemplates.buildBackgroundBitmap(this@buildTemplateBackground, template, bgWidth, bgHeight)
    val layers = DiyTemplates.createLayers(this@buildTemplateBackground, template)
    bgBitmap to layers
}
