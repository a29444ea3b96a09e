/*
 * Fetches a suggested triple's three images in parallel, then appends whichever loaded to the
 * selected photos, hiding the download progress bar either way.
 */
package dev.ralvirex.frames.ui.activities

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun FlipCardPickerActivity.addSuggestedTriple(
    scope: CoroutineScope,
    triple: FlipCardPickerActivity.WallpaperTriple,
) {
    // Each URL gets its own IO coroutine, and null results are dropped, so zero to three bitmaps
    // arrive.
    val bitmaps = listOf(triple.firstUrl, triple.secondUrl, triple.thirdUrl)
        .map { url -> scope.async(Dispatchers.IO) { loadSuggestedTripleBitmap(url) } }
        .awaitAll()
        .filterNotNull()

    // Always hide the progress bar, even if the loop produced no bitmaps
    comboDownloadProgress?.visibility = View.GONE

    if (bitmaps.isEmpty()) return
    val base = selectedBitmaps.size
    selectedBitmaps += bitmaps
    selectedPhotosAdapter.notifyItemRangeInserted(base, bitmaps.size)
    updateVisibility()
}
