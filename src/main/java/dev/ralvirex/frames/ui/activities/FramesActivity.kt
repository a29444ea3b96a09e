/*
 * Each bottom navigation item has one fragment, kept under a tag from tagOf. showFragment hides
 * the others and either shows that fragment or adds it. currentItemId is saved across recreation
 * and decides whether the tabs, feed toolbar and story button appear. The tab row and the floating
 * feed toolbar both write the feed type through TabPreference and keep each other in step without
 * looping. Catalogue updates reach handleWallpapersUpdate, which refreshes the chrome and starts
 * Palette colour extraction; applyAdaptiveColor tints the bars and passes the colour to the grids.
 * Runnables that may be queued on the root view are fields, so onDestroy can remove them.
 */
package dev.ralvirex.frames.ui.activities

import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette
import coil.imageLoader
import coil.request.ImageRequest
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.gms.tasks.Task
import com.google.android.ump.FormError
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.TabPreference
import dev.ralvirex.frames.data.models.Collection
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.data.viewmodels.WallpapersDataViewModel
import dev.ralvirex.frames.databinding.ActivityFragmentsBottomNavigationBinding
import dev.ralvirex.frames.extensions.context.resolveColor
import dev.ralvirex.frames.extensions.resources.asBitmap
import dev.ralvirex.frames.ui.AdManager
import dev.ralvirex.frames.ui.GoogleMobileAdsConsentManager
import dev.ralvirex.frames.ui.NextGenAds
import dev.ralvirex.frames.ui.activities.base.BaseFavoritesConnectedActivity
import dev.ralvirex.frames.ui.diy.DiyTemplatePickerActivity
import dev.ralvirex.frames.ui.fragments.MeFragment
import dev.ralvirex.frames.ui.fragments.TrendingFragment
import dev.ralvirex.frames.ui.fragments.WallpapersFragment
import dev.ralvirex.frames.ui.widgets.feedtoolbar.FeedState
import dev.ralvirex.frames.ui.widgets.feedtoolbar.FloatingFeedToolbar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * The launcher screen: toolbar, the latest / stock / live tabs with the floating feed toolbar,
 * and the bottom navigation whose items show their fragments in the fragments container. After
 * the first draw it gathers ad consent and starts the ads SDK, then runs the deferred startup
 * work; it checks for an in-app update, and tints itself from the feed's first wallpaper.
 */
class FramesActivity : BaseFavoritesConnectedActivity() {

    /**
     * Set in onCreate before anything else. The companion's provide functions read it, so they
     * work only after that point.
     */
    lateinit var binding: ActivityFragmentsBottomNavigationBinding
        private set

    /** The bottom navigation item shown now. */
    var currentItemId: Int = R.id.wallpapers
        /**
         * Saved under KEY_CURRENT_ITEM and read back on recreation; showItemChrome and the feed
         * toolbar's active flag follow it.
         */
        private set

    /** The latest catalogue and its collections, as the view model hands them on. */
    var wallpapers: List<Wallpaper> = emptyList()
        private set
    var collections: List<Collection> = emptyList()
        private set

    lateinit var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager

    @Suppress("UNCHECKED_CAST")
    private val appUpdateManager: AppUpdateManager by lazy(FramesSupplier(this, 0) as () -> AppUpdateManager)

    /**
     * The flow's result is ignored; a finished download is installed when the activity resumes.
     */
    private val updateLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {}

    /**
     * Null when the layout has no such view, and every caller checks for that.
     */
    val feedToolbar: FloatingFeedToolbar? by lazy { findViewById(R.id.feed_toolbar) }

    /** The adaptive accent taken from the feed's first wallpaper; 0 until one is known. */
    var lastAdaptiveColor: Int = 0
        private set
    /**
     * updateAdaptiveColor skips extraction when the chosen wallpaper has this URL.
     */
    var homeActionsColorUrl: String? = null
    var storyFabGradientUrl: String? = null
    private var colorAnimator: ValueAnimator? = null
    private var homeWallpaperScrollActive = false
    /**
     * Only the latest request made during a scroll is kept; earlier ones are overwritten and never
     * extracted.
     */
    private var pendingColorWallpaper: Wallpaper? = null

