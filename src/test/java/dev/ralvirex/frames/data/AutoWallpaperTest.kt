/*
 * Exercises the automatic wallpaper changer end to end under Robolectric: turning it on from the
 * config screen, a worker run that applies a favourite, free-user settings being reset, and boot
 * re-arming the alarm. Every test shares one Preferences store, a Room database that setUp refills
 * from the stub catalogue JSON, a test WorkManager and the shadowed AlarmManager. The tests write
 * preference keys directly with commit(), then read back what the screen, worker or receiver
 * stored. Alarms are checked through the shadow's next scheduled alarm, and enqueued work through
 * the unique work name the scheduler uses.
 */
package dev.ralvirex.frames.data

import android.app.AlarmManager
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import dev.ralvirex.frames.ServedCatalogue
import dev.ralvirex.frames.data.db.Favorite
import dev.ralvirex.frames.data.db.FramesDatabase
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.data.receivers.BootReceiver
import dev.ralvirex.frames.data.workers.AutoWallpaperWorker
import dev.ralvirex.frames.idleUntil
import dev.ralvirex.frames.ui.activities.AutoWallpaperConfigActivity
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import scheduling.AutoWallpaperScheduler

@RunWith(RobolectricTestRunner::class)
class AutoWallpaperTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The same SharedPreferences the worker, screen and receiver read, so values committed here
     * are visible to them at once.
     */
    private val prefs = Preferences(context).prefs
    /**
     * A getter, so each use asks FramesDatabase for its current instance; the !! fails the test at
     * once if none can be built.
     */
    private val db get() = FramesDatabase.getAppDatabase(context)!!
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    /**
     * JUnit rule applied around each test; the catalogue URLs point at localhost:8765, and
     * servedPixel reads the matching files from stubs/catalogue.
     */
    @get:Rule
    val served = ServedCatalogue()

    /** The served catalogue as rows (the view model's job, done here without the screen). */
    private val catalogue = JSONArray(File("stubs/catalogue/wallpapers.json").readText()).let { array ->
        List(array.length()) { array.getJSONObject(it) }.map {
            // Missing JSON fields fall back: collections becomes an empty string, downloadable
            // becomes true and lock becomes false.
            Wallpaper(it.getString("name"), it.getString("url"), type = it.getString("type"),
                collections = it.optString("collections"), downloadable = it.optBoolean("downloadable", true),
                lock = it.optBoolean("lock"))
        }
    }

    @Before
    fun setUp() {
        // Must run before any WorkManager.getInstance call; otherwise runs() and the scheduler
        // would find no initialised WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // Blocks until the rows are written, so every test starts with the full catalogue in the
        // wallpapers table.
        runBlocking(Dispatchers.IO) { db.wallpapersDao().replaceAll(catalogue) }
    }

    /**
     * Builds the worker directly and calls doWork() inline, so no WorkManager scheduling is
     * involved and the returned Result can be asserted.
     */
    private fun runWorker(): ListenableWorker.Result =
        runBlocking { TestListenableWorkerBuilder<AutoWallpaperWorker>(context).build().doWork() }

    private fun servedPixel(url: String) =
        BitmapFactory.decodeFile("stubs/catalogue/" + url.substringAfter(":8765/")).getPixel(0, 0)

    /**
     * Passes when the next alarm fires within one minute (60_000 ms) of now plus the given
     * minutes; for 1440 minutes that is about 86_400_000 ms ahead.
     */
    private fun assertNextChangeIn(minutes: Long) {
        val alarm = alarms.peekNextScheduledAlarm()
        assertNotNull(alarm)
        val expected = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes)
        assertTrue(Math.abs(alarm!!.triggerAtMs - expected) < 60_000)
    }

    private fun addFavourites(): List<String> {
        // Keeps catalogue order, not the order of the name set, and stores only URLs as
        // favourites.
        val favourites = catalogue.filter { it.name in setOf("Forest Dawn", "Blue Layers", "Grey Peaks") }.map { it.url }
        runBlocking(Dispatchers.IO) { favourites.forEach { db.favoritesDao().addToFavorites(Favorite(it)) } }
        return favourites
    }

    /**
     * Blocks on the future; an empty list means nothing was ever enqueued under the scheduler's
     * unique name.
     */
    private fun runs() = WorkManager.getInstance(context).getWorkInfosForUniqueWork(AutoWallpaperScheduler.WORK_NAME).get()

    @Test
    fun enablingTheChangerWithThreeFavouritesSchedulesARun() {
        addFavourites()
        val screen = Robolectric.buildActivity(AutoWallpaperConfigActivity::class.java).setup().get()
        // The screen loads favourites asynchronously, so the test waits for the count before
        // clicking.
        idleUntil { screen.selectedFavorites == 3 }
        assertTrue(runs().isEmpty())

        screen.btnEnable.performClick()

        assertTrue(prefs.getBoolean("auto_wallpaper_enabled", false))
        assertEquals("favorites", prefs.getString("auto_wallpaper_source", null))
        // One entry proves that enabling enqueues exactly one unique run.
        assertEquals(1, runs().size)
    }

    @Test
    fun aRunSetsAFavouriteOnBothScreensRecordsItAndSchedulesTheNext() {
        val favourites = addFavourites()
        // Only the enabled flag is set; source, frequency and target are left to whatever the
        // worker falls back to.
        prefs.edit().putBoolean("auto_wallpaper_enabled", true).commit()

        assertEquals(ListenableWorker.Result.success(), runWorker())

        val applied = prefs.getString("auto_wallpaper_last_url", null)!!
        assertTrue(applied in favourites)
        val wallpapers = shadowOf(WallpaperManager.getInstance(context))
        // The system and lock bitmaps must both match the served file, which shows the run applied
        // to both screens.
        assertEquals(servedPixel(applied), wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM)!!.getPixel(0, 0))
        assertEquals(servedPixel(applied), wallpapers.getBitmap(WallpaperManager.FLAG_LOCK)!!.getPixel(0, 0))
        // With no frequency stored, the next change is expected 1440 minutes ahead.
        assertNextChangeIn(1440)
    }

    @Test
    fun aFreeUserIsForcedBackToTheFreeSettingsAndTheFirstThreeOfTheCategory() {
        prefs.edit().putBoolean("auto_wallpaper_enabled", true)
            .putString("auto_wallpaper_source", "gallery")
            .putString("auto_wallpaper_categories", "Abstract,Minimal")
            .putLong("auto_wallpaper_frequency_minutes", 60L)
            .putString("auto_wallpaper_screen_target", "home")
            .commit()

        assertEquals(ListenableWorker.Result.success(), runWorker())

        // The paid choices committed above (gallery, 60 minutes, home) are all rewritten by a
        // single run for a user with no billing record.
        assertEquals("category", prefs.getString("auto_wallpaper_source", null))
        assertEquals(1440L, prefs.getLong("auto_wallpaper_frequency_minutes", 0L))
        assertEquals("both", prefs.getString("auto_wallpaper_screen_target", null))
        // Abstract or Minimal, in catalogue order: Forest Dawn ("Nature, Minimal"), Blue Layers, Amber Grid
        // ("Abstract; Minimal"), then Violet Wave and Paper White, which a free user doesn't get.
        val firstThree = catalogue.filter { it.name in setOf("Forest Dawn", "Blue Layers", "Amber Grid") }.map { it.url }
        assertTrue(prefs.getString("auto_wallpaper_last_url", null) in firstThree)
        assertNextChangeIn(1440)

        // Within a week of a billing success the paid settings stay.
        context.getSharedPreferences("BillingEntitlementPrefs", 0).edit()
            .putLong("billing_last_success_at", System.currentTimeMillis()).commit()
        // Lock is a target the run above would reset, so keeping it after this run shows the
        // billing timestamp was honoured.
        prefs.edit().putString("auto_wallpaper_screen_target", "lock").putLong("auto_wallpaper_last_change", -1L).commit()
        // The result is not asserted here; only the persisted screen target is checked.
        runWorker()
        assertEquals("lock", prefs.getString("auto_wallpaper_screen_target", null))
    }

    @Test
    fun bootReArmsTheChangerAndTheAlarmEnqueuesARun() {
        prefs.edit().putBoolean("auto_wallpaper_enabled", true)
            .putLong("auto_wallpaper_frequency_minutes", 60L)
            .putLong("auto_wallpaper_last_change", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(20))
            .commit()
        BootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        // The last change was 20 minutes ago with a 60-minute frequency, so the re-armed alarm is
        // due 60 − 20 = 40 minutes from now.
        assertNextChangeIn(40)

        assertTrue(runs().isEmpty())
        // Firing that alarm must end in an enqueued run; idleUntil waits for the asynchronous
        // enqueue.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        idleUntil { runs().isNotEmpty() }
    }
}
