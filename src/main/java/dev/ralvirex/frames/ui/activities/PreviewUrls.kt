/*
 * Yields at most three URLs: favorites in stored order, or a random sample of category matches.
 * Any other source, or no selected categories, gives an empty list.
 */
package dev.ralvirex.frames.ui.activities

import dev.ralvirex.frames.data.db.FramesDatabase

// Collects preview image URLs for the selected source — favorites or matching category wallpapers.
internal fun AutoWallpaperConfigActivity.loadPreviewUrls(): List<String> {
    if (selectedSource == "favorites") {
        return FramesDatabase.getAppDatabase(this)?.favoritesDao()?.getAllFavorites()
            .orEmpty()
            .map { it.url }
            .filter { it.isNotEmpty() }
            .take(3)
    }
    if (selectedSource == "category" && selectedCategories.isNotEmpty()) {
        return FramesDatabase.getAppDatabase(this)?.wallpapersDao()?.getAllWallpapers()
            .orEmpty()
            .filter { wp ->
                val wpCats = (wp.collections ?: "").split(",", ";").map { it.trim() }
                wpCats.any { it in selectedCategories }
            }
            .shuffled()
            .mapNotNull { wp -> wp.thumbnail?.takeIf { it.isNotEmpty() } ?: wp.url }
            .take(3)
    }
    return emptyList()
}
