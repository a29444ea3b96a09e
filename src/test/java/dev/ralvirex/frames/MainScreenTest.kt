/*
 * Runs FramesActivity from launch against the catalogue that ServedCatalogue serves, with a new
 * database for each test. The tests cover the feed and its remembered type, opening the viewer,
 * consent and ad startup, favourites, collections with the story button, and the trending lists.
 * Background loading finishes on the main looper, so every check waits through idleUntil before
 * asserting. The grid helpers lay lists out at a fixed size so their view holders exist.
 */
package dev.ralvirex.frames

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import dev.ralvirex.frames.data.TabPreference
import dev.ralvirex.frames.data.db.Favorite
import dev.ralvirex.frames.data.db.FramesDatabase
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.ui.NextGenAds
import dev.ralvirex.frames.ui.activities.CollectionActivity
import dev.ralvirex.frames.ui.activities.FramesActivity
import dev.ralvirex.frames.ui.activities.StoryViewerActivity
import dev.ralvirex.frames.ui.adapters.BentoEntry
import dev.ralvirex.frames.ui.adapters.TrendingCarouselAdapter
import dev.ralvirex.frames.ui.adapters.WallpapersAdapter
import dev.ralvirex.frames.ui.fragments.TrendingFragment
import dev.ralvirex.frames.ui.fragments.WallpapersFragment
import dev.ralvirex.frames.ui.viewholders.WallpaperViewHolder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen's jobs, from the launcher with the sample catalogue served. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Before each test the rule recreates the database and starts serving the catalogue; after the
     * test it stops both.
     */
    @get:Rule
    val served = ServedCatalogue()
    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * Fetched again on every use, because the rule replaces the database instance for each test.
     */
    private val db get() = FramesDatabase.getAppDatabase(context)!!

    private fun launch() = Robolectric.buildActivity(FramesActivity::class.java).setup().get()

    /**
     * Returns the one visible WallpapersFragment. single fails if none or several are visible, and
     * the fragment's mode argument must match the expected mode.
     */
    private fun FramesActivity.grid(mode: WallpapersFragment.Mode = WallpapersFragment.Mode.FEED): WallpapersFragment =
        supportFragmentManager.fragments.filterIsInstance<WallpapersFragment>().single { it.isVisible }
            .also { assertEquals(mode.name, it.requireArguments().getString("mode")) }

    /**
     * Measuring and laying out the list by hand at exactly 1080 by 2000 makes it bind its visible
     * children. Holders of any other type are dropped.
     */
    private fun RecyclerView.holders(): List<WallpaperViewHolder> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 2000)
        return (0 until childCount).mapNotNull { getChildViewHolder(getChildAt(it)) as? WallpaperViewHolder }
    }

    @Test
    fun feedShowsTheSelectedTypeRemembersTheTabAndOpensTheViewer() {
        val activity = launch()
        val feed = activity.grid()
        // The catalogue arrives in the background, so the looper keeps running until the adapter
        // has rows.
        idleUntil { feed.wallpapersAdapter.wallpapers.isNotEmpty() }
        // The first tab shows five wallpapers, all of type latest.
        assertEquals(List(5) { "latest" }, feed.wallpapersAdapter.wallpapers.map { it.type })
        val list = feed.requireView().requireViewById<RecyclerView>(R.id.wallpapers_grid)
        assertTrue(list.holders().isNotEmpty())

        // The floating toolbar's feed switch moves to the next type, as the tabs do.
        activity.feedToolbar!!.switchView.performClick()
        // The switch selects tab index 1, and the same fragment's adapter now holds the four stock
        // wallpapers.
        assertEquals(1, activity.binding.tabLayout.selectedTabPosition)
        assertEquals(List(4) { "stock" }, feed.wallpapersAdapter.wallpapers.map { it.type })

        // A second launch reads the stored tab, so it opens on stock with no tap.
        val again = launch()
        assertEquals(1, again.binding.tabLayout.selectedTabPosition)
        idleUntil { again.grid().wallpapersAdapter.wallpapers.isNotEmpty() }
        assertEquals(List(4) { "stock" }, again.grid().wallpapersAdapter.wallpapers.map { it.type })

        // A tapped card opens the viewer on it, with the thumbnail written first.
        val card = again.grid().requireView().requireViewById<RecyclerView>(R.id.wallpapers_grid).holders().first()
        // The started activity is only recorded, not run; nextStartedActivity returns its intent.
        card.itemView.performClick()
        val viewer = shadowOf(again).nextStartedActivity
        assertEquals("dev.ralvirex.frames.ui.activities.ViewerActivity", viewer.component!!.className)
        val wallpaper = viewer.getParcelableExtra<Wallpaper>("wallpaper")!!
        assertEquals("stock", wallpaper.type)
        // The first card is position 0.
        assertEquals(0, viewer.getIntExtra("curr_wall_pos", -1))
        // The transition name is built from the url's hashCode, in the same form
        // ViewerActivityTest sends.
        assertEquals("wallpaper_transition_container_${wallpaper.url.hashCode()}", viewer.getStringExtra("EXTRA_TRANSITION_NAME"))
        // thumb.jpg in the app files directory holds the thumbnail handed to the viewer.
        assertTrue(File(context.filesDir, "thumb.jpg").exists())
    }

    @Test
    fun afterTheFirstDrawConsentIsGatheredAndTheAdsSdkStarts() {
        val activity = launch()
        // Dispatching a draw by hand triggers the work that waits for the first frame. The looper
        // then runs two seconds of delayed tasks.
        activity.window.decorView.viewTreeObserver.dispatchOnDraw()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // Waits until the ads SDK reports it is initialized; by then consent must allow ad
        // requests.
        idleUntil { NextGenAds.isInitialized() }
        assertTrue(activity.googleMobileAdsConsentManager.canRequestAds)
    }

    @Test
    fun aFavouriteToggledOnACardIsStoredAndShownInFavourites() {
        val activity = launch()
        val feed = activity.grid()
        idleUntil { feed.wallpapersAdapter.wallpapers.isNotEmpty() }
        val card = feed.requireView().requireViewById<RecyclerView>(R.id.wallpapers_grid).holders().first()
        val wallpaper = feed.wallpapersAdapter.wallpapers.first()
        card.itemView.requireViewById<View>(R.id.fav_button).performClick()
        // Each call of this lambda queries the DAO again, on the IO dispatcher through
        // runBlocking.
        val favorites = { runBlocking(Dispatchers.IO) { db.favoritesDao().getAllFavorites() } }
        // Waits until the activity's own list marks a wallpaper as a favourite before reading the
        // table.
        idleUntil { activity.wallpapers.any { it.isInFavorites } }
        // The table must hold exactly one row, with the card's url and type.
        assertEquals(listOf(Favorite(wallpaper.url, wallpaper.type)), favorites())

        activity.binding.bottomNavigation.selectedItemId = R.id.favorites
        // The favourites destination uses the grid fragment in FAVORITES mode. Its entries are
        // bento entries, and each one here is cast to Wall.
        val shown = activity.grid(WallpapersFragment.Mode.FAVORITES).favoritesAdapter.entries
        assertEquals(listOf(wallpaper.url), shown.map { (it as BentoEntry.Wall).wallpaper.url })
    }

    @Test
    fun aCollectionOpensWithItsWallpapersAndTheStoryButtonPlaysALiveVideo() {
        val activity = launch()
        // Collections come with the catalogue, so they must be loaded before the grid switches to
        // them.
        idleUntil { activity.collections.isNotEmpty() }
        activity.binding.bottomNavigation.selectedItemId = R.id.collections
        val grid = activity.grid(WallpapersFragment.Mode.COLLECTIONS)
        // The collections grid shows one card per collection, carrying the collection's name, in
        // the same order.
        assertEquals(activity.collections.map { it.name }, grid.wallpapersAdapter.wallpapers.map { it.name })
        grid.requireView().requireViewById<RecyclerView>(R.id.wallpapers_grid).holders().first().itemView.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(CollectionActivity::class.java.name, opened.component!!.className)

        val collection = activity.collections.first()
        // The recorded intent is replayed into a real CollectionActivity.
        val screen = Robolectric.buildActivity(CollectionActivity::class.java, opened).setup().get()
        val adapter = screen.requireViewById<RecyclerView>(R.id.recycler_view).adapter as WallpapersAdapter
        idleUntil { adapter.wallpapers.isNotEmpty() }
        // Compared as sets, so order and duplicates are ignored.
        assertEquals(collection.wallpapers.map { it.url }.toSet(), adapter.wallpapers.map { it.url }.toSet())

        activity.binding.bottomNavigation.selectedItemId = R.id.wallpapers
        // The story button is visible on the wallpapers destination and opens the story player
        // with the first live wallpaper's url.
        val story = activity.requireViewById<View>(R.id.story_fab)
        assertEquals(View.VISIBLE, story.visibility)
        story.performClick()
        val player: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(StoryViewerActivity::class.java.name, player.component!!.className)
        val live = activity.wallpapers.first { it.type == "live" }
        assertEquals(live.url, player.getStringExtra("extra_story_video_url"))
    }

    @Test
    fun theTrendingTabShowsTheRisingAndTopWeekLists() {
        val activity = launch()
        idleUntil { activity.wallpapers.isNotEmpty() }
        activity.binding.bottomNavigation.selectedItemId = R.id.trending
        val trending = activity.supportFragmentManager.fragments.filterIsInstance<TrendingFragment>().single()
        // Rising uses a carousel adapter, while top week uses the shared wallpapers adapter.
        val rising = trending.requireView().requireViewById<RecyclerView>(R.id.recycler_rising).adapter as TrendingCarouselAdapter
        val topWeek = trending.requireView().requireViewById<RecyclerView>(R.id.recycler_top_week).adapter as WallpapersAdapter
        idleUntil { rising.items.isNotEmpty() && topWeek.wallpapers.isNotEmpty() }
        // Both lists must equal the view model's own rising and top-week picks.
        assertEquals(activity.wallpapersViewModel.getRisingWallpapers(), rising.items)
        assertEquals(activity.wallpapersViewModel.getTopWeekWallpapers(), topWeek.wallpapers)
        assertEquals(View.VISIBLE, trending.requireView().requireViewById<View>(R.id.header_top_week).visibility)
        // Trending hides the feed tabs, as Me does.
        assertEquals(View.GONE, activity.binding.tabLayout.visibility)
    }
}