    /**
     * The runnables below are fields so that onDestroy can remove the very instances that were
     * queued; a new lambda would not match them.
     */
    var firstDrawObserved = false
    var firstDrawListener: FirstDrawListener? = null
    val postFirstDrawAdsReady = Runnable { startConsentGathering() }
    // Nothing in the tree names these animations yet; the first-draw schedule keeps their slot.
    val deferredProAnimations = Runnable {}
    val deferredStartupWork = Runnable { runDeferredStartupWork() }
    val fullyDrawnFallback = Runnable { reportFullyDrawn() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFragmentsBottomNavigationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setupTabs()
        setupFeedToolbar()
        findViewById<View>(R.id.story_fab)?.setOnClickListener(ThemedClickListener(this, 2))
        binding.bottomNavigation.setOnItemSelectedListener(FramesNavigationListener(this))
        // On first launch the wallpapers item is shown by calling the handler directly. After
        // recreation the fragment manager restores the added fragments itself, so only the id, the
        // toolbar flag and the chrome are set again.
        if (savedInstanceState == null) {
            binding.bottomNavigation.menu.findItem(R.id.wallpapers)?.let { handleNavigationItem(this, it) }
        } else {
            currentItemId = savedInstanceState.getInt(KEY_CURRENT_ITEM, R.id.wallpapers)
            feedToolbar?.setActive(currentItemId == R.id.wallpapers)
            showItemChrome()
        }
        wallpapersViewModel.observeWallpapers(this, WallpapersUpdateHandler(this))
        wallpapersViewModel.observeCollections(this, CollectionsUpdateHandler(this))
        wallpapersViewModel.observeDataErrors(this, DataErrorToastHandler(this))
        // Also runs again on each tab change, from onTabSelected.
        lifecycleScope.launch { loadWallpapersForTabSelection() }
        FirstDrawListener(this, binding.root).also {
            firstDrawListener = it
            binding.root.viewTreeObserver.addOnDrawListener(it)
        }
        // Only a success listener is attached, here and in onResume, so a failed query does
        // nothing.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { forwardUpdateInfo(FramesUpdateConsumer(this, 0), it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CURRENT_ITEM, currentItemId)
    }

    override fun onResume() {
        super.onResume()
        appUpdateManager.appUpdateInfo.addOnSuccessListener { forwardResumedUpdateInfo(FramesUpdateConsumer(this, 1), it) }
    }

    override fun onDestroy() {
        // Cancelled first so no animation frame tints views after destruction; the queued
        // runnables are dropped for the same reason.
        colorAnimator?.cancel()
        binding.root.run {
            removeCallbacks(postFirstDrawAdsReady)
            removeCallbacks(deferredProAnimations)
            removeCallbacks(deferredStartupWork)
            removeCallbacks(fullyDrawnFallback)
        }
        super.onDestroy()
    }

    fun loadWallpapersData(force: Boolean = false) = wallpapersViewModel.loadData(force)

    fun handleWallpapersUpdate(wallpapers: List<Wallpaper>) {
        this.wallpapers = wallpapers
        // An empty catalogue does not count as fully drawn.
        if (wallpapers.isNotEmpty()) reportFullyDrawn()
        // The live video is prewarmed as soon as a live wallpaper exists, before the story button
        // is ever tapped.
        storyWallpaper()?.let { StoryVideoCache.prewarm(this, it.url) }
        // The story button may appear or disappear with the new list.
        showItemChrome()
        // Colour work runs after the chrome update. The Me fragment, if already added, then gets
        // the list; newFragmentFor hands the list over when that fragment is first made.
        updateAdaptiveColor()
        (fragmentOf(R.id.me) as? MeFragment)?.updateWallpapers(wallpapers)
    }

    fun handleCollectionsUpdate(collections: List<Collection>) {
        this.collections = collections
    }

    /** A failed load is reported only when there is no catalogue to show. */
    fun showDataErrorToastIfNeeded(error: WallpapersDataViewModel.DataError, message: String?) {
        if (wallpapers.isNotEmpty()) return
        // With a null message, the error's enum name fills in the reason.
        Toast.makeText(this, getString(R.string.error_with_reason, message ?: error.name), Toast.LENGTH_LONG).show()
    }

    /** Starts the Next-Gen ads SDK once, then the ads helper. */
    fun initializeMobileAdsSdk() {
        NextGenAds.initialize(this, getString(R.string.admob_app_id)) {
            // The ads helper starts inside the lambda handed to NextGenAds.initialize, not
            // straight after the call.
            AdManager.initAdManager(applicationContext)
        }
    }

    // No Remote Config service is in the library set and no code reads its keys.
    fun setupRemoteConfig() = Unit

    // Nothing in the tree names the promo image or where it shows.
    fun fetchPromoImage() = Unit

