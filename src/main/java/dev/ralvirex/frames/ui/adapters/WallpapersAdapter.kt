/*
 * Feeds a RecyclerView grid of wallpapers and, when ad intervals are configured and a non-empty ad
 * pool is attached, inserts native ad rows at computed positions. Each adapter position is mapped
 * to an ad ordinal or a wallpaper index by recomputing slot positions from the interval fields, so
 * changing the list, the intervals or the pool moves every later position. On attach it registers
 * a scroll listener, attaches live-preview playback and loads depth-style access sets on the IO
 * dispatcher, then applies badge changes through a payload rebind; detach reverses all three. The
 * payload bind overload either applies targeted updates or falls back to the full bind, and the
 * full wallpaper bind also runs an entry animation gated by scroll state and lastPosition.
 */
package dev.ralvirex.frames.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd

import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.DepthStyleExporter
import dev.ralvirex.frames.data.DepthStyles
import dev.ralvirex.frames.data.models.DepthStyle
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.extensions.context.preferences
import dev.ralvirex.frames.extensions.views.inflate
import dev.ralvirex.frames.ui.NativeAdPool
import dev.ralvirex.frames.ui.live.LivePreviewPlaybackController
import dev.ralvirex.frames.ui.viewholders.NativeAdViewHolder
import dev.ralvirex.frames.ui.viewholders.WallpaperViewHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Grid adapter for the wallpapers collection, with optional favorites toggles,
 * accent color tint, native-ad injection, live previews, and payload-based partial rebinds.
 */
