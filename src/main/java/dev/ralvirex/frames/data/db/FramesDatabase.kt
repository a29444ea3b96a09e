/*
 * Defines the Room database for the wallpapers and favorites tables, a cached single instance of
 * it, and hand-written migrations up to schema version 9. Versions 1, 2 and 3 jump straight to 6
 * through one shared rebuild; version 4 steps through 5 to 6. Step 6→7 puts a type column into
 * both primary keys, and 7→8 and 8→9 change nothing. getAppDatabase builds the database on first
 * use and caches it until destroyInstance clears the cache. An upgrade with no registered path
 * falls back to wiping and recreating the tables.
 */
package dev.ralvirex.frames.data.db

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import dev.ralvirex.frames.data.models.Collection
import dev.ralvirex.frames.data.models.Wallpaper

/**
 * Room requires a registered chain of migrations that ends at this version number, or it takes the
 * destructive fallback set in getAppDatabase.
 */
@Database(
    entities = [Wallpaper::class, Favorite::class],
    version = 9,
    exportSchema = true
)
/**
 * Room uses the converter methods declared on Collection for entity fields it cannot store
 * directly; every migration below declares the collections column as TEXT.
 */
@TypeConverters(Collection::class)
abstract class FramesDatabase : RoomDatabase() {

    abstract fun wallpapersDao(): WallpaperDao

    abstract fun favoritesDao(): FavoritesDao

