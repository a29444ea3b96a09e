/*
 * Downloads each URL through Coil one at a time and returns only the images that produced a
 * bitmap.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult

internal suspend fun FlipCardPickerActivity.loadLibraryBitmaps(urls: List<String>): List<Bitmap> {
    val results = mutableListOf<Bitmap>()
    for (url in urls) {
        // Wrapping each request lets one bad URL fail without stopping the rest.
        runCatching {
            // Turning off hardware bitmaps gives software bitmaps whose pixels can be read.
            val request = ImageRequest.Builder(this@loadLibraryBitmaps)
                .data(url)
                .allowHardware(false)
                .build()
            val drawable = (this@loadLibraryBitmaps.imageLoader.execute(request) as? SuccessResult)?.drawable
            // Error results and non-bitmap drawables give null and are skipped.
            val bitmap = (drawable as? BitmapDrawable)?.bitmap
            if (bitmap != null) results.add(bitmap)
        }
    }
    return results
}
