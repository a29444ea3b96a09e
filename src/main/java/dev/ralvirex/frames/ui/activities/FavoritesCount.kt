/*
 * Counts favorites by loading them all; a null database or DAO gives 0.
 */
package dev.ralvirex.frames.ui.activities

import dev.ralvirex.frames.data.db.FramesDatabase

internal fun loadFavoritesCount(activity: AutoWallpaperConfigActivity): Int =
    FramesDatabase.getAppDatabase(activity)?.favoritesDao()?.getAllFavorites()?.size ?: 0