class WallpapersAdapter(
    private val canShowFavoritesButton: Boolean = true,
    var canModifyFavorites: Boolean = true,
    var onClick: (Wallpaper, WallpaperViewHolder) -> Unit = { _, _ -> },
    var onFavClick: (Boolean, Wallpaper) -> Unit = { _, _ -> },
    var accentColor: Int = 0,
    var showRankBadges: Boolean = false,
    var onColorExtracted: ((Wallpaper, Int) -> Unit)? = null,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Result of nextAdSlotFrom: index is the ad ordinal, and position is an adapter position when
    // ads are enabled or a wallpaper count otherwise.
    data class AdSlot(val index: Int, val position: Int)

    // Highest adapter position already bound through setAnimation; positions at or below it are
    // shown without an entry animation. It is reset to -1 whenever the list is fully reloaded, so
    // the top of a new list animates again.
    private var lastPosition = -1
    // Updated by scrollListener and read by setAnimation to skip entry animations while the grid
    // is moving.
    private var isScrolling: Boolean = false
    var entryAnimationsSuppressed: Boolean = false

    /** Injected by the host; null/empty disables ads. */
    var nativeAdPool: NativeAdPool? = null
    // Number of wallpapers placed before the first ad; zero or less disables ads.
    var firstAdInterval: Int = 0
        private set
    // Wallpaper gap before each ad whose ordinal is at least widerCadenceAfterAds.
    var laterAdInterval: Int = 0
        private set
    // Wallpaper gap before ads with ordinals 1 up to widerCadenceAfterAds - 1.
    var repeatAdInterval: Int = 0
        private set
    // Ad ordinal from which laterAdInterval replaces repeatAdInterval. The default Int.MAX_VALUE
    // keeps every gap at repeatAdInterval, and subtracting one from it cannot overflow.
    var widerCadenceAfterAds: Int = Int.MAX_VALUE
        private set
    // Read only in onCreateViewHolder, so changing it affects ad holders created afterwards.
    var useTileNativeAdLayout: Boolean = false

    /** Analytics placement/screen reported for native ads. */
    var nativeAdAnalyticsPlacement: String = "category_native"
    var nativeAdAnalyticsScreen: String = "CollectionActivity"

    private val livePreviewPlayback = LivePreviewPlaybackController()
    private var badgeScope: CoroutineScope? = null

    // When scrolling stops on a visible list, it gathers the NativeAd objects bound to on-screen
    // ad holders and passes that set to the pool so it can decide which shown ads to refresh.
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.isShown) {
                val visibleNativeAds = mutableSetOf<NativeAd>()
                for (index in 0 until recyclerView.childCount) {
                    val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(index))
                    val ad = (holder as? NativeAdViewHolder)?.currentAd
                    if (ad != null) {
                        visibleNativeAds += ad
                    }
                }
                nativeAdPool?.refreshImpressedAdIfEligible(
                    recyclerView.context,
                    visibleNativeAds,
                    nativeAdAnalyticsPlacement,
                    nativeAdAnalyticsScreen,
                )
            }
        }
    }

    // Reusing the list with DiffUtil requires that the first five URLs match and that ads are off.
    // The diff works on wallpaper indices, which equal adapter positions only when no ad rows are
    // interleaved. Any other change triggers a full reload.
    var wallpapers: List<Wallpaper> = emptyList()
        set(value) {
            val oldUrls = field.take(5).map { it.url }
            val newUrls = value.take(5).map { it.url }
            val firstFiveUnchanged =
                oldUrls.isNotEmpty() && newUrls.isNotEmpty() && oldUrls == newUrls
            val oldList = field
            field = value
            // adsEnabled does not depend on the list, so reading it after the field is replaced
            // gives the same answer as reading it before.
            if (firstFiveUnchanged && !adsEnabled) {
                val newList = value
                DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                    override fun getOldListSize(): Int = oldList.size
                    override fun getNewListSize(): Int = newList.size
                    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                        oldList[oldItemPosition].url == newList[newItemPosition].url
                    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                        oldList[oldItemPosition] == newList[newItemPosition]
                }).dispatchUpdatesTo(this)
            } else {
                lastPosition = -1
                notifyDataSetChanged()
            }
        }

    // Ads need all three intervals to be positive and a pool that exists and is not empty; a null
    // pool makes the comparison false.
    private val adsEnabled: Boolean
        get() = firstAdInterval > 0 &&
            repeatAdInterval > 0 &&
            laterAdInterval > 0 &&
            nativeAdPool?.isEmpty() == false

    private val adCount: Int
        get() = if (!adsEnabled) 0 else adSlotCount()

    /**
     * Reconfigures ad placement and notifies the adapter. Safe to call every time the
     * host reads a new config; no-ops if values are unchanged.
     */
    fun configureAds(
        firstAdInterval: Int,
        repeatAdInterval: Int,
        laterAdInterval: Int = repeatAdInterval,
        widerCadence: Int = Int.MAX_VALUE,
    ) {
        // The check compares the incoming widerCadence with the stored value, which was clamped to
        // at least 1. It skips the full reload when nothing changed.
        if (
            this.firstAdInterval == firstAdInterval &&
            this.repeatAdInterval == repeatAdInterval &&
            this.laterAdInterval == laterAdInterval &&
            this.widerCadenceAfterAds == widerCadence
        ) return
        this.firstAdInterval = firstAdInterval
        this.repeatAdInterval = repeatAdInterval
        this.laterAdInterval = laterAdInterval
        // Clamping to 1 makes every gap after the first ad use laterAdInterval.
        this.widerCadenceAfterAds = widerCadence.coerceAtLeast(1)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = wallpapers.size + adCount

    override fun getItemId(position: Int): Long {
        // Ad ordinals map to negative ids (-1, -2, ...), and wallpapers use their URL hash.
        if (isAdPosition(position)) return -((adIndex(position) + 1).toLong())
        return wallpapers.getOrNull(wallpaperIndex(position))?.url?.hashCode()?.toLong() ?: RecyclerView.NO_ID
    }

    override fun getItemViewType(position: Int): Int = if (isAdPosition(position)) {
        VIEW_TYPE_AD
    } else {
        VIEW_TYPE_WALLPAPER
    }

    // Only positions that exactly match a computed ad slot count; positions between slots are
    // wallpapers.
    private fun isAdPosition(position: Int): Boolean {
        if (!adsEnabled) return false
        val nativeAdCount = adCount
        val adIndex = adIndex(position)
        return adIndex in 0 until nativeAdCount
    }

    /**
     * Next ad slot at or after [position]; adapter positions when ads are enabled,
     * wallpaper counts otherwise.
     */
    fun nextAdSlotFrom(position: Int): AdSlot? {
        // Slots are enumerated with adSlotCount, which ignores the pool, so slots can be reported
        // even while the pool is empty. In that case positions are wallpaper counts, because no ad
        // rows occupy the adapter.
        val adsEnabled = adsEnabled
        for (index in 0 until adSlotCount()) {
            val adPosition = if (adsEnabled) adapterPositionForAd(index) else wallpapersBeforeAd(index)
            if (adPosition >= position) return AdSlot(index, adPosition)
        }
        return null
    }

    // Any earlier badge scope is cancelled before a new one starts, so only the latest load writes
    // the locked sets.
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(scrollListener)
        livePreviewPlayback.attach(recyclerView)
        badgeScope?.cancel()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        badgeScope = scope
        scope.launch {
            // DepthStyles are read off the main thread. Watch-ad-only styles go to the rewarded
            // set and premium-locked styles go to the locked set; the two predicates exclude each
            // other because one needs watchAd and the other needs !watchAd.
            val (locked, rewardedLocked) = withContext(Dispatchers.IO) {
                val all = DepthStyles.all(recyclerView.context)
                val rewarded = all.asSequence()
                    .filter { it.isWatchAdOnly() }
                    .map { it.styleId() }
                    .toSet()
                val premiumGated = all.asSequence()
                    .filter { it.isPremiumLocked() }
                    .map { it.premiumStyleId() }
                    .toSet()
                premiumGated to rewarded
            }
            // The rebind uses a payload, so only badge views update. Nothing happens when the sets
            // are unchanged or the list is empty.
            val changed = locked != lockedDepthPresetIds || rewardedLocked != rewardedDepthPresetIds
            lockedDepthPresetIds = locked
            rewardedDepthPresetIds = rewardedLocked
            if (changed && itemCount > 0) {
                notifyItemRangeChanged(0, itemCount, PAYLOAD_DEPTH_PRO_BADGE)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val adPosition = position
        // The ad ordinal comes from the adapter position. When the pool returns no ad, the holder
        // is unregistered and released instead of showing stale content.
        if (holder is NativeAdViewHolder) {
            val ad =
                nativeAdPool?.adAt(
                    adIndex(adPosition),
                    holder,
                    nativeAdAnalyticsPlacement,
                    nativeAdAnalyticsScreen,
                )
            if (ad == null) {
                nativeAdPool?.unregisterBoundView(holder)
                holder.hardRelease()
                return
            }
            holder.bind(ad)
            nativeAdPool?.registerBoundView(holder)
            return
        }

        // Holder types other than the two created here are left untouched.
        if (holder !is WallpaperViewHolder) return

        val dataPosition = wallpaperIndex(position)

        // The bound position is the wallpaper index, not the adapter position. A wallpaper whose
        // depth_style is null gets neither badge.
        if (dataPosition in wallpapers.indices) {
            holder.bind(
                wallpaper = wallpapers[dataPosition],
                canShowFavoritesButton = canShowFavoritesButton,
                canModifyFavorites = canModifyFavorites,
                onClick = onClick,
                onFavClick = onFavClick,
                accentColor = accentColor,
                showRankBadge = showRankBadges,
                position = dataPosition,
                onColorExtracted = onColorExtracted,
                showPaidDepthAccessBadge = wallpapers[dataPosition].depth_style
                    ?.let { it in lockedDepthPresetIds } == true,
                showRewardedDepthAccessBadge = wallpapers[dataPosition].depth_style
                    ?.let { it in rewardedDepthPresetIds } == true,
            )
            livePreviewPlayback.onBound(holder)
            // The adapter position is passed, so lastPosition tracks adapter rows, ad rows
            // included.
            setAnimation(holder, position)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // Clears leftover fade and slide values first, so a partial rebind never leaves a tile
        // half-transparent.
        resetViewState(holder.itemView)
        if (holder !is WallpaperViewHolder) {
            // Ad holders ignore payloads; a non-empty payload list leaves them as they are.
            if (payloads.isEmpty()) onBindViewHolder(holder, position)
            return
        }
        val dataPosition = wallpaperIndex(position)
        if (payloads.isEmpty() || dataPosition !in wallpapers.indices) {
            onBindViewHolder(holder, position)
            return
        }

        // Several payloads can arrive together and each is applied. If none is recognised, the
        // full bind runs instead.
        var handled = false
        if (payloads.contains(PAYLOAD_ACCENT_COLOR)) {
            holder.updateAccentColor(accentColor)
            handled = true
        }
        if (payloads.contains(PAYLOAD_FAVORITES_INTERACTIVITY)) {
            holder.updateFavoritesInteractivity(canShowFavoritesButton, canModifyFavorites)
            handled = true
        }
        if (payloads.contains(PAYLOAD_DEPTH_PRO_BADGE)) {
            holder.updateDepthAccessBadges(
                paid = wallpapers[dataPosition].depth_style
                    ?.let { it in lockedDepthPresetIds } == true,
                rewarded = wallpapers[dataPosition].depth_style
                    ?.let { it in rewardedDepthPresetIds } == true,
            )
            handled = true
        }
        if (!handled) onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_AD) {
            // Ad rows get a full-width, wrap-height FrameLayout into which NativeAdViewHolder
            // places either the tile or the regular layout.
            val container = FrameLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
            }
            val layoutRes = if (useTileNativeAdLayout) {
                R.layout.item_native_ad_tile
            } else {
                R.layout.item_native_ad
            }
            NativeAdViewHolder(
                container = container,
                contentLayout = layoutRes,
                compact = useTileNativeAdLayout,
            )
        } else {
            WallpaperViewHolder(parent.inflate(R.layout.item_wallpaper))
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnScrollListener(scrollListener)
        livePreviewPlayback.detach()
        badgeScope?.cancel()
        badgeScope = null
    }

    // Resetting here keeps a view that detaches mid-animation from coming back faded or offset.
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.clearItemAnimation()
    }

    // Recycling also stops live-preview playback for the holder and unbinds any native ad, so the
    // pool's view no longer points at reused content.
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        holder.clearItemAnimation()
        livePreviewPlayback.onRecycled(holder)
        (holder as? NativeAdViewHolder)?.unbind()
    }

    /** Rebinds every item. */
    fun refreshAds() {
        // A full reload re-runs adIndex for every ad holder, so each ad row asks the pool again.
        notifyDataSetChanged()
    }

    // The search walks ad slots in increasing order and stops once a slot passes the position. For
    // example, with firstAdInterval 4 and repeatAdInterval 6, ad 0 sits at position 4 and ad 1 at
    // 11, so position 11 gives 1 and position 7 gives -1.
    private fun adIndex(position: Int): Int {
        if (!adsEnabled || position < firstAdInterval) return -1
        repeat(adCount) { index ->
            val adPos = adapterPositionForAd(index)
            when {
                adPos == position -> return index
                adPos > position -> return -1
            }
        }
        return -1
    }

    // Subtracts the ad rows placed before the position. With the first ad at position 4, adapter
    // position 5 maps to wallpaper 4.
    private fun wallpaperIndex(adapterPosition: Int): Int {
        val positions = if (!adsEnabled) 0 else adsBefore(adapterPosition)
        return adapterPosition - positions
    }

    private fun adsBefore(adapterPosition: Int): Int {
        // A position at or before firstAdInterval cannot follow an ad, because the first ad sits
        // exactly at that position.
        if (!adsEnabled || adapterPosition <= firstAdInterval) return 0
        var count = 0
        repeat(adCount) { index ->
            if (adapterPositionForAd(index) < adapterPosition) count++ else return count
        }
        return count
    }

    // Counts slots that still have at least one wallpaper after them. With first 4, repeat 6 and
    // 20 wallpapers, slots need 4, 10 and 16 wallpapers before them; the next would need 22, which
    // is not below 20, so the result is 3. The count is also capped at the list size.
    private fun adSlotCount(): Int {
        if (firstAdInterval <= 0 || repeatAdInterval <= 0 || laterAdInterval <= 0) return 0
        if (wallpapers.size <= firstAdInterval) return 0
        var ads = 0
        while (ads < wallpapers.size) {
            val nextIndex = ads
            val capped = minOf(nextIndex, widerCadenceAfterAds - 1)
            val wider = (nextIndex - capped).coerceAtLeast(0)
            val candidate = firstAdInterval +
                capped * repeatAdInterval +
                wider * laterAdInterval

            if (candidate >= wallpapers.size) break
            ads++
        }
        return ads
    }

    // The ad's adapter position is the number of wallpapers before it plus the number of earlier
    // ads; for example, ad 1 after 10 wallpapers sits at 11.
    private fun adapterPositionForAd(adIndex: Int): Int {
        val consumedWallpapers = wallpapersBeforeAd(adIndex)
        return consumedWallpapers + adIndex
    }

    /** Wallpaper rows consumed before ad slot [adIndex] is placed. */
    private fun wallpapersBeforeAd(adIndex: Int): Int {
        // With first 4, repeat 6, later 10 and widerCadenceAfterAds 3, ads 0 to 3 follow 4, 10, 16
        // and 26 wallpapers, because ads 1 and 2 use repeat gaps and ad 3 uses a later gap.
        if (adIndex <= 0) return firstAdInterval
        val nearRepeats = minOf(adIndex, widerCadenceAfterAds - 1)
        val widerRepeats = (adIndex - nearRepeats).coerceAtLeast(0)
        return firstAdInterval +
            nearRepeats * repeatAdInterval +
            widerRepeats * laterAdInterval
    }

    // The running animation is cancelled before anything else so a rebound view never inherits
    // another row's fade. Skipped cases still record the position, except rows at or above
    // lastPosition, which leave it unchanged.
    private fun setAnimation(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        view.animate().cancel()
        resetViewState(view)
        val ctx = view.context
        if (!ctx.preferences.animationsEnabled) {
            resetViewState(view)
            lastPosition = position
            return
        }
        if (isScrolling || entryAnimationsSuppressed) {
            resetViewState(view)
            lastPosition = position
            return
        }
        if (position <= lastPosition) {
            resetViewState(view)
            return
        }
        // Items start 80 pixels low and transparent. The first six positions are staggered by 40
        // ms each (position 3 waits 120 ms), and later positions start immediately.
        view.alpha = 0f
        view.translationY = 80f
        val startDelay = if (position < 6) position * 40L else 0L
        view.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(280)
            .setStartDelay(startDelay)
            .setInterpolator(DECELERATE)
            .withEndAction { resetViewState(view) }
            .start()
        lastPosition = position
    }

    // PAYLOAD_ACCENT_COLOR and PAYLOAD_FAVORITES_INTERACTIVITY are public for callers that notify
    // with a payload; the badge payload is sent only from onAttachedToRecyclerView.
    companion object {
        const val VIEW_TYPE_WALLPAPER = 0
        const val VIEW_TYPE_AD = 1

        const val PAYLOAD_ACCENT_COLOR = "wallpapers_payload_accent_color"
        const val PAYLOAD_FAVORITES_INTERACTIVITY = "wallpapers_payload_favorites_interactivity"
        private const val PAYLOAD_DEPTH_PRO_BADGE = "wallpapers_payload_depth_pro_badge"

        private val DECELERATE = DecelerateInterpolator()

        /**
         * Shared by the detach and recycle callbacks to stop any entry animation and restore full
         * opacity and position.
         */
        private fun RecyclerView.ViewHolder.clearItemAnimation() {
            itemView.animate().cancel()
            resetViewState(itemView)
        }

        private fun resetViewState(view: View) {
            view.alpha = 1f
            view.translationY = 0f
        }
    }

    // Both sets stay empty until the attach-time load finishes, so no depth access badges are
    // shown before then.
    private var lockedDepthPresetIds: Set<String> = emptySet()
    private var rewardedDepthPresetIds: Set<String> = emptySet()

    // A style is premium-locked only when it is neither free nor watch-ad gated and is either
    // marked pro or needs premium for its exported config.
    private fun DepthStyle.isPremiumLocked(): Boolean {
        return !freeAccess && !watchAd && (pro || DepthStyleExporter.requiresPremium(toConfig()))
    }

    private fun DepthStyle.isWatchAdOnly(): Boolean {
        return watchAd && !freeAccess
    }

    private fun DepthStyle.premiumStyleId(): String = id

    private fun DepthStyle.styleId(): String = id
}
