/*
 * Room access to the favorites table: reads all rows, and adds or removes one; adding a favourite
 * already stored replaces it.
 */
package dev.ralvirex.frames.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FavoritesDao {

    @Query("SELECT * FROM favorites")
    fun getAllFavorites(): List<Favorite>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addToFavorites(favorite: Favorite)

    @Delete
    suspend fun removeFromFavorites(favorite: Favorite)
}
