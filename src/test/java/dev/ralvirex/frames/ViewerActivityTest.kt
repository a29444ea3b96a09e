/*
 * Opens ViewerActivity the way a grid does, with the sample catalogue both served and stored in
 * Room. It checks the viewer's main jobs: thumbnail then full image with details and similar
 * wallpapers, favourites, a locked similar card, applying to home and lock screens, downloading
 * into MediaStore beside a file of the same name, and staging a live video for the system chooser
 * and the wallpaper service. Graphics run in native mode, except for the live-wallpaper test,
 * which switches to legacy. Background work is awaited with idleUntil or by idling the main
 * looper.
 */
package dev.ralvirex.frames

import android.app.Activity
import android.app.Application
import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.BaseColumns
import android.provider.MediaStore
import android.service.wallpaper.IWallpaperConnection
import android.service.wallpaper.IWallpaperEngine
import android.service.wallpaper.IWallpaperService
import android.service.wallpaper.WallpaperService
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.IntentCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper
import dev.ralvirex.frames.data.db.Favorite
import dev.ralvirex.frames.data.db.FramesDatabase
import dev.ralvirex.frames.data.viewmodels.WallpapersDataViewModel
import dev.ralvirex.frames.extensions.context.getPreferences
import dev.ralvirex.frames.ui.activities.ViewerActivity
import dev.ralvirex.frames.ui.fragments.viewer.DownloadCompletedDialogFragment
import dev.ralvirex.frames.ui.fragments.viewer.DownloadDialogFragment
import dev.ralvirex.frames.ui.live.NyanNyanService
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewerActivityTest {

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val db get() = FramesDatabase.getAppDatabase(app)!!
    /**
     * Parsed once per test instance from the same file the server serves, so the expectations
     * match what the app loads.
     */
    private val catalogue by lazy { WallpapersDataViewModel.parse(File("stubs/catalogue/wallpapers.json").readText()) }
    @get:Rule
    val served = ServedCatalogue()

    /**
     * Before each test the parsed catalogue replaces the wallpapers table, so the viewer finds the
     * catalogue in Room from the start.
     */
    @Before
    fun catalogueInRoom() {
        runBlocking(Dispatchers.IO) { db.wallpapersDao().replaceAll(catalogue) }
    }

    /** As a grid does: the tapped card's thumbnail in thumb.jpg, then the viewer with its extras. */
    private fun open(name: String): ViewerActivity {
        // first throws if no wallpaper has that name.
        val wallpaper = catalogue.first { it.name == name }
        // The thumbnail file is looked up by the last path segment of the thumbnail url, under
        // stubs/catalogue/thumbs.
        val thumb = BitmapFactory.decodeFile("stubs/catalogue/thumbs/" + wallpaper.thumbnail!!.substringAfterLast('/'))
        // Written as JPEG at quality 30 into thumb.jpg in the app files directory, as a grid
        // writes it before the viewer opens.
        app.openFileOutput("thumb.jpg", Context.MODE_PRIVATE).use { thumb.compress(Bitmap.CompressFormat.JPEG, 30, it) }
        // These extras match what a grid sends, including the hashCode-based transition name that
        // MainScreenTest checks.
        val intent = Intent(app, ViewerActivity::class.java)
            .putExtra("can_toggle_visibility", true)
            .putExtra("wallpaper", wallpaper)
            .putExtra("wallpaper_in_favs", false)
            .putExtra("curr_wall_pos", 0)
            .putExtra("EXTRA_TRANSITION_NAME", "wallpaper_transition_container_${wallpaper.url.hashCode()}")
            .putExtra("license_check_enabled", false)
            .putExtra("color_extra", 0xFF3366CC.toInt())
        return Robolectric.buildActivity(ViewerActivity::class.java, intent).setup().get()
    }

    /**
     * findViewById with a non-null assertion, so a missing view fails the test at once.
     */
    private inline fun <reified T : View> ViewerActivity.v(id: Int): T = findViewById<T>(id)!!

    /**
     * Returns the bitmap currently shown; its width tells the thumbnail (27) apart from the full
     * image (108).
     */
    private fun ViewerActivity.shownBitmap() = (imageView!!.drawable as BitmapDrawable).bitmap

    /**
     * Lays the details list out by hand at exactly 1080 wide with an unspecified height, then
     * collects the text of each direct TextView child in every row. Rows that are not view groups
     * contribute nothing.
     */
    private fun ViewerActivity.detailTexts(): List<String> {
        val list = v<RecyclerView>(R.id.recycler_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        list.layout(0, 0, 1080, 5000)
        return (0 until list.childCount).flatMap { i ->
            (list.getChildAt(i) as? ViewGroup)?.let { row ->
                (0 until row.childCount).mapNotNull { (row.getChildAt(it) as? TextView)?.text?.toString() }
            }.orEmpty()
        }
    }

    /**
     * Clicks, then drains the main looper so any work the click posted has run.
     */
    private fun action(activity: ViewerActivity, id: Int) {
        activity.v<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun opensWithTheThumbnailThenTheFullImageAndShowsItsDetails() {
        val viewer = open("Forest Dawn")
        // Right after opening, the thumbnail is shown at 27 px wide.
        assertEquals(27, viewer.shownBitmap().width)
        // After 600 ms of looper time, the test waits until the full image, 108 px wide, replaces
        // the thumbnail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        idleUntil { viewer.shownBitmap().width == 108 }

        assertEquals("Forest Dawn", viewer.v<TextView>(R.id.toolbar_title).text)
        // A size text of 368 B appears once the details have loaded.
        idleUntil { viewer.detailTexts().contains("368 B") }
        val details = viewer.detailTexts()
        assertTrue(details.containsAll(listOf("Author", "Frames sample", "Copyright", "CC0", "Size", "Palette")))
        // The similar list gets its adapter only after its lookup finishes, so the test waits for
        // that before reading the section.
        val similar = viewer.v<RecyclerView>(R.id.similar_recycler_view)
        idleUntil { similar.adapter != null }
        assertEquals(View.VISIBLE, viewer.v<View>(R.id.similar_section).visibility)
        // Amber Grid, Grey Peaks, Paper White (and Red Dunes, whose watch_ad Room does not keep).
        assertTrue(similar.adapter!!.itemCount in 3..4)

        // The stored row is expected to hold catalogue.first()'s url with type latest, so the
        // opened Forest Dawn must be the catalogue's first entry.
        action(viewer, R.id.viewer_favorite)
        val favorite = Favorite(catalogue.first().url, "latest")
        idleUntil { runBlocking(Dispatchers.IO) { db.favoritesDao().getAllFavorites() } == listOf(favorite) }
    }

    @Test
    fun aLockedSimilarWallpaperStaysLockedForAnUnpaidUser() {
        val viewer = open("Teal Harbour")
        val similar = viewer.v<RecyclerView>(R.id.similar_recycler_view)
        idleUntil { similar.adapter != null }
        // Night City is the only other City image, and it is locked.
        assertEquals(1, similar.adapter!!.itemCount)
        // Laid out by hand at 1080 wide so the one card is bound.
        similar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        similar.layout(0, 0, 1080, 800)
        val card = similar.getChildAt(0)!!
        // The overlay is visible because the user has neither premium nor an unlock for that url.
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.similar_lock_overlay)!!.visibility)
        card.performClick()
        // Tapping a locked card starts no activity.
        assertNull(shadowOf(viewer).nextStartedActivity)
    }

    @Test
    fun setsItOnTheHomeAndThenTheLockScreen() {
        val viewer = open("Forest Dawn")
        // Robolectric's shadow WallpaperManager keeps the bitmap set for each screen.
        val wallpapers = shadowOf(WallpaperManager.getInstance(app))
        // In the apply dialog, item 0 sets home (FLAG_SYSTEM) and item 1 sets the lock screen
        // (FLAG_LOCK); each round opens the dialog again.
        for ((choice, screen) in listOf(0 to WallpaperManager.FLAG_SYSTEM, 1 to WallpaperManager.FLAG_LOCK)) {
            action(viewer, R.id.viewer_apply)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // performItemClick with a null view selects the item at that position.
            dialog.listView.performItemClick(null, choice, choice.toLong())
            idleUntil { wallpapers.getBitmap(screen) != null }
            // The full image, 108 wide, is what gets set, not the 27-wide thumbnail.
            assertEquals(108, wallpapers.getBitmap(screen)!!.width)
        }
        // A final toast reports that the wallpaper was applied.
        idleUntil { ShadowToast.getTextOfLatestToast() == viewer.getString(R.string.applying_applied) }
    }

    @Test
    fun downloadsItIntoTheGalleryWithProgressBesideAnUnrelatedFileOfTheSameName() {
        // The worker runs on its own threads, as in the app, so the dialog sees the progress come in.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().build(), WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS,
        )
        // Served slowly, so the progress shows on its way.
        val plain = served.server!!.dispatcher
        // Wraps the plain dispatcher so each body is sent at 100 bytes per 500 ms; a 1000-byte
        // body would take about five seconds.
        served.server!!.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = plain.dispatch(request).throttleBody(100, 500, TimeUnit.MILLISECONDS)
        }
        // The gallery already holds an unrelated picture under the same name.
        val gallery = app.contentResolver
        // Inserts a gallery row under the same display name and relative path that the download
        // will use.
        val unrelated = gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "forest-dawn.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            // As MediaStore keeps it (Robolectric's fake provider does not add the slash itself).
            put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/JalveTix/")
        })!!
        // Writes 999 bytes into it and records that size, so it differs from the downloaded file.
        gallery.openOutputStream(unrelated)!!.use { it.write(ByteArray(999)) }
        gallery.update(unrelated, ContentValues().apply { put(MediaStore.Images.Media.SIZE, 999) }, null, null)

        val viewer = open("Forest Dawn")
        // Records every title the download dialog shows by watching its title view from the moment
        // the dialog's view is created.
        val titles = mutableListOf<String>()
        viewer.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                if (f is DownloadDialogFragment) v.findViewById<TextView>(R.id.download_title)!!.doAfterTextChanged { titles += it.toString() }
            }
        }, false)
        // The download runs on the worker's threads, so the test waits until the completed dialog
        // has been added.
        action(viewer, R.id.viewer_download)
        idleUntil { viewer.supportFragmentManager.findFragmentByTag(DownloadCompletedDialogFragment.TAG) != null }

        // At least one title must show a non-zero percentage, which means progress arrived while
        // the download was still running.
        assertTrue(titles.toString(), titles.any { it.matches(Regex("Downloading Forest Dawn… [1-9][0-9]*%")) })
        // Reads every gallery image row, ordered by id, as pairs of id and display name.
        val downloaded = gallery.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(BaseColumns._ID, MediaStore.Images.Media.DISPLAY_NAME),
            null, null, BaseColumns._ID,
        )!!.use { rows -> List(rows.count) { rows.moveToPosition(it); rows.getLong(0) to rows.getString(1) } }
        // The existing file keeps its name, and the download gets " (1)" before the extension.
        assertEquals(listOf("forest-dawn.png", "forest-dawn (1).png"), downloaded.map { it.second })
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, downloaded[1].first)
        // The second row's bytes must equal the served file, byte for byte.
        assertArrayEquals(File("stubs/catalogue/images/forest-dawn.png").readBytes(), gallery.openInputStream(uri)!!.use { it.readBytes() })

        val completed = viewer.supportFragmentManager.findFragmentByTag(DownloadCompletedDialogFragment.TAG)!!
        // The Open button starts ACTION_VIEW on the downloaded row's uri.
        completed.requireView().findViewById<View>(R.id.btn_open)!!.performClick()
        val opened = shadowOf(viewer).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(uri, opened.data)
    }

    /** Attaches an engine of NyanNyanService as the system does, and shows it; gives the file it plays. */
    private fun showEngine(service: NyanNyanService, preview: Boolean, screen: Int): String {
        // Set when the service attaches its engine through the connection below.
        var attached: IWallpaperEngine? = null
        // This connection plays the system's part; only attachEngine records anything, and the
        // other methods do nothing.
        val connection = object : IWallpaperConnection.Stub() {
            override fun attachEngine(engine: IWallpaperEngine, displayId: Int) { attached = engine }
            override fun engineShown(engine: IWallpaperEngine) {}
            override fun setWallpaper(name: String): ParcelFileDescriptor? = null
            override fun onWallpaperColorsChanged(colors: WallpaperColors?, displayId: Int) {}
            override fun onLocalWallpaperColorsChanged(area: RectF?, colors: WallpaperColors?, displayId: Int) {}
        }
        // Binds the service and attaches an engine at 100 by 100, with the given preview flag and
        // screen flag, as the system would.
        IWallpaperService.Stub.asInterface(service.onBind(Intent(WallpaperService.SERVICE_INTERFACE)))
            .attach(connection, Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 100, 100, Rect(), 0, screen, null)
        // The attach is posted to the main looper, so the looper is idled before the engine is
        // used. Making the engine visible then starts playback, which is why the looper is idled
        // once more.
        shadowOf(Looper.getMainLooper()).idle()
        attached!!.setVisibility(true)
        shadowOf(Looper.getMainLooper()).idle()
        // Returns the local file path of the media item loaded into the service's player.
        return NyanNyanService.getPlayer(service)!!.currentMediaItem!!.localConfiguration!!.uri.path!!
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // a wallpaper engine is never shown under native graphics
    fun stagesTheVideoOpensTheChooserAndTheServicePlaysIt() {
        // Uses the default test WorkManager, which runs work synchronously.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // Auto wallpaper is turned on first so the test can see that applying a live video turns
        // it off.
        app.getPreferences().autoWallpaperEnabled = true
        val video = File("stubs/catalogue/live/aurora-loop.mp4").readBytes()
        val viewer = open("Aurora Loop")
        action(viewer, R.id.viewer_apply)
        // The chooser is started for a result, which Robolectric records rather than runs.
        idleUntil { shadowOf(viewer).peekNextStartedActivityForResult() != null }
        val chooser = shadowOf(viewer).nextStartedActivityForResult
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.action)
        val component = ComponentName(app, NyanNyanService::class.java)
        // The chooser must be aimed at this app's NyanNyanService.
        assertEquals(component, IntentCompat.getParcelableExtra(chooser.intent, WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java))
        assertEquals(false, app.getPreferences().autoWallpaperEnabled)
        // The chooser's preview plays the staged video.
        assertArrayEquals(video, File(showEngine(Robolectric.setupService(NyanNyanService::class.java), true, WallpaperManager.FLAG_SYSTEM)).readBytes())

        // Set on the home screen, back in the viewer: the video is committed to home, which then plays it.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT")
        // Sets the component as confirming the chooser would; the permission granted just above
        // allows this call under Robolectric.
        WallpaperManager.getInstance(app).setWallpaperComponent(component)
        // Then returns RESULT_OK to the viewer, as coming back from the chooser would, which
        // commits the staged video to home.
        shadowOf(viewer).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        idleUntil { ShadowToast.getTextOfLatestToast() == viewer.getString(R.string.applying_applied) }
        // A new non-preview engine on the home screen must play live_wallpaper_home.mp4 with the
        // same bytes as the source video.
        val home = showEngine(Robolectric.setupService(NyanNyanService::class.java), false, WallpaperManager.FLAG_SYSTEM)
        assertEquals("live_wallpaper_home.mp4", File(home).name)
        assertArrayEquals(video, File(home).readBytes())
    }
}