    companion object {
        /**
         * Null until the first getAppDatabase call, and again after destroyInstance.
         */
        private var INSTANCE: FramesDatabase? = null

        /**
         * Registered only so that Room finds a path from 8 to 9; without it, the destructive
         * fallback would drop every row.
         */
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The tables already have the version-9 shape (built by 6→7), so no rows change.
            }
        }

        /**
         * Registered only so that Room finds a path from 7 to 8; without it, the destructive
         * fallback would drop every row.
         */
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The tables already have the version-8 shape (built by 6→7), so no rows change.
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing rows take lock = 0 from the column default.
                try {
                    database.execSQL("ALTER TABLE wallpapers ADD COLUMN `lock` INTEGER DEFAULT 0")
                } catch (e: Exception) {
                    // Column might already exist, ignore
                }
            }
        }

        /**
         * SQLite cannot change a primary key in place, so both tables are rebuilt and copied. A
         * wallpaper row with url u becomes (u, 'latest') and a favorite becomes (u, 'stock'). From
         * then on, the same url may appear once per type.
         */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // Create new wallpapers table with type field as part of primary key
                    database.execSQL("""
                CREATE TABLE wallpapers_new (
                    name TEXT NOT NULL,
                    url TEXT NOT NULL,
                    author TEXT,
                    type TEXT NOT NULL DEFAULT 'latest',
                    thumbnail TEXT,
                    collections TEXT,
                    dimensions TEXT,
                    copyright TEXT,
                    downloadable INTEGER,
                    lock INTEGER DEFAULT 0,
                    size INTEGER,
                    PRIMARY KEY (url, type)
                )
            """)

                    // Copy existing data with default type
                    database.execSQL("""
                INSERT INTO wallpapers_new (
                    name, url, author, thumbnail, collections, dimensions, copyright,
                    downloadable, lock, size, type
                )
                SELECT 
                    name, url, author, thumbnail, collections, dimensions, copyright,
                    downloadable, lock, size, 'latest'
                FROM wallpapers
            """)

                    // Replace old table
                    database.execSQL("DROP TABLE wallpapers")
                    // The rename runs after the drop, so the new table takes the name the entities
                    // map to.
                    database.execSQL("ALTER TABLE wallpapers_new RENAME TO wallpapers")

                    // Create new favorites table with type field
                    database.execSQL("""
                CREATE TABLE favorites_new (
                    url TEXT NOT NULL,
                    type TEXT NOT NULL DEFAULT 'stock',
                    PRIMARY KEY (url, type)
                )
            """)

                    // Copy existing favorites with default type
                    database.execSQL("""
                INSERT INTO favorites_new (url, type)
                SELECT url, 'stock' FROM favorites
            """)

                    // Replace old favorites table
                    database.execSQL("DROP TABLE favorites")
                    database.execSQL("ALTER TABLE favorites_new RENAME TO favorites")
                } catch (e: Exception) {
                    // The error is passed on, so Room rolls the upgrade back and keeps version 6.
                    Log.e("abc","Exception TABLE : "+e.message);
                    e.printStackTrace()
                    throw e
                }

            }
        }

        /**
         * Rebuilds wallpapers with url as the primary key. INSERT OR REPLACE keeps only the last
         * copied row for each url, so two rows with url u become one. COALESCE turns a null lock
         * into 0.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // Create backup table
                    database.execSQL("""
                        CREATE TABLE IF NOT EXISTS wallpapers_backup (
                            name TEXT NOT NULL,
                            url TEXT PRIMARY KEY NOT NULL,
                            author TEXT,
                            thumbnail TEXT,
                            collections TEXT,
                            dimensions TEXT,
                            copyright TEXT,
                            downloadable INTEGER,
                            lock INTEGER DEFAULT 0,
                            size INTEGER
                        )
                    """)

                    // Copy data, replacing rows with a duplicate url
                    database.execSQL("""
                        INSERT OR REPLACE INTO wallpapers_backup 
                        SELECT name, url, author, thumbnail, collections, dimensions, copyright, downloadable, 
                               COALESCE(lock, 0) as lock, size 
                        FROM wallpapers
                    """)

                    // Drop old table
                    database.execSQL("DROP TABLE IF EXISTS wallpapers")

                    // Create new table
                    database.execSQL("""
                        CREATE TABLE wallpapers (
                            name TEXT NOT NULL,
                            url TEXT PRIMARY KEY NOT NULL,
                            author TEXT,
                            thumbnail TEXT,
                            collections TEXT,
                            dimensions TEXT,
                            copyright TEXT,
                            downloadable INTEGER,
                            lock INTEGER DEFAULT 0,
                            size INTEGER
                        )
                    """)

                    // Copy deduplicated data
                    database.execSQL("INSERT INTO wallpapers SELECT * FROM wallpapers_backup")
                    // SELECT * copies by column position, which works only because the backup and
                    // new tables declare the same columns in the same order.
                    database.execSQL("DROP TABLE wallpapers_backup")

                    // Create favorites table
                    database.execSQL("""
                        CREATE TABLE IF NOT EXISTS favorites (
                            url TEXT PRIMARY KEY NOT NULL
                        )
                    """)
                } catch (e: Exception) {
                    // The error is printed and not rethrown, so this step returns normally
                    // whatever state the tables are left in.
                    e.printStackTrace()
                }
            }
        }

        /**
         * Brings a version 1 database straight to the version-6 shape. lock is left out of the
         * copy list, so every copied row gets the default 0, and duplicate urls collapse to one
         * row as in 5→6.
         */
        private val MIGRATION_1_6 = object : Migration(1, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // Create new wallpapers table with correct schema
                    database.execSQL("""
                        CREATE TABLE IF NOT EXISTS wallpapers_new (
                            name TEXT NOT NULL,
                            url TEXT PRIMARY KEY NOT NULL,
                            author TEXT,
                            thumbnail TEXT,
                            collections TEXT,
                            dimensions TEXT,
                            copyright TEXT,
                            downloadable INTEGER,
                            lock INTEGER DEFAULT 0,
                            size INTEGER
                        )
                    """)

                    // Copy data from old table (with deduplication)
                    database.execSQL("""
                        INSERT OR REPLACE INTO wallpapers_new (name, url, author, thumbnail, collections, dimensions, copyright, downloadable, size)
                        SELECT name, url, author, thumbnail, collections, dimensions, copyright, downloadable, size 
                        FROM wallpapers
                    """)

                    // Drop old table and rename new one
                    database.execSQL("DROP TABLE IF EXISTS wallpapers")
                    database.execSQL("ALTER TABLE wallpapers_new RENAME TO wallpapers")

                    // Create favorites table
                    database.execSQL("""
                        CREATE TABLE IF NOT EXISTS favorites (
                            url TEXT PRIMARY KEY NOT NULL
                        )
                    """)
                } catch (e: Exception) {
                    // If migration fails completely, recreate tables from scratch
                    database.execSQL("DROP TABLE IF EXISTS wallpapers")
                    database.execSQL("DROP TABLE IF EXISTS favorites")

                    // After this catch path both tables are empty, but they have the version-6
                    // shape, so 6→7 and later steps can still run on them.
                    database.execSQL("""
                        CREATE TABLE wallpapers (
                            name TEXT NOT NULL,
                            url TEXT PRIMARY KEY NOT NULL,
                            author TEXT,
                            thumbnail TEXT,
                            collections TEXT,
                            dimensions TEXT,
                            copyright TEXT,
                            downloadable INTEGER,
                            lock INTEGER DEFAULT 0,
                            size INTEGER
                        )
                    """)

                    database.execSQL("""
                        CREATE TABLE favorites (
                            url TEXT PRIMARY KEY NOT NULL
                        )
                    """)
                }
            }
        }

        /**
         * Versions 2 and 3 reuse the 1→6 rebuild, which only reads the nine columns it names from
         * the old wallpapers table.
         */
        private val MIGRATION_2_6 = object : Migration(2, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                MIGRATION_1_6.migrate(database)
            }
        }

        private val MIGRATION_3_6 = object : Migration(3, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                MIGRATION_1_6.migrate(database)
            }
        }

        /**
         * The database file is named after the application class declared in the manifest, or
         * "Frames" when none is declared. The declared return type is nullable, but the value
         * returned is the instance built just before.
         */
        fun getAppDatabase(context: Context): FramesDatabase? {
            if (INSTANCE == null) {
                val builder = Room.databaseBuilder(
                    context.applicationContext,
                    FramesDatabase::class.java,
                    context.applicationInfo.name ?: "Frames"
                )

                // Register all migrations
                builder.addMigrations(
                    MIGRATION_1_6,
                    MIGRATION_2_6,
                    MIGRATION_3_6,
                    MIGRATION_4_5,
                    MIGRATION_5_6,
                    MIGRATION_6_7,
                    MIGRATION_7_8,
                    MIGRATION_8_9
                )

                // Allows DAO calls on the main thread; without this, Room throws when a query runs
                // there.
                builder.allowMainThreadQueries()
                // Used when no chain of registered migrations covers an upgrade, for example a
                // downgrade from a version above 9. All tables are then dropped and recreated
                // empty. With the steps registered above, version 1 reaches 9 through 1→6, 6→7,
                // 7→8 and 8→9.
                builder.fallbackToDestructiveMigration()
                INSTANCE = builder.build()
            }
            // Every later call returns this same cached object until destroyInstance runs.
            return INSTANCE
        }

        /**
         * Only the cached reference is cleared; the database is not closed here. The next
         * getAppDatabase call builds a fresh instance.
         */
        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
