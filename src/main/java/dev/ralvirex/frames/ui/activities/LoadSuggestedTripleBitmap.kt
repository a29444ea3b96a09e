/*
 * Loads one suggested wallpaper image through loadBitmapFromUrl, where null means no bitmap.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Bitmap

internal suspend fun FlipCardPickerActivity.loadSuggestedTripleBitmap(
    url: String
): Bitmap? = loadBitmapFromUrl(url)
