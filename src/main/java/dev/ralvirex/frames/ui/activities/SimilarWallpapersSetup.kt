/*
 * Fills the viewer's similar-wallpapers section. On the IO dispatcher it reads all stored
 * wallpapers and drops the current one, unavailable ones, other media types and those sharing no
 * category. It then dedupes by url, shuffles and caps the count. Back on the caller's context it
 * hides the section when nothing is left. Otherwise it installs a three-column grid or a
 * horizontal list whose taps open the wallpaper or prompt a donation.
 */
package dev.ralvirex.frames.ui.activities

import android.content.res.Resources
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.db.FramesDatabase
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.ui.adapters.SimilarWallpapersAdapter
import dev.ralvirex.frames.ui.decorations.GridSpacingItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Collections

/**
 * Tapping a wallpaper that canAccessSimilarWallpaper rejects shows the donations dialog instead of
 * opening it.
 */
private fun ViewerActivity.openOrPromptDonation(wallpaper: Wallpaper) {
    if (!canAccessSimilarWallpaper(wallpaper)) {
        showDonationsDialog()
        return
    }
    openSimilarWallpaperWithPreviewCadence(wallpaper)
}

internal suspend fun ViewerActivity.loadSimilarWallpapers(
    section: View?, useGrid: Boolean, rv: RecyclerView, maxItems: Int,
    current: Wallpaper, currentMediaType: String, categories: Set<String>
) {
    val similar = withContext(Dispatchers.IO) {
        // Any failure while reading the database is treated as "no wallpapers"
        val pool = try {
            FramesDatabase.getAppDatabase(this@loadSimilarWallpapers)?.wallpapersDao()?.getAllWallpapers()
        } catch (_: Throwable) {
            null
        } ?: emptyList()
        pool.asSequence()
                .filter { it.url != current.url }
                .filter { isAvailableToUser(this@loadSimilarWallpapers, it) }
                .filter { currentMediaType.isBlank() || getMediaType(it.url) == currentMediaType }
                .filter { wallpaper ->
                    if (categories.isEmpty()) return@filter true
                    // Splitting on commas or semicolons and normalising means "Nature; City"
                    // yields "nature" and "city". Matching is exact, so categories must already be
                    // trimmed and lowercase.
                    val wpCategories = (wallpaper.collections ?: "")
                            .split(",", ";")
                            .map { it.trim().lowercase() }
                    wpCategories.any { it in categories }
                }
                .distinctBy { it.url }
                .toMutableList()
                .also { Collections.shuffle(it) }
                .let { all ->
                    if (useGrid) buildGridSelectionCappingLockedPerRow(
                        all,
                        maxItems,
                        3
                    ) { wallpaper -> canAccessSimilarWallpaper(wallpaper) }
                    else all.take(maxItems)
                }
    }
    // The activity may finish during the IO read, so views are left untouched then.
    if (isFinishing || isDestroyed) return
    if (similar.isEmpty()) {
        section?.visibility = View.GONE
        return
    }

    rv.apply {
        if (useGrid) {
            layoutManager = GridLayoutManager(this@loadSimilarWallpapers, 3)
            // Guarded so repeated loads into the same RecyclerView don't stack spacing
            // decorations.
            if (itemDecorationCount == 0) {
                // This is a 10dp gap converted with the system density; at 2.75 it becomes 27.5
                // and truncates to 27 px.
                addItemDecoration(GridSpacingItemDecoration(3, (10 * Resources.getSystem().displayMetrics.density).toInt(), false))
            }
        } else {
            layoutManager = LinearLayoutManager(this@loadSimilarWallpapers, LinearLayoutManager.HORIZONTAL, false)
        }
        adapter = SimilarWallpapersAdapter(
            similar,
            { canAccessSimilarWallpaper(it) },
            { openOrPromptDonation(it) },
            if (useGrid) R.layout.item_similar_wallpaper_grid
            else R.layout.item_similar_wallpaper
        )
    }
    section?.visibility = View.VISIBLE
    // Only grid mode enables dragging the details sheet and may play its hint.
    if (useGrid) {
        setDetailsSheetDraggable(true)
        maybePlaySheetHint()
    }
}