    /** While the home grid scrolls, colour extraction waits for it to stop. */
    fun setHomeWallpaperScrollActive(active: Boolean) {
        homeWallpaperScrollActive = active
        // Turning scrolling on only records it. Turning it off clears the pending wallpaper first,
        // so the one parked extraction, if any, runs exactly once.
        if (!active) pendingColorWallpaper?.let {
            pendingColorWallpaper = null
            extractColorFromWallpaper(it)
        }
    }

    private fun setupTabs() {
        val tabs = binding.tabLayout
        listOf(R.string.tab_latest, R.string.tab_stock, R.string.tab_live).forEach {
            // The tabs are added unselected, so no tab is selected until the stored type's tab is.
            tabs.addTab(tabs.newTab().setText(it), false)
        }
        // Selected before the listener is attached, so restoring the stored tab neither writes the
        // preference nor reloads.
        tabs.getTabAt(TabPreference.indexOf(TabPreference.typeOf(this)))?.select()
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val type = TabPreference.typeOfIndex(tab.position)
                TabPreference.setType(this@FramesActivity, type)
                // The toolbar is reset only when its state differs, which breaks the loop: a
                // toolbar pick selects the tab, and this check then finds the toolbar already on
                // that type.
                feedToolbar?.takeIf { it.selectedState?.id != type }?.setStates(type, FEED_STATES)
                (fragmentOf(R.id.wallpapers) as? WallpapersFragment)?.showWallpapers()
                showItemChrome()
                updateAdaptiveColor()
                lifecycleScope.launch { loadWallpapersForTabSelection() }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
    }

    /** The floating toolbar switches the feed's type like the tabs do, and shuffles the feed. */
    private fun setupFeedToolbar() {
        val toolbar = feedToolbar ?: return
        toolbar.bottomNavigation = binding.bottomNavigation
        toolbar.setStates(TabPreference.typeOf(this), FEED_STATES)
        toolbar.setShuffleButton(R.drawable.ic_shuffle, R.string.toolbar_shuffle_wallpaper, false)
        // A toolbar pick only selects the tab, and onTabSelected does the rest. Picking the
        // current tab reaches onTabReselected, which does nothing.
        toolbar.onStateSelected = { state ->
            binding.tabLayout.getTabAt(TabPreference.indexOf(state.id))?.select()
        }
        toolbar.onShuffle = {
            val on = (fragmentOf(R.id.wallpapers) as? WallpapersFragment)?.toggleShuffle() == true
            toolbar.setShuffleButton(R.drawable.ic_shuffle, R.string.toolbar_shuffle_wallpaper, on)
        }
    }

    /** Tabs, feed toolbar and story button belong to the wallpapers item only. */
    private fun showItemChrome() {
        val home = currentItemId == R.id.wallpapers
        binding.tabLayout.isVisible = home
        // The story button needs both the wallpapers item and a live wallpaper in the catalogue.
        findViewById<View>(R.id.story_fab)?.isVisible = home && storyWallpaper() != null
    }

    private fun fragmentOf(itemId: Int): Fragment? = supportFragmentManager.findFragmentByTag(tagOf(itemId))

    /** The fragment of a bottom navigation item; null while its screen is not in the build. */
    private fun newFragmentFor(itemId: Int): Fragment? = when (itemId) {
        R.id.wallpapers -> WallpapersFragment.create()
        R.id.collections -> WallpapersFragment.create(WallpapersFragment.Mode.COLLECTIONS)
        R.id.favorites -> WallpapersFragment.create(WallpapersFragment.Mode.FAVORITES)
        R.id.trending -> TrendingFragment.create()
        R.id.me -> MeFragment.create().apply { updateWallpapers(wallpapers) }
        else -> null
    }

