package dev.ralvirex.frames.data.models

import androidx.room.TypeConverter

/** A named group of catalogue wallpapers, derived from their [Wallpaper.collections] names. */
data class Collection(val name: String, val wallpapers: List<Wallpaper> = emptyList()) {

    val count: Int get() = wallpapers.size

    companion object {
        /** The collection names of a [Wallpaper.collections] value (commas or semicolons). */
        @TypeConverter
        @JvmStatic
        fun namesOf(collections: String?): List<String> =
            collections.orEmpty().split(",", ";").map { it.trim() }.filter { it.isNotEmpty() }

        @TypeConverter
        @JvmStatic
        fun joinNames(names: List<String>?): String? = names?.joinToString(",")

        /** Groups [wallpapers] by collection name, sorted by name. */
        fun fromWallpapers(wallpapers: List<Wallpaper>): List<Collection> =
            wallpapers.flatMap { w -> namesOf(w.collections).distinct().map { it to w } }
                .groupBy({ it.first }, { it.second })
                .map { (name, items) -> Collection(name, items) }
                .sortedBy { it.name.lowercase() }
    }
}
