/*
 * Writes a raw SQLite file at the path the app's Room database uses, with an old schema and user
 * version, then opens it through FramesDatabase.getAppDatabase so the app's own migrations run.
 * The assertions read the migrated tables through the DAOs. destroyInstance runs before each test,
 * so the next open reads the file the test just wrote rather than a cached instance; the instance
 * is closed after each test.
 */
package dev.ralvirex.frames.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import dev.ralvirex.frames.data.db.Favorite
import dev.ralvirex.frames.data.db.FramesDatabase
import dev.ralvirex.frames.data.models.Wallpaper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Old database files are opened by the app's own builder and must come out as the migrations say. */
@RunWith(RobolectricTestRunner::class)
class FramesDatabaseMigrationTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun freshDatabase() = FramesDatabase.destroyInstance()

    @After
    fun close() = FramesDatabase.getAppDatabase(context)!!.close()

    /**
     * The file name falls back to "Frames" when applicationInfo.name is null and must match the
     * name the builder opens. mkdirs() is needed because the databases directory may not exist
     * yet.
     */
    private fun oldDatabase(version: Int, vararg sql: String) {
        val file = context.getDatabasePath(context.applicationInfo.name ?: "Frames")
        file.parentFile!!.mkdirs()
        // use() closes the file before Room opens it, and the statements run in the order given.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            sql.forEach(db::execSQL)
            // Sets SQLite's user_version, which Room compares with its current version to choose
            // the migrations to run.
            db.version = version
        }
    }

    /**
     * Runs each DAO call on Dispatchers.IO and blocks until it returns, so tests read results
     * synchronously.
     */
    private fun <T> query(block: (FramesDatabase) -> T): T =
        runBlocking(Dispatchers.IO) { block(FramesDatabase.getAppDatabase(context)!!) }

    @Test
    fun versionOneRowsSurviveEveryStepWithTheDefaults() {
        oldDatabase(
            1,
            "CREATE TABLE wallpapers (name TEXT NOT NULL, url TEXT PRIMARY KEY NOT NULL, author TEXT, thumbnail TEXT, " +
                "collections TEXT, dimensions TEXT, copyright TEXT, downloadable INTEGER, size INTEGER)",
            "INSERT INTO wallpapers VALUES ('Old', 'http://x/old.png', 'A', 'http://x/t.png', 'Nature', '1x2', 'CC0', 1, 42)",
        )
        // The stored values survive; downloadable 1 becomes true and size becomes 42L. The new
        // columns come out as type "latest" and lock false.
        val expected = Wallpaper("Old", "http://x/old.png", "A", "latest", "http://x/t.png", "Nature", "1x2", "CC0", true, false, 42L)
        assertEquals(listOf(expected), query { it.wallpapersDao().getAllWallpapers() })
        // Version one had no favorites table, so the migrated one starts empty.
        assertEquals(emptyList<Favorite>(), query { it.favoritesDao().getAllFavorites() })
    }

    @Test
    fun versionSixKeepsLocksAndFavoritesUnderTheDefaultTypes() {
        oldDatabase(
            6,
            "CREATE TABLE wallpapers (name TEXT NOT NULL, url TEXT PRIMARY KEY NOT NULL, author TEXT, thumbnail TEXT, " +
                "collections TEXT, dimensions TEXT, copyright TEXT, downloadable INTEGER, lock INTEGER DEFAULT 0, size INTEGER)",
            "INSERT INTO wallpapers (name, url, lock) VALUES ('Locked', 'http://x/l.png', 1)",
            "CREATE TABLE favorites (url TEXT PRIMARY KEY NOT NULL)",
            "INSERT INTO favorites VALUES ('http://x/l.png')",
        )
        // Found under "latest", so the migration gave the version-six row the default wallpaper
        // type.
        val row = query { it.wallpapersDao().getFirstWallpaper("latest") }!!
        assertEquals(true, row.lock)
        // The favourite had no type column before and comes out as "stock".
        assertEquals(listOf(Favorite("http://x/l.png", "stock")), query { it.favoritesDao().getAllFavorites() })
    }

    @Test
    fun versionSevenKeepsEachWallpaperAndFavoriteType() {
        oldDatabase(
            7,
            "CREATE TABLE wallpapers (name TEXT NOT NULL, url TEXT NOT NULL, author TEXT, type TEXT NOT NULL DEFAULT 'latest', " +
                "thumbnail TEXT, collections TEXT, dimensions TEXT, copyright TEXT, downloadable INTEGER, lock INTEGER DEFAULT 0, " +
                "size INTEGER, PRIMARY KEY (url, type))",
            "INSERT INTO wallpapers (name, url, type) VALUES ('Stock', 'http://x/s.png', 'stock'), ('Live', 'http://x/l.mp4', 'live')",
            "CREATE TABLE favorites (url TEXT NOT NULL, type TEXT NOT NULL DEFAULT 'stock', PRIMARY KEY (url, type))",
            "INSERT INTO favorites VALUES ('http://x/l.mp4', 'live')",
        )
        // Sorted because row order is not what is under test; both types must survive with the
        // (url, type) key.
        assertEquals(listOf("live", "stock"), query { it.wallpapersDao().getAllWallpapers() }.map { it.type }.sorted())
        assertEquals(listOf(Favorite("http://x/l.mp4", "live")), query { it.favoritesDao().getAllFavorites() })
    }
}
