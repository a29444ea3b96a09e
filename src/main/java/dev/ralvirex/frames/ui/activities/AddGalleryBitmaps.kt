/*
 * Decodes picked gallery images on the IO dispatcher and appends them to the selected photo strip.
 */
package dev.ralvirex.frames.ui.activities

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FlipCardPickerActivity.addGalleryBitmaps(
    uris: List<Uri>,
    remaining: Int,
) {
    val bitmaps = withContext(Dispatchers.IO) { loadUriBitmaps(uris, remaining) }
    // The old size is the first new position: 3 items plus 2 inserts positions 3 and 4.
    val base = selectedBitmaps.size
    selectedBitmaps += bitmaps
    selectedPhotosAdapter.notifyItemRangeInserted(base, bitmaps.size)
    updateVisibility()
}
