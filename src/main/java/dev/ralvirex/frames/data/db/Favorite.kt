package dev.ralvirex.frames.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity

/** A favourite wallpaper, keyed like its catalogue row (version-7 shape). */
@Entity(tableName = "favorites", primaryKeys = ["url", "type"])
data class Favorite(
    val url: String,
    @ColumnInfo(defaultValue = "stock") val type: String = "stock",
)
