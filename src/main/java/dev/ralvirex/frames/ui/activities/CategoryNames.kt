/*
 * Lists the distinct category names found in every stored wallpaper's collections field, sorted,
 * or nothing when the database is missing.
 */
package dev.ralvirex.frames.ui.activities

import dev.ralvirex.frames.data.db.FramesDatabase

internal fun loadCategoryNames(activity: AutoWallpaperConfigActivity): List<String> {
    val allWallpapers = FramesDatabase.getAppDatabase(activity)?.wallpapersDao()?.getAllWallpapers().orEmpty()
    return allWallpapers
        .mapNotNull { it.collections }
        .flatMap { it.split(",", ";").map { it.trim() }.filter { it.isNotEmpty() } }
        .distinct()
        .sorted()
}
