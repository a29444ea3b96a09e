/*
 * Checks that the launcher activity fetches the served catalogue into Room, grouped by type, keeps
 * fields that are not stored in the table, and toggles favourites through its view model. It also
 * checks that a failed fetch leaves cached rows alone and shows an error toast only when the
 * screen has nothing to show. Each test builds a fresh static database instance first and closes
 * it afterwards. Each test also starts its own server, which is stopped after the test.
 */
package dev.ralvirex.frames.data

import androidx.test.core.app.ApplicationProvider
import dev.ralvirex.frames.data.db.Favorite
import dev.ralvirex.frames.data.db.FramesDatabase
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.idleUntil
import dev.ralvirex.frames.serveCatalogue
import dev.ralvirex.frames.stopServing
import dev.ralvirex.frames.ui.activities.FramesActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {

    /**
     * Nullable because each test starts its own server; stop() passes it to stopServing even if a
     * test never set it.
     */
    private var server: MockWebServer? = null
    private val db get() = FramesDatabase.getAppDatabase(ApplicationProvider.getApplicationContext())!!
    private fun rows() = runBlocking(Dispatchers.IO) { db.wallpapersDao().getAllWallpapers() }

    /** The database instance is a static; a view model of an earlier test may hold that test's app. */
    @Before
    fun freshDatabase() {
        FramesDatabase.destroyInstance()
        // Touching the getter right after destroyInstance builds the new instance for this test's
        // application context.
        db
    }

    @After
    fun stop() {
        stopServing(server)
        db.close()
    }

    @Test
    fun launcherLoadsTheServedCatalogueIntoRoomByType() {
        server = serveCatalogue()
        val activity = Robolectric.buildActivity(FramesActivity::class.java).setup().get()
        idleUntil { activity.wallpapers.isNotEmpty() }

        // Row counts per type in the served file: 5 latest, 4 stock and 3 live.
        assertEquals(mapOf("latest" to 5, "stock" to 4, "live" to 3), rows().groupBy { it.type }.mapValues { it.value.size })
        val dao = db.wallpapersDao()
        assertEquals("Forest Dawn", runBlocking(Dispatchers.IO) { dao.getFirstWallpaper("latest") }?.name)
        assertEquals("Aurora Loop", runBlocking(Dispatchers.IO) { dao.getFirstWallpaper("live") }?.name)
        // Fields outside the table reach the screen from the served file.
        assertEquals(true, activity.wallpapers.first { it.name == "Red Dunes" }.watch_ad)
        // Collection names are expected in alphabetical order.
        assertEquals(listOf("Abstract", "City", "Minimal", "Nature"), activity.collections.map { it.name })

        val live = activity.wallpapers.first { it.type == "live" }
        activity.wallpapersViewModel.addToFavorites(live)
        idleUntil { activity.wallpapers.any { it.isInFavorites } }
        // The favourite row keeps the wallpaper's type, so the same URL can be a favourite
        // separately under each type.
        assertEquals(listOf(Favorite(live.url, "live")), runBlocking(Dispatchers.IO) { db.favoritesDao().getAllFavorites() })
        activity.wallpapersViewModel.removeFromFavorites(live)
        idleUntil { activity.wallpapers.none { it.isInFavorites } }
    }

    @Test
    fun aFailedLoadKeepsTheCachedRowsAndToastsOnlyWhenNothingIsShown() {
        server = serveCatalogue(failWith = 500)
        val empty = Robolectric.buildActivity(FramesActivity::class.java).setup().get()
        // The first activity has no cached rows, so the failure must surface as a toast.
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("Error: HTTP 500", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<Wallpaper>(), empty.wallpapers)

        // Clears the first activity's toast so the assertNull below only sees what the second
        // activity shows.
        ShadowToast.reset()
        val cached = Wallpaper("Kept", "http://localhost:8765/images/kept.png", type = "stock")
        runBlocking(Dispatchers.IO) { db.wallpapersDao().replaceAll(listOf(cached)) }
        val activity = Robolectric.buildActivity(FramesActivity::class.java).setup().get()
        var loaded = false
        // Counts as loaded only once loading is false and the server has seen a second request,
        // which is this activity's fetch. This keeps the wait from ending on an idle state seen
        // before that fetch.
        activity.wallpapersViewModel.observeLoading(activity) { loaded = !it && server!!.requestCount >= 2 }
        idleUntil { loaded }
        // The failed fetch must not wipe the cached row, and since it is shown, no toast appears.
        assertEquals(listOf(cached), rows())
        assertNull(ShadowToast.getLatestToast())
    }
}
