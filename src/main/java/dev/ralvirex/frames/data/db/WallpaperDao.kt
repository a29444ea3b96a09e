package dev.ralvirex.frames.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import dev.ralvirex.frames.data.models.Wallpaper

@Dao
abstract class WallpaperDao {

    /** Catalogue order: rows are written in the order the catalogue lists them. */
    @Query("SELECT * FROM wallpapers")
    abstract fun getAllWallpapers(): List<Wallpaper>

    @Query("SELECT * FROM wallpapers WHERE type = :type LIMIT 1")
    abstract fun getFirstWallpaper(type: String): Wallpaper?

    @Query("SELECT COUNT(*) FROM wallpapers")
    abstract suspend fun count(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAll(wallpapers: List<Wallpaper>)

    @Query("DELETE FROM wallpapers")
    abstract suspend fun deleteAll()

    /** The catalogue replaces the cached rows in one transaction. */
    @Transaction
    open suspend fun replaceAll(wallpapers: List<Wallpaper>) {
        deleteAll()
        insertAll(wallpapers)
    }
}
