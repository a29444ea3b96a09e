package utils

import dev.ralvirex.frames.data.models.Wallpaper

object WallpaperFinder {
    /** The wallpaper whose url or name is [key] (names ignore case); null for a null or blank key. */
    fun findByKey(key: String?, wallpapers: List<Wallpaper>): Wallpaper? {
        if (key.isNullOrBlank()) return null
        return wallpapers.firstOrNull { it.url == key } ?: wallpapers.firstOrNull { it.name.equals(key, true) }
    }
}
