/*
 * Shows two trending sections, a hero carousel of rising wallpapers and a ranked grid of the
 * week's top wallpapers, fed by the wallpapers view model that the host activity owns.
 * onViewCreated binds the views, sets up both recyclers, subscribes to loading and trending
 * updates, fetches only when both lists are empty, and then applies the current state; onResume
 * applies that state again. A tap in either section passes through one gate that either opens the
 * viewer directly or first asks for a streak reward, a donation, a rewarded ad or an interstitial,
 * and every successful path ends in launchViewerInternal. Changes to the grid's list and accent
 * color are deferred through runTopWeekRecyclerUpdate until that recycler is idle.
 */
package dev.ralvirex.frames.ui.fragments

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.carousel.CarouselSnapHelper
import com.google.android.material.carousel.HeroCarouselStrategy
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.loadingindicator.LoadingIndicator
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.data.viewmodels.WallpapersDataViewModel
import dev.ralvirex.frames.extensions.context.dimenPixelSize
import dev.ralvirex.frames.extensions.context.getPreferences
import dev.ralvirex.frames.extensions.context.integer
import dev.ralvirex.frames.extensions.resources.asBitmap
import dev.ralvirex.frames.extensions.resources.hasContent
import dev.ralvirex.frames.extensions.utils.ifNotNull
import dev.ralvirex.frames.extensions.utils.toFirestoreId
import dev.ralvirex.frames.extensions.views.gone
import dev.ralvirex.frames.extensions.views.vibrate
import dev.ralvirex.frames.extensions.views.visible
import dev.ralvirex.frames.extensions.views.visibleIf
import dev.ralvirex.frames.ui.AdManager
import dev.ralvirex.frames.ui.PreviewAdCadence
import dev.ralvirex.frames.ui.activities.FramesActivity
import dev.ralvirex.frames.extensions.frames.viewerIntent
import dev.ralvirex.frames.ui.activities.base.BaseBillingActivity
import dev.ralvirex.frames.ui.activities.base.BaseFavoritesConnectedActivity
import dev.ralvirex.frames.ui.activities.base.BaseLicenseCheckerActivity
import dev.ralvirex.frames.ui.adapters.TrendingCarouselAdapter
import dev.ralvirex.frames.ui.adapters.WallpapersAdapter
import dev.ralvirex.frames.ui.decorations.GridSpacingItemDecoration
import dev.ralvirex.frames.ui.viewholders.WallpaperViewHolder
import dev.ralvirex.frames.utils.ReleaseSafeLog

public open class TrendingFragment : Fragment() {

    public companion object {
        const val TAG = "trending_fragment"

        public fun create(): TrendingFragment = TrendingFragment()
    }

    /**
     * View references are null until onViewCreated runs, so every use goes through a safe call and
     * does nothing before then.
     */
    private var recyclerRising: RecyclerView? = null

    private var recyclerTopWeek: RecyclerView? = null

    private var loadingIndicator: LoadingIndicator? = null

    private var emptyState: TextView? = null

    private var headerRising: View? = null

    private var headerTopWeek: View? = null

    /**
     * Set in onViewCreated from the host activity; it stays null when the host is not a
     * BaseFavoritesConnectedActivity, and then onResume skips the state sync.
     */
    private var trendingVm: WallpapersDataViewModel? = null

    /**
     * Starts as true so the empty-state text stays hidden until the first loading callback reports
     * false.
     */
    private var isTrendingLoading: Boolean = true

    /**
     * Created eagerly with the fragment; a tap on a carousel item goes through the same launch
     * gate as the grid.
     */
    private val risingAdapter: TrendingCarouselAdapter =
        TrendingCarouselAdapter { wallpaper, holder ->
            launchViewerFromRising(wallpaper, holder)
        }

