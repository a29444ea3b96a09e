/*
 * Hosts one of three grids, chosen by the mode argument: the wallpaper feed filtered by tab type,
 * favourites grouped into bento decks, or collections shown as cover cards. The view model's
 * observed catalogue or collections flow into showWallpapers or showCollections, which fill the
 * matching adapter. Only the feed gets the actions row that hides on scroll, native ad rows from a
 * NativeAdPool for non-premium users, thumbnail prefetching and the activity's feed toolbar. Taps
 * open a collection screen or, behind the activity's gate, the viewer, and favourite toggles go to
 * the view model.
 */
package dev.ralvirex.frames.ui.fragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.TabPreference
import dev.ralvirex.frames.data.models.Collection
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.data.realtime.FirestoreManager
import dev.ralvirex.frames.data.viewmodels.WallpapersDataViewModel
import dev.ralvirex.frames.data.workers.ThumbnailScrollPrefetcher
import dev.ralvirex.frames.extensions.context.dimenPixelSize
import dev.ralvirex.frames.extensions.context.integer
import dev.ralvirex.frames.extensions.context.preferences
import dev.ralvirex.frames.extensions.frames.openWallpaperWithGate
import dev.ralvirex.frames.extensions.frames.startViewer
import dev.ralvirex.frames.ui.NativeAdPool
import dev.ralvirex.frames.ui.activities.CollectionActivity
import dev.ralvirex.frames.ui.activities.FramesActivity
import dev.ralvirex.frames.ui.activities.FlipCardPickerActivity
import dev.ralvirex.frames.ui.activities.ThemedClickListener
import dev.ralvirex.frames.ui.activities.base.BaseFavoritesConnectedActivity
import dev.ralvirex.frames.ui.adapters.BentoEntry
import dev.ralvirex.frames.ui.adapters.FavoritesBentoAdapter
import dev.ralvirex.frames.ui.adapters.WallpapersAdapter
import dev.ralvirex.frames.ui.decorations.GridSpacingItemDecoration
import dev.ralvirex.frames.ui.viewholders.WallpaperViewHolder
import dev.ralvirex.frames.ui.widgets.StatefulRecyclerView
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import kotlinx.coroutines.launch

/**
 * A wallpaper grid of the main screen: the feed of the selected tab type (with the home actions
 * row, native-ad rows, thumbnail prefetch and the floating feed toolbar), the favourites bento
 * grid, or the collections.
 */
class WallpapersFragment : Fragment() {

    /**
     * Set through create and read back from the arguments each time mode is accessed.
     */
    enum class Mode { FEED, FAVORITES, COLLECTIONS }

    /** Where native ads go in the feed, and how many rows ahead of a slot its ad is loaded. */
    data class NativeAdSchedule(
        val firstAdInterval: Int,
        val repeatAdInterval: Int,
        val laterAdInterval: Int,
        val widerCadence: Int,
        val prefetchDistance: Int,
    )

    /**
     * Kept so that a new show or hide animation, or onDestroyView, can cancel the one still
     * running.
     */
    var actionsRowAnimator: Animator? = null
    /**
     * Read from the row's layout params in setUpFeed so that showing the row again restores these
     * margins. It stays 0 outside feed mode.
     */
    var actionsRowExpandedTopMargin = 0
        private set
    var actionsRowExpandedBottomMargin = 0
        private set

    /**
     * Lazy, so requireContext only runs on first use, once the fragment is attached.
     */
    val firestoreManager: FirestoreManager by lazy { FirestoreManager(requireContext()) }

    /**
     * Falls back to FEED when there are no arguments. A name that is not a Mode constant makes
     * valueOf throw.
     */
    private val mode: Mode get() = Mode.valueOf(arguments?.getString(ARG_MODE) ?: Mode.FEED.name)
    private val viewModel: WallpapersDataViewModel by activityViewModels()
    /**
     * Non-null only in feed mode when the layout has a home actions row. It is cleared in
     * onDestroyView so the old view is not held.
     */
    private var actionsRow: View? = null
    /**
     * The last requested state, which lets repeated scroll events in one direction start only one
     * animation.
     */
    private var actionsRowHidden = false
    /**
     * Set only for non-premium users and dropped together with the view.
     */
    private var adPool: NativeAdPool? = null
    /**
     * The last full list from the view model, kept so the feed can be filtered or reshuffled again
     * without a new emission.
     */
    private var catalogue: List<Wallpaper> = emptyList()
    /**
     * Null means catalogue order. A value seeds Random, so every showWallpapers call, for example
     * after a tab type change, gives the same shuffle until the toggle clears it.
     */
    private var shuffleSeed: Long? = null