    private fun showFragment(itemId: Int) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // Every fragment in the container except the target is hidden, so at most one shows. An id
        // with no fragment leaves all of them hidden.
        manager.fragments.filter { it.id == R.id.fragments_container && it.tag != tagOf(itemId) }
            .forEach { transaction.hide(it) }
        fragmentOf(itemId)?.let { transaction.show(it) }
            ?: newFragmentFor(itemId)?.let { transaction.add(R.id.fragments_container, it, tagOf(itemId)) }
        // commitNow applies the transaction at once, so fragmentOf finds a newly added fragment
        // straight after.
        transaction.commitNow()
    }

    /** The live wallpaper whose video the story button plays. */
    private fun storyWallpaper(): Wallpaper? =
        wallpapers.firstOrNull { it.type == WallpapersDataViewModel.TYPE_LIVE }

    private fun openStory() {
        val story = storyWallpaper() ?: return
        StoryVideoCache.prewarm(this, story.url)
        startActivity(Intent(this, StoryViewerActivity::class.java).putExtra("extra_story_video_url", story.url))
    }

    /** Takes the adaptive colour from the first wallpaper of the selected type. */
    private fun updateAdaptiveColor() {
        val type = TabPreference.typeOf(this)
        // Prefers the first wallpaper of the selected tab's type, falls back to the first of any
        // type, and stops on an empty list.
        val wallpaper = wallpapers.firstOrNull { it.type == type } ?: wallpapers.firstOrNull() ?: return
        if (wallpaper.url != homeActionsColorUrl) extractColorFromWallpaper(wallpaper)
    }

    private fun extractColorFromWallpaper(wallpaper: Wallpaper) {
        // During a scroll the wallpaper is parked, and it is extracted once
        // setHomeWallpaperScrollActive(false) arrives.
        if (homeWallpaperScrollActive) {
            pendingColorWallpaper = wallpaper
            return
        }
        // Hardware bitmaps cannot be read pixel by pixel, so Palette needs allowHardware(false);
        // lifecycle(this) ties the request to this activity.
        val request = ImageRequest.Builder(this)
            .data(wallpaper.thumbnail?.takeIf(String::isNotBlank) ?: wallpaper.url)
            .allowHardware(false)
            .lifecycle(this)
            .target(onSuccess = { drawable ->
                val palette = drawable.asBitmap()?.let { Palette.from(it).generate() }
                val bestColor = Ref.IntRef().apply {
                    // Vibrant first, then dominant, then 0. A 0 means there is no usable colour,
                    // and nothing is applied.
                    element = palette?.let { it.getVibrantColor(it.getDominantColor(0)) } ?: 0
                }
                if (palette != null && bestColor.element != 0 && !isDestroyed) {
                    applyExtractedWallpaperColor(wallpaper, bestColor)
                    applyHomeActionColorsFromWallpaperNow(bestColor.element, wallpaper.url)
                    // The gradient's second stop is the dark vibrant colour, else the muted one,
                    // else the main colour itself.
                    val second = palette.getDarkVibrantColor(palette.getMutedColor(bestColor.element))
                    applyStoryFabGradientFromWallpaperNow(bestColor.element to second, wallpaper.url)
                }
            })
            .build()
        imageLoader.enqueue(request)
    }

    /** Tints the bottom navigation and the tabs with [color], and hands it to the grids. */
    fun applyAdaptiveColor(color: Int, animate: Boolean) {
        val from = lastAdaptiveColor
        lastAdaptiveColor = color
        // Stored in preferences before any tinting.
        preferences.adaptiveAccentColor = color
        // A running animation is stopped so two animators never write the tint at once.
        colorAnimator?.cancel()
        // Animates only from a known, different colour with animations enabled. The first call,
        // from 0, tints at once.
        if (animate && from != 0 && from != color && preferences.animationsEnabled) {
            colorAnimator = ValueAnimator.ofArgb(from, color).apply {
                duration = resources.getInteger(R.integer.motion_duration_medium).toLong()
                addUpdateListener { tintMainScreen(it.animatedValue as Int) }
                start()
            }
        } else {
            tintMainScreen(color)
        }
        // Every WallpapersFragment gets the colour, including those in the collections and
        // favorites modes.
        supportFragmentManager.fragments.filterIsInstance<WallpapersFragment>().forEach { it.updateAccentColor(color) }
        (fragmentOf(R.id.trending) as? TrendingFragment)?.updateTrendingColors(color)
    }

    private fun tintMainScreen(color: Int) {
        val idle = resolveColor(this, com.google.android.material.R.attr.colorOnSurfaceVariant, Color.GRAY)
        // States are matched in order: checked items take the accent, and the empty set after it
        // covers everything else.
        val states = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(color, idle))
        binding.bottomNavigation.itemIconTintList = states
        binding.bottomNavigation.itemTextColor = states
        binding.tabLayout.setSelectedTabIndicatorColor(color)
        // Normal tab text uses the idle colour, and the selected tab uses the accent.
        binding.tabLayout.setTabTextColors(idle, color)
    }

    /** The depth badge of the home actions row. */
    fun tintHomeActionBadges(background: Int, content: Int) {
        // Only the card's first child is recoloured, and only if it is a TextView; without the
        // card, nothing happens.
        findViewById<com.google.android.material.card.MaterialCardView>(R.id.home_depth_badge)?.run {
            setCardBackgroundColor(background)
            (getChildAt(0) as? android.widget.TextView)?.setTextColor(content)
        }
    }

    companion object {
        /**
         * Each state's id is a TabPreference type, which is how the toolbar and the tabs are
         * matched.
         */
        private val FEED_STATES = listOf(
            FeedState(TabPreference.LATEST, R.drawable.ic_wallpapers, R.string.tab_latest),
            FeedState(TabPreference.STOCK, R.drawable.ic_palette, R.string.tab_stock, FeedState.Tone.CONTAINER),
            FeedState(TabPreference.LIVE, R.drawable.ic_animation, R.string.tab_live),
        )
        private const val KEY_CURRENT_ITEM = "current_item"

        /**
         * One tag per item id; fragmentOf and showFragment find fragments only by this tag.
         */
        private fun tagOf(itemId: Int) = "main_item_$itemId"

        /** Bottom navigation selection: shows the item's fragment; the feed chrome only on wallpapers. */
        @JvmStatic
        fun handleNavigationItem(activity: FramesActivity, item: MenuItem): Boolean {
            // Set before the fragment and chrome updates, because both read it.
            activity.currentItemId = item.itemId
            activity.showFragment(item.itemId)
            activity.feedToolbar?.setActive(item.itemId == R.id.wallpapers)
            activity.showItemChrome()
            // Returning true keeps the tapped item selected in the bottom navigation.
            return true
        }

        /** Clicks of the main screen's own buttons. */
        @JvmStatic
        fun onViewClicked(activity: FramesActivity, view: View) {
            // Any other view id is ignored.
            when (view.id) {
                R.id.story_fab -> activity.openStory()
                R.id.btn_home_diy -> activity.startActivity(Intent(activity, DiyTemplatePickerActivity::class.java))
            }
        }

        @JvmStatic
        fun onConsentGathered(activity: FramesActivity, error: FormError?) = onConsentFormResult(activity, error)

        @JvmStatic
        fun provideAppUpdateManager(activity: FramesActivity): AppUpdateManager = AppUpdateManagerFactory.create(activity)

        @JvmStatic
        fun provideConsentManager(activity: FramesActivity): GoogleMobileAdsConsentManager =
            GoogleMobileAdsConsentManager.getInstance(activity.applicationContext)

        @JvmStatic
        fun provideBottomNavigation(activity: FramesActivity): View = activity.binding.bottomNavigation

        @JvmStatic
        fun provideViewPager(activity: FramesActivity): View = activity.binding.fragmentsContainer

        @JvmStatic
        fun provideToolbar(activity: FramesActivity): View = activity.binding.toolbar

        @JvmStatic
        fun forwardUpdateInfo(consumer: FramesUpdateConsumer, info: Any?) {
            consumer.invoke(info)
        }

        @JvmStatic
        fun forwardResumedUpdateInfo(consumer: FramesUpdateConsumer, info: Any?) {
            consumer.invoke(info)
        }

        @JvmStatic
        fun onTaskComplete(action: Function0<*>, task: Task<*>) {
            action.invoke()
        }

        /** A flexible update is offered when the store has one. */
        @JvmStatic
        fun handleUpdateInfo(activity: FramesActivity, info: AppUpdateInfo) {
            // Only an available update that allows the flexible type starts a flow; updates that
            // allow only the immediate type are left alone.
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            ) {
                activity.appUpdateManager.startUpdateFlowForResult(
                    info,
                    activity.updateLauncher,
                    AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE),
                )
            }
        }

        /** An update downloaded while the app was away is installed on return. */
        @JvmStatic
        fun handleResumedUpdateInfo(activity: FramesActivity, info: AppUpdateInfo) {
            // Any other install status leaves the update alone.
            if (info.installStatus() == InstallStatus.DOWNLOADED) activity.appUpdateManager.completeUpdate()
        }
    }

    // the settings screen from the toolbar
    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        // The settings item is added in code with the settings id, which onOptionsItemSelected
        // matches.
        menu.add(android.view.Menu.NONE, R.id.settings, android.view.Menu.NONE, R.string.settings)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any other item goes to the default handling.
        if (item.itemId != R.id.settings) return super.onOptionsItemSelected(item)
        startActivity(android.content.Intent(this, SettingsActivity::class.java))
        return true
    }
}