    /**
     * Lazy, so the grid adapter is built on first access, which can be from onResume or
     * onViewCreated, whichever reads it first.
     */
    private val topWeekAdapter: Lazy<WallpapersAdapter> = lazy {
        createTopWeekAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.view_trending, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Copies the view model's current lists into both adapters on each resume, so the screen
        // matches data that arrived while it was not resumed.
        trendingVm?.let {
            applyCurrentTrendingState(it)
        }
        // Uses the lists the adapters now hold from both sections, which may still be empty on a
        // first resume.
        preloadRewardedForTrendingItems(
            risingAdapter.items + getTopWeekAdapter().wallpapers
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerRising = view.findViewById(R.id.recycler_rising)
        recyclerTopWeek = view.findViewById(R.id.recycler_top_week)
        loadingIndicator = view.findViewById(R.id.loading_indicator)
        emptyState = view.findViewById(R.id.empty_state)
        headerRising = view.findViewById(R.id.header_rising)
        headerTopWeek = view.findViewById(R.id.header_top_week)
        (activity as? FramesActivity)?.let {
            if (it.lastAdaptiveColor != 0) {
                getTopWeekAdapter().accentColor = it.lastAdaptiveColor
                loadingIndicator?.setIndicatorColor(it.lastAdaptiveColor)
            }
        }
        setupRecyclers()
        // The view model comes from the host activity, so it outlives this fragment's view and may
        // already hold trending lists from an earlier visit.
        val viewModel = (activity as? BaseFavoritesConnectedActivity)?.wallpapersViewModel
        trendingVm = viewModel
        viewModel?.let {
            it.observeLoading(viewLifecycleOwner) { isLoading ->
                onTrendingLoadingChanged(it, isLoading)
            }
            // The first callback receives the rising list and the second the top-week list, and
            // each updates only its own section.
            it.observeTrending(viewLifecycleOwner,
                { rising -> onRisingWallpapersChanged(it, rising) },
                { topWeek -> onTopWeekWallpapersChanged(it, topWeek) }
            )

            // Only fetch when no trending data is available yet.
            if (it.getRisingWallpapers().isEmpty() && it.getTopWeekWallpapers().isEmpty()) {
                it.fetchTrendingData()
            }

            // Sync the UI with the data that is already available.
            applyCurrentTrendingState(it)
        }
    }

    private fun setupRecyclers() {
        // The hero strategy with center alignment shows one large centered item flanked by smaller
        // ones.
        recyclerRising?.layoutManager = CarouselLayoutManager(HeroCarouselStrategy()).apply {
            setCarouselAlignment(CarouselLayoutManager.ALIGNMENT_CENTER)
        }
        recyclerRising?.adapter = risingAdapter
        // The adapter holds back restoring saved scroll state until it has items, because the
        // lists arrive asynchronously.
        risingAdapter.stateRestorationPolicy =
            RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        val helper = CarouselSnapHelper()
        helper.attachToRecyclerView(recyclerRising)
        // Vibrates when the snapped item changes. lastPosition starts at -1, so the first snap is
        // only recorded: snapping to 0 and then to 1 gives one vibration, for the move to 1.
        recyclerRising?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var lastPosition = -1

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager ?: return
                // No snap view during a scroll means there is nothing to compare, so the callback
                // returns early.
                val snapView = helper.findSnapView(layoutManager) ?: return
                val currentPosition = layoutManager.getPosition(snapView)
                if (currentPosition != lastPosition && currentPosition != -1) {
                    if (lastPosition != -1) {
                        recyclerView.vibrate(9)
                    }
                    lastPosition = currentPosition
                }
            }
        })

        // Falls back to 2 columns when the resource lookup yields nothing or the fragment has no
        // context.
        val spanCount = context?.integer(R.integer.wallpapers_columns_count, 2) ?: 2
        recyclerTopWeek?.layoutManager = GridLayoutManager(context, spanCount)
        // The spacing fallback is 8 dp converted with the system density; for example, a density
        // of 2.75 gives 22 px.
        recyclerTopWeek?.addItemDecoration(
            GridSpacingItemDecoration(
                spanCount,
                context?.dimenPixelSize(
                    R.dimen.grids_spacing,
                    (8 * Resources.getSystem().displayMetrics.density).toInt()
                ) ?: (8 * Resources.getSystem().displayMetrics.density)
                        .toInt()
            )
        )
        // Without change animations, payload updates such as the accent refresh rebind in place
        // instead of cross-fading, which also keeps the animator from being reported as busy for
        // as long.
        recyclerTopWeek?.itemAnimator = DefaultItemAnimator().apply {
            supportsChangeAnimations = false
        }
        recyclerTopWeek?.adapter = getTopWeekAdapter()
        getTopWeekAdapter().stateRestorationPolicy =
            RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    private fun launchViewerFromRising(
        wallpaper: Wallpaper,
        holder: TrendingCarouselAdapter.CarouselViewHolder
    ) {
        // The adapter position can be RecyclerView.NO_POSITION if the holder is being detached,
        // and it is passed through unchanged as the viewer position.
        launchViewer(wallpaper, holder.image, holder.itemView, holder.getAbsoluteAdapterPosition())
    }

    private fun createTopWeekAdapter(): WallpapersAdapter = WallpapersAdapter(
        canShowFavoritesButton = true,
        onClick = { wallpaper, holder ->
            launchViewerFromTopWeek(wallpaper, holder)
        },
        onFavClick = { favorited, wallpaper ->
            onTopWeekFavoriteToggled(favorited, wallpaper)
        },
        showRankBadges = true
    )

    /**
     * Every use of the grid adapter goes through here, so the lazy value is created at most once.
     */
    private fun getTopWeekAdapter(): WallpapersAdapter = topWeekAdapter.value

    private fun launchViewerFromTopWeek(wall: Wallpaper, holder: WallpaperViewHolder) {
        launchViewer(wall, holder.image, holder.card, holder.getAbsoluteAdapterPosition())
    }

    /**
     * favorited is the new state reported by the adapter. With no BaseFavoritesConnectedActivity
     * host the toggle is dropped.
     */
    private fun onTopWeekFavoriteToggled(favorited: Boolean, wallpaper: Wallpaper) {
        (activity as? BaseFavoritesConnectedActivity)?.let {
            if (favorited) {
                it.wallpapersViewModel.addToFavorites(wallpaper)
            } else {
                it.wallpapersViewModel.removeFromFavorites(wallpaper)
            }
        }
    }

    private fun launchViewer(
        wallpaper: Wallpaper,
        imageView: View?,
        cardView: View?,
        position: Int
    ) {
        launchViewerWithGate(wallpaper, imageView, cardView, position)
    }

    /**
     * Launch gate used by both trending surfaces:
     * 1. Premium / already-unlocked URL -> open immediately.
     * 2. [Wallpaper.lock] true -> offer a streak reward if one is available, else the donations dialog.
     * 3. [Wallpaper.watch_ad] true -> require a rewarded ad unlock.
     * 4. Otherwise -> regular interstitial cadence / direct open.
     */
    private fun launchViewerWithGate(
        wallpaper: Wallpaper,
        imageView: View?,
        cardView: View?,
        position: Int
    ) {
        // Without a context nothing happens, because every branch needs preferences.
        val prefs = context?.getPreferences() ?: return

        // Premium users, and wallpapers already marked as paid for by URL, skip every gate.
        if (prefs.isPremium() || prefs.isAlreadyPaidFor(wallpaper.url)) {
            launchViewerInternal(wallpaper, imageView, cardView, position)
            return
        }

        when {
            // lock and watch_ad are compared with true, so null counts as false. lock is checked
            // first, so an item with both flags set takes the streak or donation path.
            wallpaper.lock == true -> {
                if (prefs.getStreakRewardsAvailable() > 0) {
                    showStreakRewardDialog(wallpaper, imageView, cardView, position)
                } else {
                    (activity as? BaseBillingActivity)?.showDonationsDialog()
                }
            }
            wallpaper.watch_ad == true ->
                showWatchAdUnlockDialog(wallpaper, imageView, cardView, position)
            else ->
                launchViewerWithPreviewCadence(wallpaper, imageView, cardView, position)
        }
    }

    private fun launchViewerWithPreviewCadence(
        wallpaper: Wallpaper,
        imageView: View?,
        cardView: View?,
        position: Int
    ) {
        // The cadence needs the activity as its context; when the fragment is detached the tap is
        // ignored.
        val ctx = activity ?: return
        if (PreviewAdCadence.shouldShowAd(ctx)) {
            // The viewer launch is the last callback handed to AdManager, so when the ad branch is
            // taken, opening the viewer depends on AdManager calling it back.
            AdManager.showInterstitial(
                requireActivity(), null,
                { shown -> PreviewAdCadence.onAdResult(ctx, shown) },
                { launchViewerInternal(wallpaper, imageView, cardView, position) }
            )
        } else {
            launchViewerInternal(wallpaper, imageView, cardView, position)
        }
    }

    /**
     * Offers to spend a streak reward on a locked [wallpaper], or to get premium instead.
     * Using the reward stores the wallpaper as unlocked and opens the viewer.
     */
    private fun showStreakRewardDialog(wallpaper: Wallpaper, imageView: View?, cardView: View?, position: Int) {
        val ctx = context ?: return
        // The positive button spends a reward, the negative button opens the donations dialog, and
        // the neutral button only closes the dialog.
        MaterialAlertDialogBuilder(ctx)
            .setTitle(getString(R.string.streak_reward_dialog_title))
            .setMessage(getString(R.string.streak_reward_dialog_message, wallpaper.name))
            .setPositiveButton(getString(R.string.streak_reward_use)) { _, _ ->
                val unlocked = getNormalizedStreakUnlockKeys() + (wallpaper.url ?: "").toFirestoreId()
                ctx.getPreferences().setStreakUnlockedUrls(unlocked)
                // Only the claimed counter is incremented here; availability is read elsewhere
                // through getStreakRewardsAvailable.
                ctx.getPreferences().setStreakRewardsClaimed(ctx.getPreferences().getStreakRewardsClaimed() + 1)
                launchViewerInternal(wallpaper, imageView, cardView, position)
            }
            .setNegativeButton(getString(R.string.streak_reward_get_premium)) { _, _ ->
                (activity as? BaseBillingActivity)?.showDonationsDialog()
            }
            .setNeutralButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Shows the "Watch Ad to unlock" dialog for a [wallpaper].
     *
     * Confirming shows a rewarded ad; once rewarded the viewer opens for the wallpaper.
     * Without a billing activity the rewarded ad is shown directly.
     */
    private fun showWatchAdUnlockDialog(
        wallpaper: Wallpaper,
        imageView: View?,
        cardView: View?,
        position: Int
    ) {
        val billingActivity = activity as? BaseBillingActivity
        // Uses 0 as the accent color when the host is not a FramesActivity.
        val accentColor = (activity as? FramesActivity)?.lastAdaptiveColor ?: 0
        // Wrapped in a lambda so the same rewarded-ad call serves both the dialog confirmation and
        // the direct path below. The four callbacks open the viewer, record the watch-ad unlock on
        // the host, and show the unavailable or canceled toast.
        val watchRewardedAd: () -> Unit = {
            AdManager.showRewarded(
                requireActivity(),
                { launchViewerInternal(wallpaper, imageView, cardView, position) },
                { (activity as? BaseFavoritesConnectedActivity)?.updateWatchAd(wallpaper) },
                { showAdUnavailableToast() },
                { showAdCanceledToast() }
            )
        }
        if (billingActivity != null) {
            billingActivity.showAdUnlockDialog(accentColor, 0) {
                watchRewardedAd()
            }
        } else {
            watchRewardedAd()
        }
    }

    /**
     * Uses requireContext, so it must only run while the fragment is attached.
     */
    private fun showAdUnavailableToast() {
        Toast.makeText(requireContext(), R.string.rewarded_ad_unavailable, Toast.LENGTH_SHORT).show()
    }

    private fun showAdCanceledToast() {
        Toast.makeText(requireContext(), R.string.ad_canceled_unlock, Toast.LENGTH_SHORT).show()
    }

    private fun launchViewerInternal(
        wallpaper: Wallpaper,
        imageView: View?,
        cardView: View?,
        position: Int
    ) {
        // The viewer reads these string-keyed extras, so the keys must match what it expects.
        val intent = requireContext().viewerIntent()
        intent.putExtra("can_toggle_visibility", true)
        intent.putExtra("wallpaper", wallpaper)
        intent.putExtra("wallpaper_in_favs", wallpaper.isInFavorites)
        intent.putExtra("curr_wall_pos", position)
        // Built from the URL's hash; for example, a hash of 12345 gives
        // "wallpaper_transition_container_12345". A null URL hashes to 0 in Kotlin.
        val transitionId =
            "wallpaper_transition_container_${wallpaper.url.hashCode()}"
        intent.putExtra("EXTRA_TRANSITION_NAME", transitionId)
        intent.putExtra(
            "license_check_enabled",
            (activity as? BaseLicenseCheckerActivity)?.licenseCheckEnabled ?: false
        )
        (activity as? FramesActivity)?.let {
            if (it.lastAdaptiveColor != 0) {
                intent.putExtra("color_extra", it.lastAdaptiveColor)
            }
        }
        // When both the card and the activity are present, the card is tagged with the same
        // transition name that is sent in the extra, so the shared-element animation can match it
        // in the viewer.
        var options: ActivityOptionsCompat? = ifNotNull(cardView, activity) { container, act ->
            ViewCompat.setTransitionName(container, transitionId)
            ActivityOptionsCompat.makeSceneTransitionAnimation(act, container, transitionId)
        }
        // Scene transitions are dropped when animations are disabled, and also when preferences
        // can't be read, since null is not true.
        if (context?.getPreferences()?.getAnimationsEnabled() != true) {
            options = null
        }
        // Store a small thumbnail of the tapped image for the viewer.
        try {
            val drawable = (imageView as? ImageView)?.drawable
            val bitmap = drawable?.asBitmap()
            if (bitmap != null) {
                // Private mode overwrites thumb.jpg on every tap, so only the most recent
                // thumbnail is kept; use closes the stream even if compress throws.
                val stream = activity?.openFileOutput("thumb.jpg", Context.MODE_PRIVATE)
                stream?.use {
                    // A JPEG quality of 30 keeps the file small for a quick preview.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, it)
                }
            }
        } catch (e: Exception) {
            // A failure while saving the thumbnail is only logged, and the viewer still opens.
            ReleaseSafeLog.printStackTrace(e)
        }
        // With options null, toBundle is skipped and the activity starts without a shared-element
        // transition.
        startActivity(intent, options?.toBundle())
    }

    // region ViewModel callbacks

    private fun applyCurrentTrendingState(viewModel: WallpapersDataViewModel) {
        val rising = viewModel.getRisingWallpapers()
        val topWeek = viewModel.getTopWeekWallpapers()
        // List equality compares contents, so an unchanged list is not reassigned and the adapter
        // does not rebind.
        if (risingAdapter.items != rising) {
            risingAdapter.items = rising
        }
        if (getTopWeekAdapter().wallpapers != topWeek) {
            updateTopWeekSafely(topWeek)
        }
        headerRising?.visibleIf(rising.isNotEmpty())
        recyclerRising?.visibleIf(rising.isNotEmpty())
        headerTopWeek?.visibleIf(topWeek.isNotEmpty())
        recyclerTopWeek?.visibleIf(topWeek.isNotEmpty())
        // The indicator is hidden as soon as either list has data, even if a load is still
        // running.
        if (rising.isNotEmpty() || topWeek.isNotEmpty()) {
            loadingIndicator?.gone()
        }
        updateEmptyState(rising.isEmpty() && topWeek.isEmpty())
        preloadRewardedForTrendingItems(rising + topWeek)
    }

    private fun onTrendingLoadingChanged(viewModel: WallpapersDataViewModel, isLoading: Boolean) {
        // Stored before updateEmptyState because that method reads this field.
        isTrendingLoading = isLoading
        if (isLoading) {
            loadingIndicator?.visible()
        } else {
            loadingIndicator?.gone()
        }
        updateEmptyState(
            viewModel.getRisingWallpapers().isEmpty() &&
                viewModel.getTopWeekWallpapers().isEmpty()
        )
    }

    private fun onRisingWallpapersChanged(
        viewModel: WallpapersDataViewModel,
        rising: List<Wallpaper>
    ) {
        risingAdapter.items = rising
        headerRising?.visibleIf(rising.isNotEmpty())
        recyclerRising?.visibleIf(rising.isNotEmpty())
        updateEmptyState(rising.isEmpty() && viewModel.getTopWeekWallpapers().isEmpty())
        if (rising.isNotEmpty()) {
            // Posted so the scroll runs after the carousel has laid out the new items; the
            // carousel then starts at the first item.
            recyclerRising?.post { recyclerRising?.scrollToPosition(0) }
        }
    }

    private fun onTopWeekWallpapersChanged(
        viewModel: WallpapersDataViewModel,
        topWeek: List<Wallpaper>
    ) {
        // Goes through the deferred path so the grid's list is not swapped during a layout or
        // animation.
        updateTopWeekSafely(topWeek)
        headerTopWeek?.visibleIf(topWeek.isNotEmpty())
        recyclerTopWeek?.visibleIf(topWeek.isNotEmpty())
        updateEmptyState(viewModel.getRisingWallpapers().isEmpty() && topWeek.isEmpty())
    }

    private fun updateEmptyState(isEmpty: Boolean) {
        // The empty state shows only when both lists are empty and no load is in progress.
        emptyState?.visibleIf(isEmpty && !isTrendingLoading)
    }

    // endregion

    /** Applies a new accent color to the loading indicator and the top-week grid. */
    fun updateTrendingColors(@ColorInt color: Int) {
        // The indicator is recolored even when the grid already has this color.
        loadingIndicator?.setIndicatorColor(color)
        // Returning early when the color is unchanged avoids rebinding the grid.
        if (getTopWeekAdapter().accentColor == color) return
        getTopWeekAdapter().accentColor = color
        runTopWeekRecyclerUpdate {
            // Refresh only the visible rows with the accent color payload.
            recyclerTopWeek?.let { recycler ->
                val layoutManager = recycler.layoutManager as? GridLayoutManager
                val firstVisible = layoutManager?.findFirstVisibleItemPosition() ?: -1
                val lastVisible  = layoutManager?.findLastVisibleItemPosition() ?: -1
                // Only the visible range is notified; for example, first 3 and last 8 notify 6
                // items starting at position 3. Both are -1 when nothing is laid out, and then no
                // update is sent.
                if (firstVisible >= 0 && lastVisible >= 0 && firstVisible <= lastVisible) {
                    // The payload string lets the adapter apply only the color change instead of a
                    // full rebind.
                    getTopWeekAdapter().notifyItemRangeChanged(
                        firstVisible,
                        lastVisible - firstVisible + 1,
                        "wallpapers_payload_accent_color"
                    )
                }
            }
        }
    }

    /**
     * Normalizes stored streak-unlock keys: blank entries are dropped, URLs are turned
     * into Firestore ids, and the cleaned set is persisted when it changed.
     */
    private fun getNormalizedStreakUnlockKeys(): Set<String> {
        // Without a context, an empty set is returned and nothing is persisted.
        val prefs = context?.getPreferences() ?: return emptySet()
        val rawKeys = prefs.getStreakUnlockedUrls()
        val normalized = rawKeys
            .mapNotNull { key ->
                val trimmed = key.trim().takeIf { it.hasContent() } ?: return@mapNotNull null
                when {
                    // The http prefix check ignores case, so keys stored as URLs are converted to
                    // ids, while keys that are already ids are kept as they are.
                    trimmed.startsWith("http", ignoreCase = true) -> trimmed.toFirestoreId()
                    else -> trimmed
                }
            }
            .toSet()

        // Set equality means the store is rewritten only when trimming, dropping or conversion
        // changed something.
        if (normalized != rawKeys) {
            prefs.setStreakUnlockedUrls(normalized)
        }

        return normalized
    }

    /** Preloads a rewarded ad when a listed wallpaper still needs one to be unlocked. */
    private fun preloadRewardedForTrendingItems(items: List<Wallpaper>) {
        val ctx = activity ?: return
        val prefs = context?.getPreferences() ?: return
        // Premium users never need rewarded ads, so nothing is loaded for them.
        if (prefs.isPremium()) return
        // Loads an ad only if at least one listed item needs a watch-ad unlock that is not already
        // paid for.
        val hasWatchAdItem = items.any { it.watch_ad == true && !prefs.isAlreadyPaidFor(it.url) }
        if (hasWatchAdItem) AdManager.loadRewarded(ctx, "trending_wallpaper_unlock")
    }

    private fun updateTopWeekSafely(managedList: List<Wallpaper>) {
        runTopWeekRecyclerUpdate {
            // The list is copied into a new ArrayList, so the adapter does not hold the caller's
            // list instance.
            getTopWeekAdapter().wallpapers = ArrayList(managedList)
        }
    }

    /**
     * Runs [action] once the top-week recycler is not laying out, has no pending adapter
     * updates and no running item animations.
     *
     * @param retriesLeft How many times to retry on a later [View.post] while the recycler is busy.
     *   After that, the action runs when the running animations finish, or on the next post.
     */
    private fun runTopWeekRecyclerUpdate(retriesLeft: Int = 4, action: () -> Unit) {
        // With no view, or with the fragment detached, the action is dropped rather than queued.
        val recycler = recyclerTopWeek ?: return
        if (!isAdded) return
        if (!isTopWeekRecyclerBusy(recycler)) {
            action.invoke()
            return
        }
        // With the default of 4, a busy recycler is checked once now and then on up to four later
        // posts before the fallback below.
        if (retriesLeft > 0) {
            recycler.post { runTopWeekRecyclerUpdate(retriesLeft - 1, action) }
            return
        }
        val anim = recycler.itemAnimator
        if (anim != null && anim.isRunning()) {
            // This ItemAnimator.isRunning overload takes a listener that is called once the
            // running animations finish, and the action is then posted.
            recycler.itemAnimator?.isRunning {
                recycler.post {
                    // The fragment may have been detached by the time the post runs, so attachment
                    // is checked again.
                    if (isAdded) {
                        action.invoke()
                    }
                }
            }
        } else {
            // The fallback still posts once, so the action runs after the current frame's work
            // even if the recycler stays busy.
            recycler.post {
                if (isAdded) {
                    action.invoke()
                }
            }
        }
    }

    /**
     * Busy means computing a layout, holding pending adapter updates, or running item animations;
     * a null recycler counts as idle.
     */
    private fun isTopWeekRecyclerBusy(recycler: RecyclerView? = recyclerTopWeek): Boolean {
        if (recycler == null) return false
        return recycler.isComputingLayout || recycler.hasPendingAdapterUpdates() ||
            (recycler.itemAnimator?.isRunning() == true)
    }
}