    /**
     * Used by both feed and collections modes. The favourites button is turned off only for
     * collection cards.
     */
    val wallpapersAdapter: WallpapersAdapter by lazy {
        WallpapersAdapter(
            canShowFavoritesButton = mode != Mode.COLLECTIONS,
            onClick = { wallpaper, holder -> onWallpaperClicked(wallpaper, holder) },
            onFavClick = { favorite, wallpaper -> onFavoriteToggled(favorite, wallpaper) },
        )
    }

    val favoritesAdapter: FavoritesBentoAdapter by lazy {
        FavoritesBentoAdapter(
            onClick = { wallpaper, holder -> onWallpaperClicked(wallpaper, holder) },
            onFavClick = { favorite, wallpaper -> onFavoriteToggled(favorite, wallpaper) },
            onMotionWallpapersClick = { openFlipCards(it) },
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wallpapers, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = view.context
        val list = ViewCompat.requireViewById<StatefulRecyclerView>(view, R.id.wallpapers_grid)
        // The resource value, or 2 when it is missing. The same count makes ad rows span the full
        // width.
        val columns = ctx.integer(R.integer.wallpapers_columns_count, 2)
        if (mode == Mode.FAVORITES) {
            list.layoutManager = StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL)
            list.adapter = favoritesAdapter
        } else {
            list.layoutManager = GridLayoutManager(ctx, columns).apply {
                // Ad rows take the whole width.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // With 2 columns, an ad position returns 2 and fills its own row, while each
                    // wallpaper returns 1.
                    override fun getSpanSize(position: Int): Int =
                        if (wallpapersAdapter.getItemViewType(position) == WallpapersAdapter.VIEW_TYPE_AD) columns else 1
                }
            }
            list.addItemDecoration(GridSpacingItemDecoration(columns, ctx.dimenPixelSize(R.dimen.grids_spacing, 16)))
            list.adapter = wallpapersAdapter
        }
        // Feed extras are set up before observation starts, so the ad pool and scroll listeners
        // are in place when a list arrives.
        if (mode == Mode.FEED) setUpFeed(view, list, ctx)
        (activity as? FramesActivity)?.lastAdaptiveColor?.takeIf { it != 0 }?.let { updateAccentColor(it) }
        if (mode == Mode.COLLECTIONS) {
            viewModel.observeCollections(viewLifecycleOwner) { showCollections(it) }
        } else {
            // Feed and favourites both keep the whole catalogue and do their filtering in
            // showWallpapers.
            viewModel.observeWallpapers(viewLifecycleOwner) {
                catalogue = it
                showWallpapers()
            }
        }
    }

    override fun onDestroyView() {
        // Stops a running row animation before the row reference is dropped below.
        actionsRowAnimator?.cancel()
        adPool?.clear()
        adPool = null
        actionsRow = null
        super.onDestroyView()
    }

    private fun setUpFeed(view: View, list: StatefulRecyclerView, ctx: Context) {
        actionsRow = view.findViewById<View>(R.id.home_actions_row)?.also { row ->
            row.isVisible = true
            (row.layoutParams as ViewGroup.MarginLayoutParams).let {
                // Saved so that setActionsRowHidden(false) can put the expanded margins back.
                actionsRowExpandedTopMargin = it.topMargin
                actionsRowExpandedBottomMargin = it.bottomMargin
            }
            (activity as? FramesActivity)?.let {
                row.findViewById<View>(R.id.btn_home_diy)?.setOnClickListener(ThemedClickListener(it, 2))
            }
        }
        // Premium users get no ad rows.
        if (!ctx.preferences.isPremium()) {
            val pool = NativeAdPool(getString(R.string.admob_native))
            // A change in the pool's ads makes the adapter refresh its ad rows.
            pool.onAdsChanged = { wallpapersAdapter.refreshAds() }
            adPool = pool
            wallpapersAdapter.nativeAdPool = pool
            wallpapersAdapter.nativeAdAnalyticsPlacement = "home_native"
            wallpapersAdapter.nativeAdAnalyticsScreen = "FramesActivity"
            val schedule = NATIVE_AD_SCHEDULE
            // The adapter gets only the four placement values. The whole schedule, including
            // prefetchDistance, goes to the scroll listener below.
            wallpapersAdapter.configureAds(
                schedule.firstAdInterval,
                schedule.repeatAdInterval,
                schedule.laterAdInterval,
                schedule.widerCadence,
            )
            list.addOnScrollListener(ArmNativeAdPrefetchListener(list, this, ctx, schedule))
        }
        // The lambda reads the adapter's list on each call, so a reshuffle or a new catalogue is
        // picked up.
        list.addOnScrollListener(ThumbnailScrollPrefetcher(ctx.applicationContext) { wallpapersAdapter.wallpapers })
        (activity as? FramesActivity)?.let { list.addOnScrollListener(HomeScrollPerformanceListener(it)) }
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val atTop = !recyclerView.canScrollVertically(-1)
                // The row comes back only at the very top. Scrolling down hides it, and scrolling
                // up anywhere else leaves it as it is.
                if (atTop) setActionsRowHidden(false) else if (dy > 0) setActionsRowHidden(true)
                (activity as? FramesActivity)?.feedToolbar?.handleScroll(dy, atTop, !recyclerView.canScrollVertically(1))
            }
        })
    }

    /** Loads the next native ad once the list comes within the schedule's distance of an ad slot. */
    fun prefetchIfApproaching(list: StatefulRecyclerView, context: Context, schedule: NativeAdSchedule) {
        val pool = adPool ?: return
        // Works only with a GridLayoutManager, so a staggered layout returns early here.
        val last = (list.layoutManager as? GridLayoutManager)?.findLastVisibleItemPosition() ?: return
        // A negative position means nothing is laid out yet.
        if (last < 0) return
        val slot = wallpapersAdapter.nextAdSlotFrom(last) ?: return
        // For example, with the last visible item at 20 and the next slot at 25, 5 <= 6, so one ad
        // is prefetched. A slot at 30 waits for more scrolling.
        if (slot.position - last <= schedule.prefetchDistance) pool.prefetch(context)
    }

    private fun setActionsRowHidden(hidden: Boolean) {
        val row = actionsRow ?: return
        // A call with the current state is ignored, so the same animation is not restarted on
        // every scroll event.
        if (actionsRowHidden == hidden) return
        actionsRowHidden = hidden
        actionsRowAnimator?.cancel()
        val lp = row.layoutParams as ViewGroup.MarginLayoutParams
        // The row slides up by half its height, for example 60 px for a 120 px row.
        val shift = -row.height / 2f
        // Showing first restores visibility, height and margins. It then starts from transparent
        // and shifted up, so the animation fades and slides the row into place.
        if (!hidden) {
            row.visibility = View.VISIBLE
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.topMargin = actionsRowExpandedTopMargin
            lp.bottomMargin = actionsRowExpandedBottomMargin
            row.layoutParams = lp
            row.alpha = 0f
            row.translationY = shift
        }
        actionsRowAnimator = ObjectAnimator.ofPropertyValuesHolder(
            row,
            PropertyValuesHolder.ofFloat(View.ALPHA, if (hidden) 0f else 1f),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, if (hidden) shift else 0f),
        ).apply {
            duration = ACTIONS_ROW_ANIMATION_MS
            addListener(ActionsRowAnimatorListener(Ref.BooleanRef(), hidden, row, lp, this@WallpapersFragment))
            start()
        }
    }

    /** Shows the catalogue again, for instance after the tab type changed. */
    fun showWallpapers() {
        // Returns when the fragment is detached. The catalogue stays stored, so the next call
        // shows it.
        val ctx = context ?: return
        when (mode) {
            Mode.FEED -> {
                val type = TabPreference.typeOf(ctx)
                // The tab type is read on each call, so a tab change only shows up once this
                // method runs again.
                val items = catalogue.filter { it.type == type }
                wallpapersAdapter.wallpapers = shuffleSeed?.let { items.shuffled(Random(it)) } ?: items
            }
            Mode.FAVORITES -> favoritesAdapter.entries =
                bentoEntries(catalogue.filter { it.isInFavorites }.sortedWith(FavoritesNameComparator()))
            // Collections are shown through showCollections instead.
            Mode.COLLECTIONS -> Unit
        }
    }

    /** The feed's shuffle toggle: a random order of the same wallpapers, or the catalogue's. */
    fun toggleShuffle(): Boolean {
        // nanoTime gives a new seed each time shuffling is turned on, so successive shuffles
        // differ.
        shuffleSeed = if (shuffleSeed == null) System.nanoTime() else null
        showWallpapers()
        // True means the feed is now shuffled.
        return shuffleSeed != null
    }

    /** Favourites of one collection, [DECK_SIZE] or more, share a deck; the rest stand alone. */
    private fun bentoEntries(favorites: List<Wallpaper>): List<BentoEntry> =
        favorites.groupBy { Collection.namesOf(it.collections).firstOrNull() }
            .flatMap { (name, items) ->
                if (name != null && items.size >= DECK_SIZE) listOf(BentoEntry.Deck(items))
                else items.map { BentoEntry.Wall(it) }
            }

    /** Each collection is a card with its first wallpaper as the cover and its size as subtitle. */
    private fun showCollections(collections: List<Collection>) {
        // Collections with no wallpapers are dropped. Each card is a built Wallpaper whose name
        // carries the collection name, which onWallpaperClicked passes on, and whose author line
        // is the plural count text, for example the form for 12 with 12 filled in.
        wallpapersAdapter.wallpapers = collections.mapNotNull { collection ->
            val cover = collection.wallpapers.firstOrNull() ?: return@mapNotNull null
            Wallpaper(
                name = collection.name,
                url = cover.url,
                author = resources.getQuantityString(
                    R.plurals.collection_wallpapers_count, collection.count, collection.count,
                ),
                thumbnail = cover.thumbnail,
                collections = collection.name,
            )
        }
    }

    fun updateAccentColor(color: Int) {
        wallpapersAdapter.accentColor = color
        favoritesAdapter.accentColor = color
        // Only the feed adapter is rebound, with the accent payload for every item. The favourites
        // adapter only receives the new colour value.
        wallpapersAdapter.notifyItemRangeChanged(0, wallpapersAdapter.itemCount, WallpapersAdapter.PAYLOAD_ACCENT_COLOR)
    }

    private fun onFavoriteToggled(favorite: Boolean, wallpaper: Wallpaper) {
        if (favorite) viewModel.addToFavorites(wallpaper) else viewModel.removeFromFavorites(wallpaper)
    }

    private fun onWallpaperClicked(wallpaper: Wallpaper, holder: WallpaperViewHolder) {
        val ctx = context ?: return
        if (mode == Mode.COLLECTIONS) {
            // For collection cards, wallpaper.name holds the collection name, so that is what the
            // collection screen receives.
            startActivity(Intent(ctx, CollectionActivity::class.java).putExtra(CollectionActivity.EXTRA_COLLECTION, wallpaper.name))
            return
        }
        // Needs the favourites-connected base activity. With any other host the tap does nothing.
        val act = activity as? BaseFavoritesConnectedActivity ?: return
        // The gate gets the holder's last colours, and launchViewer is handed in as the trailing
        // callback.
        act.openWallpaperWithGate(
            wallpaper,
            holder.lastBgColor,
            holder.lastTextColor,
            onStreakRewardUsed = { lifecycleScope.launch { StreakRewardSync(this@WallpapersFragment).sync() } },
        ) { launchViewer(wallpaper, holder) }
    }

    private fun launchViewer(wallpaper: Wallpaper, holder: WallpaperViewHolder) {
        val act = activity ?: return
        // Passes the tapped card's current drawable to ThumbnailCacheWriter before the viewer
        // starts.
        ThumbnailCacheWriter(this, holder.image?.drawable).write()
        act.startViewer(
            wallpaper,
            holder.absoluteAdapterPosition,
            holder.card,
            licenseCheckEnabled = (act as? BaseFavoritesConnectedActivity)?.licenseCheckEnabled ?: false,
            adaptiveColor = (act as? FramesActivity)?.lastAdaptiveColor ?: 0,
        )
    }

    /** A deck's wallpapers, handed to the flip-card picker as its library. */
    private fun openFlipCards(wallpapers: List<Wallpaper>) {
        val ctx = context ?: return
        // The deck is sent twice, as URL strings and as parcelable wallpapers, under string keys
        // the picker must use as well.
        startActivity(
            Intent(ctx, FlipCardPickerActivity::class.java)
                .putStringArrayListExtra("flip_card_library_urls", ArrayList(wallpapers.map { it.url }))
                .putParcelableArrayListExtra("flip_card_library_wallpapers", ArrayList(wallpapers))
        )
    }

    companion object {
        private const val ARG_MODE = "mode"
        /**
         * Favourites are grouped by their first collection name. For example, 3 favourites of one
         * collection become one Deck, 2 stay as two Wall entries, and favourites with no
         * collection are always single.
         */
        private const val DECK_SIZE = 3
        private const val ACTIONS_ROW_ANIMATION_MS = 200L
        /**
         * prefetchDistance is the number of positions between the last visible item and the next
         * ad slot at which an ad gets loaded.
         */
        val NATIVE_AD_SCHEDULE = NativeAdSchedule(
            firstAdInterval = 6,
            repeatAdInterval = 10,
            laterAdInterval = 16,
            widerCadence = 3,
            prefetchDistance = 6,
        )

        /**
         * The mode is stored by name in the arguments, so it is still there when the fragment is
         * recreated.
         */
        fun create(mode: Mode = Mode.FEED): WallpapersFragment =
            WallpapersFragment().apply { arguments = bundleOf(ARG_MODE to mode.name) }
    }
}
