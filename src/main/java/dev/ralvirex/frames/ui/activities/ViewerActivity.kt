/*
 * Shows one wallpaper full screen: a cached thumbnail first, then the full image through Coil,
 * plus a muted, looping ExoPlayer clip when the URL ends in a video extension. The bottom
 * navigation sends each action to its own path: favourite toggles go through the view model,
 * downloads through a WorkManager job, and applying follows one of three flows. Those flows are a
 * bitmap applied to home, lock or both; a staged video opened in the system live-wallpaper
 * chooser; and a depth clock built from segmented bitmaps and a style sheet. The details sheet is
 * a grid of detail rows and palette colours, with similar wallpapers below. Most views and
 * collaborators are lazy fields, so they may be read only after setContentView in onCreate.
 */
package dev.ralvirex.frames.ui.activities

import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.IntentCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import coil.imageLoader
import coil.request.ImageRequest
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.data.viewmodels.WallpapersDataViewModel
import dev.ralvirex.frames.data.workers.WallpaperDownloader
import dev.ralvirex.frames.databinding.ActivityViewerBinding
import dev.ralvirex.frames.databinding.FragmentDetailsSheetBinding
import dev.ralvirex.frames.databinding.ItemWallpaperDetailBinding
import dev.ralvirex.frames.databinding.ItemWallpaperDetailsHeaderBinding
import dev.ralvirex.frames.databinding.ItemWallpaperPaletteColorBinding
import dev.ralvirex.frames.extensions.context.successHaptic
import dev.ralvirex.frames.extensions.fragments.mdDialog
import dev.ralvirex.frames.extensions.resources.asBitmap
import dev.ralvirex.frames.extensions.resources.decodeSampledBitmapFile
import dev.ralvirex.frames.extensions.resources.toReadableByteCount
import dev.ralvirex.frames.ui.AdManager
import dev.ralvirex.frames.ui.activities.base.BaseFavoritesConnectedActivity
import dev.ralvirex.frames.ui.PreviewAdCadence
import dev.ralvirex.frames.ui.ReviewPromptState
import dev.ralvirex.frames.ui.fragments.viewer.DepthClockStyleSheet
import dev.ralvirex.frames.ui.fragments.viewer.DownloadCompletedDialogFragment
import dev.ralvirex.frames.ui.fragments.viewer.DownloadDialogFragment
import dev.ralvirex.frames.ui.live.DepthClockApplyCoordinator
import dev.ralvirex.frames.ui.live.DepthClockCache
import dev.ralvirex.frames.ui.live.DepthClockConfig
import dev.ralvirex.frames.ui.live.DepthClockWallpaperService
import dev.ralvirex.frames.ui.live.LiveWallpaperApplyCoordinator
import dev.ralvirex.frames.ui.live.LiveWallpaperState
import dev.ralvirex.frames.ui.live.NyanNyanService
import dev.ralvirex.frames.ui.widgets.FramesBottomNavigationView
import dev.ralvirex.frames.utils.StaticWallpaperApplier
import files.getFileUri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * The wallpaper screen every grid opens: the thumbnail the grid left in thumb.jpg, then the full
 * image (and the clip of a live wallpaper); the details sheet with the palette, size, author and
 * similar wallpapers; favourite, download, and set as wallpaper (a static one through
 * StaticWallpaperApplier, a video through the system live-wallpaper chooser and NyanNyanService).
 */
class ViewerActivity : BaseFavoritesConnectedActivity(), DownloadDialogFragment.OnDownloadCompletedListener {

    private val binding by lazy { ActivityViewerBinding.inflate(layoutInflater) }
    /**
     * Built only when first read.
     */
    val viewerHttpClient: OkHttpClient by lazy { WallpaperDownloader.createHttpClient() }
    /**
     * All delayed work, including the sheet hint pair, is posted here, and onDestroy clears every
     * pending post.
     */
    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Set by finish before super.finish runs, and never reset afterwards.
     */
    var closing = false
    /**
     * handleEvent acts only while this is true and clears it first, so one chooser result is
     * committed once. It is also cleared when no chooser can be launched, since no result will
     * then arrive.
     */
    var pendingLiveWallpaperApplyCheck = false
    /**
     * Assigned in setUpDetailsSheet. A tap on it collapses the sheet.
     */
    var sheetScrim: View? = null

    /**
     * When this is null, onCreate finishes the screen and sets nothing else up.
     */
    private val wallpaper: Wallpaper? by provided(0)
    private val toolbar: Toolbar by provided(1)
    val imageView: ImageView? by provided(2)
    /**
     * First read in setUpDetailsSheet, after setContentView has placed the layout that holds the
     * sheet.
     */
    private val detailsSheet: BottomSheetBehavior<View> by provided(3)
    private val downloadListener: Observer<WorkInfo?> by provided(4)
    private val favoritesViewModel: WallpapersDataViewModel by provided(5)
    /**
     * The position of each entry is passed straight to StaticWallpaperApplier as its target, so
     * the order must stay in step with it.
     */
    private val setAsOptions: List<String> by provided(6)
    /**
     * Computed once. It is empty when there is no wallpaper, and blank fields are dropped by
     * provideWallpaperDetails.
     */
    private val details by lazy { wallpaper?.let { provideWallpaperDetails(this, it) }.orEmpty() }

    /**
     * Result launchers must be registered before the activity is started, which is why this one is
     * a field initialiser.
     */
    private val pickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ViewerActivityListener(this))
    private val detailsAdapter = DetailsAdapter()
    private var isInFavorites = false
    private var menuVisible = true
    /**
     * Read by onDrawableLoaded to decide whether the full image fades in.
     */
    private var fullResAnimated = false
    /**
     * Makes the postponed enter transition start at most once, whichever of success or error comes
     * first.
     */
    private var transitionStarted = false
    /**
     * Null until the download observer sees a succeeded job. Until then, Open shows an error
     * toast.
     */
    private var downloadPath: String? = null
    /**
     * Created only for video wallpapers and released in onDestroy.
     */
    private var player: ExoPlayer? = null
    /**
     * Drops the peek back to 0, which hides the sheet again.
     */
    private val sheetHintEnd = Runnable { detailsSheet.setPeekHeight(0, true) }
    private val sheetHint = Runnable {
        // 96 dp converted to pixels, e.g. 264 px at a density of 2.75. The sheet then hides again
        // 900 ms later.
        detailsSheet.setPeekHeight((SHEET_HINT_PEEK_DP * resources.displayMetrics.density).toInt(), true)
        uiHandler.postDelayed(sheetHintEnd, SHEET_HINT_SHOWN_MS)
    }

    /**
     * Each provided field is computed on first read. Because of type erasure the cast is
     * unchecked, so a kind number that yields the wrong type fails only where the field is first
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> provided(kind: Int): Lazy<T> = lazy { ViewerActivitySupplier(this, kind).invoke() as T }

    /** The grid hands on its own licence check; the base class refuses a checked licence. */
    override val licenseCheckEnabled: Boolean
        get() = intent.getBooleanExtra("license_check_enabled", super.licenseCheckEnabled)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // finish returns Unit, so this also returns, leaving the transition, toolbar, actions and
        // sheet unset.
        val wallpaper = wallpaper ?: return finish()
        // The shared-element transition waits until the full image loads or fails; both paths call
        // startPostponedEnterTransitionSafely.
        supportPostponeEnterTransition()
        // Must equal the name the opening grid gave its shared view for the transition to match.
        // It is null when the extra is absent.
        ViewCompat.setTransitionName(binding.wallpaper, intent.getStringExtra("EXTRA_TRANSITION_NAME"))
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbarTitle.text = wallpaper.name
        binding.toolbarSubtitle.text = wallpaper.author
        // The feed's adaptive colour, when it passed one, tints the progress indicators.
        intent.getIntExtra("color_extra", 0).takeIf { it != 0 }?.let { ColorStateList.valueOf(it) }?.let {
            // A colour extra of 0 counts as none, so the theme's tints stay.
            binding.loading.indeterminateTintList = it
            binding.horizontalProgressBar.progressTintList = it
        }
        // The opener's flag takes precedence over the wallpaper's own value. onWallpaperListLoaded
        // later replaces it with the catalogue's value.
        isInFavorites = intent.getBooleanExtra("wallpaper_in_favs", wallpaper.isInFavorites)
        if (intent.getBooleanExtra("can_toggle_visibility", false)) {
            // Tapping the image hides or shows both the app bar and the bottom navigation, only
            // when the opener allows it.
            binding.wallpaper.setOnClickListener { toggleMenu(!menuVisible) }
        }
        setUpActions(wallpaper)
        setUpDetailsSheet(wallpaper)
        // Every list the view model emits re-syncs the favourite state and the menu title.
        favoritesViewModel.observeWallpapers(this) { onWallpaperListLoaded(this, wallpaper, it) }
        // depth is nullable, so only an explicit true counts.
        if (wallpaper.depth == true) lifecycleScope.launch { warmDepthStyles(wallpaper.depth_style) }
        // The full-image load is passed on as the next step, not started here.
        lifecycleScope.launch { loadWallpaperThumb(File(filesDir, "thumb.jpg"), ::loadFullImage) }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun finish() {
        closing = true
        super.finish()
    }

    override fun onDestroy() {
        // A null token removes every callback and message, so a pending hint cannot touch the
        // sheet after destruction.
        uiHandler.removeCallbacksAndMessages(null)
        // Frees the player's decoder. Clearing the field keeps it from being used again.
        player?.release()
        player = null
        super.onDestroy()
    }

    private fun setUpActions(wallpaper: Wallpaper) {
        val nav = binding.bottomNavigation
        // Only an explicit false hides Download. A null value leaves it shown.
        nav.menu.findItem(R.id.viewer_download).isVisible = wallpaper.downloadable != false
        updateFavoriteItem()
        // Actions only: returning false keeps any item from staying selected.
        val onAction = { item: MenuItem ->
            when (item.itemId) {
                R.id.viewer_details -> detailsSheet.state = BottomSheetBehavior.STATE_EXPANDED
                R.id.viewer_download -> startDownload(wallpaper)
                // The video check comes first, so a video flagged as depth still takes the
                // live-wallpaper path.
                R.id.viewer_apply -> when {
                    getMediaType(wallpaper.url) == MEDIA_VIDEO -> applyLiveWallpaper(wallpaper)
                    wallpaper.depth == true -> applyDepthClock(wallpaper)
                    else -> showSetAsOptions()
                }
                R.id.viewer_favorite -> toggleFavorite(wallpaper)
            }
        }
        // Since selection never moves, a tap on the item already marked selected arrives only as a
        // reselection, so the same handler is wired there too.
        nav.setOnItemSelectedListener { onAction(it); false }
        nav.setOnItemReselectedListener { onAction(it) }
        // Pads the navigation above the system navigation bar (see applyNavigationInsets).
        ViewCompat.setOnApplyWindowInsetsListener(nav) { view, insets -> applyNavigationInsets(nav, view, insets) }
    }

    private fun toggleFavorite(wallpaper: Wallpaper) {
        // The local flag flips first, and the view model call follows from the new value. A later
        // list emission can overwrite it.
        isInFavorites = !isInFavorites
        if (isInFavorites) favoritesViewModel.addToFavorites(wallpaper) else favoritesViewModel.removeFromFavorites(wallpaper)
        updateFavoriteItem()
    }

    private fun updateFavoriteItem() {
        binding.bottomNavigation.menu.findItem(R.id.viewer_favorite).title =
            getString(if (isInFavorites) R.string.viewer_unfavorite else R.string.viewer_favorite)
    }

    // ── Thumbnail, full image, palette ─────────────────────────────────────────

    fun decodeSafeViewerBitmap(file: File): Bitmap? {
        // A missing or zero-length file gives null without a decode attempt. Otherwise the file is
        // decoded through decodeSampledBitmapFile, bounded by the screen's pixel width and height,
        // in ARGB_8888.
        if (!file.exists() || file.length() == 0L) return null
        val metrics = resources.displayMetrics
        return file.path.decodeSampledBitmapFile(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
    }

    fun startPostponedEnterTransitionSafely() {
        // Safe to call from both the success and the error path; the second call returns here.
        if (transitionStarted) return
        transitionStarted = true
        supportStartPostponedEnterTransition()
    }

    private fun loadFullImage(animate: Boolean) {
        val wallpaper = wallpaper ?: return
        // A video wallpaper loads its thumbnail as the still image, falling back to the clip URL
        // when there is no thumbnail.
        val video = getMediaType(wallpaper.url) == MEDIA_VIDEO
        // Stored for onDrawableLoaded, which runs later from the request's success target.
        fullResAnimated = animate
        val onLoaded = ActivityResultConsumer(this, 1)
        // A live wallpaper shows its still thumbnail under the playing clip.
        val request = ImageRequest.Builder(this)
            .data(if (video) wallpaper.thumbnail ?: wallpaper.url else wallpaper.url)
            .allowHardware(false)
            .target(
                onSuccess = { onLoaded.invoke(it) },
                onError = {
                    binding.loading.isVisible = false
                    startPostponedEnterTransitionSafely()
                    showErrorContentToast()
                },
            )
            .build()
        // Runs asynchronously. The video preview below starts at once, without waiting for the
        // still image.
        imageLoader.enqueue(request)
        if (video) startVideoPreview(wallpaper.url)
    }

    private fun startVideoPreview(url: String) {
        // Kept in the field so onDestroy can release it.
        val exoPlayer = ExoPlayer.Builder(this).build().also { player = it }
        binding.playerView.useController = false
        binding.playerView.player = exoPlayer
        binding.playerView.isVisible = true
        // Muted, looping and without controls, because it serves only as a preview.
        exoPlayer.volume = 0f
        exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
        exoPlayer.setMediaItem(MediaItem.fromUri(url))
        exoPlayer.prepare()
        exoPlayer.play()
    }

    fun generatePalette(drawable: Drawable?) {
        // Nothing happens for a null drawable or one that asBitmap cannot turn into a bitmap.
        val bitmap = drawable?.asBitmap() ?: return
        lifecycleScope.launch {
            // Palette generation runs off the main thread. Any failure becomes null, and the
            // palette section then stays absent.
            val palette = withContext(Dispatchers.Default) { runCatching { Palette.from(bitmap).generate() }.getOrNull() }
                ?: return@launch
            // Swatches are kept in this order, with missing ones dropped and equal colours merged.
            // For example, if dominant and vibrant share an RGB, one button is shown. The setter
            // refreshes the list.
            detailsAdapter.colors = with(palette) {
                listOf(dominantSwatch, vibrantSwatch, darkVibrantSwatch, lightVibrantSwatch, mutedSwatch, darkMutedSwatch, lightMutedSwatch)
            }.mapNotNull { it?.rgb }.distinct()
        }
    }

    // ── Details sheet and similar wallpapers ───────────────────────────────────

    private fun setUpDetailsSheet(wallpaper: Wallpaper) {
        // The layout must contain the details sheet; without it the !! throws.
        val sheet = FragmentDetailsSheetBinding.bind(findViewById<View>(R.id.details_sheet)!!)
        sheetScrim = findViewById<View>(R.id.sheet_scrim)?.apply {
            setOnClickListener { detailsSheet.state = BottomSheetBehavior.STATE_COLLAPSED }
        }
        // The corner radius is 24 dp in pixels, e.g. 72 px at a density of 3.
        sheet.root.outlineProvider = DetailsSheetOutlineProvider(SHEET_CORNER_DP * resources.displayMetrics.density)
        sheet.root.clipToOutline = true
        // With six columns, a colour takes one span and every other row takes all six, so colours
        // sit six to a row.
        sheet.recyclerView.layoutManager = GridLayoutManager(this, PALETTE_COLUMNS).apply {
            spanSizeLookup = detailsAdapter.spans
        }
        sheet.recyclerView.adapter = detailsAdapter
        detailsAdapter.details = details
        // A peek height of 0 means the collapsed sheet is out of view until it is expanded or the
        // hint raises it.
        detailsSheet.peekHeight = 0
        detailsSheet.state = BottomSheetBehavior.STATE_COLLAPSED
        // The sheet starts undraggable; setDetailsSheetDraggable changes this.
        setDetailsSheetDraggable(false)
        detailsSheet.addBottomSheetCallback(DetailsSheetCallback(this))
        // The size comes from the network first, then from a positive stored size. With neither,
        // no size row is added.
        lifecycleScope.launch {
            val size = withContext(Dispatchers.IO) { fetchFileSize(wallpaper.url) }
                ?: wallpaper.size?.takeIf { it > 0 }?.toReadableByteCount()
                ?: return@launch
            // Built from the unchanging details list, so the size row is appended once rather than
            // stacked.
            detailsAdapter.details = details + (getString(R.string.viewer_detail_size) to size)
        }
        // Categories split on commas or semicolons and are trimmed, lowercased and de-duplicated.
        // For example, "Nature; Sky,nature" gives {nature, sky}.
        val categories = wallpaper.collections.orEmpty().split(",", ";")
            .map { it.trim().lowercase() }.filter { it.isNotEmpty() }.toSet()
        lifecycleScope.launch {
            loadSimilarWallpapers(
                sheet.root.findViewById(R.id.similar_section), true,
                sheet.root.findViewById<RecyclerView>(R.id.similar_recycler_view)!!, SIMILAR_MAX_ITEMS,
                wallpaper, getMediaType(wallpaper.url), categories,
            )
        }
    }

    fun toggleMenu(show: Boolean) {
        menuVisible = show
        binding.appbar.isVisible = show
        binding.bottomNavigation.isVisible = show
    }

    fun setDetailsSheetDraggable(draggable: Boolean) {
        detailsSheet.isDraggable = draggable
    }

    /** Once, until the sheet has been opened: it peeks up briefly to show there is more below. */
    fun maybePlaySheetHint() {
        // The preference flag makes the hint a one-time event; until markSheetHintSeen stores it,
        // each call schedules the peek 800 ms later.
        if (getPreferences(MODE_PRIVATE).getBoolean(KEY_SHEET_HINT_SEEN, false)) return
        uiHandler.postDelayed(sheetHint, SHEET_HINT_DELAY_MS)
    }

    fun cancelSheetHint() {
        // Both halves are removed, so a hint cancelled mid-peek does not leave the end step
        // queued.
        uiHandler.removeCallbacks(sheetHint)
        uiHandler.removeCallbacks(sheetHintEnd)
    }

    fun markSheetHintSeen() {
        // apply writes asynchronously; the flag is readable from the preferences at once.
        getPreferences(MODE_PRIVATE).edit().putBoolean(KEY_SHEET_HINT_SEEN, true).apply()
    }

    /** Back at its collapsed card the sheet starts from its top again and the actions return. */
    fun syncPreviewToCollapsedCard(sheet: View) {
        // Looked up by id, so a sheet without that list is left alone.
        sheet.findViewById<RecyclerView>(R.id.recycler_view)?.scrollToPosition(0)
        toggleMenu(true)
    }

    fun getMediaType(url: String): String {
        // The query is cut off and case ignored before the suffix test. For example,
        // "clip.MP4?t=1" becomes "clip.mp4", which is a video. Any other ending counts as an
        // image.
        val path = url.substringBefore('?').lowercase()
        return if (VIDEO_EXTENSIONS.any { path.endsWith(it) }) MEDIA_VIDEO else MEDIA_IMAGE
    }

    /** Locked ones are only shown; premium, or one unlocked with a streak reward, opens. */
    fun canAccessSimilarWallpaper(wallpaper: Wallpaper): Boolean =
        preferences.isPremium() || preferences.isAlreadyPaidFor(wallpaper.url) ||
            (wallpaper.lock != true && wallpaper.watch_ad != true)

    /** Up to [maxItems] in rows of [columns], each row holding at most one locked wallpaper. */
    fun buildGridSelectionCappingLockedPerRow(
        all: List<Wallpaper>, maxItems: Int, columns: Int, canAccess: (Wallpaper) -> Boolean,
    ): List<Wallpaper> {
        // partition keeps the list order within both queues, so earlier items are picked first.
        val (open, locked) = all.partition(canAccess).let { (o, l) -> ArrayDeque(o) to ArrayDeque(l) }
        val selection = ArrayList<Wallpaper>(maxItems)
        // Rows keep coming until maxItems is reached or both queues are empty.
        while (selection.size < maxItems && (open.isNotEmpty() || locked.isNotEmpty())) {
            val row = ArrayList<Wallpaper>(columns)
            // A row takes at most one locked wallpaper, then fills from the open queue. The
            // shuffle mixes order only inside a row.
            locked.removeFirstOrNull()?.let { row += it }
            while (row.size < columns && open.isNotEmpty()) row += open.removeFirst()
            row.shuffle()
            // The last row is trimmed to what still fits. For example, maxItems 12, 3 columns, 5
            // open and 4 locked gives rows of 3, 3 and then 2, which ends the loop with 8 items
            // and one locked item unused.
            selection += row.take(maxItems - selection.size)
            // A row that could not be filled is the last one.
            if (row.size < columns) break
        }
        return selection
    }

    fun openSimilarWallpaperWithPreviewCadence(wallpaper: Wallpaper) {
        // Premium users, or a cadence that says no ad is due, open the wallpaper at once.
        // Otherwise an interstitial is requested, its shown flag goes to PreviewAdCadence, and
        // openWallpaper is passed as the final callback.
        if (preferences.isPremium() || !PreviewAdCadence.shouldShowAd(this)) return openWallpaper(wallpaper)
        AdManager.showInterstitial(this, null, { shown -> PreviewAdCadence.onAdResult(this, shown) }) {
            openWallpaper(wallpaper)
        }
    }

    private fun openWallpaper(wallpaper: Wallpaper) {
        // thumb.jpg holds this wallpaper's thumbnail, not the similar one's.
        File(filesDir, "thumb.jpg").delete()
        // A new viewer is stacked on top. It inherits the opener's visibility toggle and licence
        // flag, and the licence flag defaults to false when absent.
        val next = Intent(this, ViewerActivity::class.java)
            .putExtra("wallpaper", wallpaper)
            .putExtra("wallpaper_in_favs", wallpaper.isInFavorites)
            .putExtra("can_toggle_visibility", intent.getBooleanExtra("can_toggle_visibility", false))
            .putExtra("license_check_enabled", intent.getBooleanExtra("license_check_enabled", false))
        // Copied only when present, so a missing colour stays missing rather than becoming 0.
        if (intent.hasExtra("color_extra")) next.putExtra("color_extra", intent.getIntExtra("color_extra", 0))
        startActivity(next)
    }

    // ── Set as wallpaper ───────────────────────────────────────────────────────

    private fun showSetAsOptions() {
        mdDialog {
            setTitle(R.string.viewer_set_as)
            // The positions are StaticWallpaperApplier's targets: home, lock, both.
            setItems(setAsOptions.toTypedArray()) { _, which -> applyStaticWallpaper(which) }
        }.show()
    }

    private fun applyStaticWallpaper(target: Int) {
        val wallpaper = wallpaper ?: return
        binding.loading.isVisible = true
        // A single fixed cache file, overwritten on each apply and shared with applyDepthClock.
        val file = File(cacheDir, "wallpaper_to_set")
        lifecycleScope.launch(Dispatchers.IO) {
            downloadFileForSet(wallpaper.url, ::applyWallpaperFailure, file) {
                // lifecycleScope dispatches on the main thread, so the loading and toast calls
                // below happen there, while decoding and applying switch to IO.
                lifecycleScope.launch {
                    val result = withContext(Dispatchers.IO) {
                        // A decode that yields null leaves the result null, which counts as a
                        // failure.
                        decodeSafeViewerBitmap(file)?.let {
                            StaticWallpaperApplier.applyBitmapDetailed(this@ViewerActivity, it, target)
                        }
                    }
                    // Success requires every requested target to succeed. A partial result shows
                    // the failure toast.
                    if (result?.allRequestedSucceeded == true) applyWallpaperSuccess() else applyWallpaperFailure()
                }
            }
        }
    }

    private fun applyWallpaperSuccess() {
        successHaptic()
        Toast.makeText(this, getString(R.string.applying_applied), Toast.LENGTH_SHORT).show()
        ReviewPromptState.markWallpaperApplied(this)
        // Both outcomes end by hiding the loading indicator.
        applyWallpaperDone()
    }

    private fun applyWallpaperFailure() {
        Toast.makeText(this, getString(R.string.error_applying_wallpaper), Toast.LENGTH_SHORT).show()
        applyWallpaperDone()
    }

    private fun applyWallpaperDone() {
        binding.loading.isVisible = false
    }

    // ── Video live wallpaper ───────────────────────────────────────────────────

    private fun applyLiveWallpaper(wallpaper: Wallpaper) {
        binding.loading.isVisible = true
        // A fixed cache file that the next live apply overwrites.
        val file = File(cacheDir, "live_wallpaper_download.mp4")
        lifecycleScope.launch(Dispatchers.IO) {
            downloadFileForSet(wallpaper.url, {
                binding.loading.isVisible = false
                showVideoNotFoundToast()
            }, file) {
                binding.loading.isVisible = false
                lifecycleScope.launch {
                    // Staging copies off the main thread. A false result stops here with a toast
                    // and opens no chooser.
                    val staged = withContext(Dispatchers.IO) { LiveWallpaperState.stagePendingVideo(this@ViewerActivity, file) }
                    if (!staged) return@launch showCopyFailedToast()
                    // The session begins before the chooser opens, so the result can be matched to
                    // it.
                    LiveWallpaperState.beginApplySession(this@ViewerActivity)
                    openLiveWallpaperChooser()
                }
            }
        }
    }

    /** The system chooser, set to NyanNyanService; its result comes back through [handleEvent]. */
    fun launchVideoLiveWallpaperPicker() {
        // The chooser opens with NyanNyanService preselected.
        val chooser = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
            ComponentName(this, NyanNyanService::class.java),
        )
        // When no activity handles the direct intent, the generic live-wallpaper chooser is tried.
        // If neither exists, the pending check is cleared, since no result will return.
        try {
            pickerLauncher.launch(chooser)
        } catch (_: ActivityNotFoundException) {
            try {
                pickerLauncher.launch(Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER))
            } catch (_: ActivityNotFoundException) {
                pendingLiveWallpaperApplyCheck = false
                showErrorContentToast()
            }
        }
    }

    // ── Download ───────────────────────────────────────────────────────────────

    private fun startDownload(wallpaper: Wallpaper) {
        // With Wi-Fi only enabled the job waits for an unmetered network; otherwise any network,
        // or none, will do.
        val network = if (preferences.shouldDownloadOnWiFiOnly) NetworkType.UNMETERED else NetworkType.NOT_REQUIRED
        val request = OneTimeWorkRequestBuilder<WallpaperDownloader>()
            .setInputData(workDataOf("download_url" to wallpaper.url))
            .setConstraints(Constraints.Builder().setRequiredNetworkType(network).build())
            .build()
        val workManager = WorkManager.getInstance(this)
        workManager.enqueue(request)
        // The observation is tied to this activity's lifecycle. downloadListener records the saved
        // path when the job succeeds.
        workManager.getWorkInfoByIdLiveData(request.id).observe(this, downloadListener)
        // The dialog gets the work id, presumably to follow the same job.
        DownloadDialogFragment.create(request.id, wallpaper.name).show(supportFragmentManager, DownloadDialogFragment.TAG)
    }

    override fun onDownloadCompleted() {
        DownloadCompletedDialogFragment.create()
            .apply { onOpenClick = ::openDownloadedFile }
            .show(supportFragmentManager, DownloadCompletedDialogFragment.TAG)
    }

    private fun openDownloadedFile() {
        val path = downloadPath ?: return showErrorContentToast()
        // Content URIs are used as they are. Plain paths go through getFileUri.
        val uri = if (path.startsWith("content:")) Uri.parse(path) else getFileUri(this, File(path))
        // The MIME type follows the wallpaper URL's media type, not the saved file's name.
        val type = if (wallpaper?.let { getMediaType(it.url) } == MEDIA_VIDEO) "video/*" else "image/*"
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(view)
        } catch (_: ActivityNotFoundException) {
            showErrorContentToast()
        }
    }

    /** The details sheet's rows: headers, details, and the palette as a row of colour buttons. */
    private inner class DetailsAdapter : RecyclerView.Adapter<DetailsAdapter.Holder>() {
        inner class Holder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * Either setter rebinds the whole list, because positions shift together.
         */
        var details: List<Pair<String, String>> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        var colors: List<Int> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        val spans = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = if (getItemViewType(position) == TYPE_COLOR) 1 else PALETTE_COLUMNS
        }

        /**
         * For example, 3 details and 4 colours give 1+3+1+4 = 9 rows. With no colours there is no
         * palette header, so the count is 4.
         */
        override fun getItemCount(): Int = 1 + details.size + if (colors.isEmpty()) 0 else 1 + colors.size

        override fun getItemViewType(position: Int): Int = when {
            // With 3 details, position 0 is the about header, 1 to 3 are details, 4 is the palette
            // header and 5 to 8 are colours.
            position == 0 || position == details.size + 1 -> TYPE_HEADER
            position <= details.size -> TYPE_DETAIL
            else -> TYPE_COLOR
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(
            when (viewType) {
                TYPE_HEADER -> ItemWallpaperDetailsHeaderBinding.inflate(layoutInflater, parent, false)
                TYPE_DETAIL -> ItemWallpaperDetailBinding.inflate(layoutInflater, parent, false)
                else -> ItemWallpaperPaletteColorBinding.inflate(layoutInflater, parent, false)
            }
        )

        override fun onBindViewHolder(holder: Holder, position: Int) {
            when (val row = holder.binding) {
                is ItemWallpaperDetailsHeaderBinding -> {
                    // Only the first header is the about section; the other one heads the palette.
                    val about = position == 0
                    row.sectionTitle.text = getString(if (about) R.string.viewer_about else R.string.viewer_palette)
                    row.sectionSubtitle.text = if (about) wallpaper?.name else null
                    row.sectionSubtitle.isVisible = about
                }
                is ItemWallpaperDetailBinding -> {
                    // Shifted by one because the about header sits at position 0.
                    row.detailTitle.text = details[position - 1].first
                    row.detailDescription.text = details[position - 1].second
                }
                is ItemWallpaperPaletteColorBinding -> {
                    // Skips the about header, the details and the palette header. For example,
                    // with 3 details, position 5 maps to colour 0.
                    val color = colors[position - details.size - 2]
                    // The mask drops alpha, so for example 0xFF336699 becomes "#336699".
                    val hex = String.format("#%06X", 0xFFFFFF and color)
                    row.paletteColorBtn.backgroundTintList = ColorStateList.valueOf(color)
                    row.paletteColorBtn.text = null
                    row.paletteColorBtn.contentDescription = hex
                    row.paletteColorBtn.setOnClickListener {
                        // Tapping a colour shows its hex code in a message dialog.
                        mdDialog { buildMessageDialog(this@ViewerActivity, hex, this) }.show()
                    }
                }
            }
        }
    }

    /**
     * Statics that the synthetic Java lambdas of this package call (ViewerActivitySupplier,
     * ViewerActivityListener, ViewerDialogFunction, ViewerWallpaperSupplier, ActivityResultConsumer,
     * FramesCallbackAdapter). Those that stand for Unit lambdas return Unit? so Java gets the
     * kotlin.Unit object the lambdas return.
     */
    companion object {
        const val MEDIA_IMAGE = "image"
        const val MEDIA_VIDEO = "video"
        /**
         * Matched against the end of the lowercased, query-free path in getMediaType.
         */
        private val VIDEO_EXTENSIONS = listOf(".mp4", ".mov", ".mkv", ".avi", ".webm")
        /**
         * Caps the similar grid; the same value is passed as maxItems.
         */
        private const val SIMILAR_MAX_ITEMS = 12
        /**
         * Span count of the details grid and so the number of colours per row.
         */
        private const val PALETTE_COLUMNS = 6
        private const val SHEET_CORNER_DP = 24
        private const val SHEET_HINT_PEEK_DP = 96
        private const val SHEET_HINT_DELAY_MS = 800L
        private const val SHEET_HINT_SHOWN_MS = 900L
        private const val KEY_SHEET_HINT_SEEN = "details_sheet_hint_seen"
        private const val TYPE_HEADER = 0
        private const val TYPE_DETAIL = 1
        private const val TYPE_COLOR = 2

        /**
         * IntentCompat picks the typed or the legacy parcelable lookup by API level. The result is
         * null when the extra is absent.
         */
        @JvmStatic
        fun provideWallpaper(act: ViewerActivity): Wallpaper? =
            IntentCompat.getParcelableExtra(act.intent, "wallpaper", Wallpaper::class.java)

        @JvmStatic
        fun provideToolbar(act: ViewerActivity): Toolbar = act.binding.toolbar

        @JvmStatic
        fun provideImageView(act: ViewerActivity): ImageView = act.binding.wallpaper

        @JvmStatic
        fun provideDetailsSheet(act: ViewerActivity): BottomSheetBehavior<View> =
            BottomSheetBehavior.from(act.findViewById<View>(R.id.details_sheet)!!)

        /** Keeps where the download worker saved the file, for the completed dialog's Open. */
        @JvmStatic
        fun provideDownloadListener(act: ViewerActivity): Observer<WorkInfo?> = Observer { info ->
            if (info?.state == WorkInfo.State.SUCCEEDED) act.downloadPath = info.outputData.getString("download_path")
        }

        @JvmStatic
        fun provideFavoritesViewModel(act: ViewerActivity): WallpapersDataViewModel = act.wallpapersViewModel

        /**
         * Entry order must match StaticWallpaperApplier's targets, since showSetAsOptions passes
         * the position through.
         */
        @JvmStatic
        fun provideSetAsOptions(act: ViewerActivity): List<String> =
            act.resources.getStringArray(R.array.viewer_set_as_options).toList()

        @JvmStatic
        fun provideWallpaperDetails(act: ViewerActivity, wallpaper: Wallpaper): List<Pair<String, String>> =
            listOf(
                R.string.viewer_detail_author to wallpaper.author,
                R.string.viewer_detail_dimensions to wallpaper.dimensions,
                R.string.viewer_detail_copyright to wallpaper.copyright,
                R.string.viewer_detail_collections to wallpaper.collections,
            ).mapNotNull { (label, value) -> value?.takeIf { it.isNotBlank() }?.let { act.getString(label) to it } }

        /** The live-wallpaper chooser returned: commit the staged video to the screens it now shows on. */
        @JvmStatic
        fun handleEvent(act: ViewerActivity, event: ActivityResult) {
            // Results that arrive without a pending check, or after one was handled, are ignored.
            if (!act.pendingLiveWallpaperApplyCheck) return
            act.pendingLiveWallpaperApplyCheck = false
            act.lifecycleScope.launch {
                // The toast and review mark follow only a committed apply; otherwise nothing is
                // shown.
                if (LiveWallpaperApplyCoordinator.finalizePendingApply(act).committed) {
                    Toast.makeText(act, act.getString(R.string.applying_applied), Toast.LENGTH_SHORT).show()
                    ReviewPromptState.markWallpaperApplied(act)
                }
            }
        }

        /** The favourite state of this wallpaper as the catalogue list now has it. */
        @JvmStatic
        fun onWallpaperListLoaded(act: ViewerActivity, wallpaper: Wallpaper, list: List<Wallpaper>?): Unit? {
            // Matched on both url and type. With no match or a null list the favourite state stays
            // as it was.
            list?.firstOrNull { it.url == wallpaper.url && it.type == wallpaper.type }?.let {
                act.isInFavorites = it.isInFavorites
                act.updateFavoriteItem()
            }
            return Unit
        }

        @JvmStatic
        fun buildMessageDialog(act: ViewerActivity, message: String, builder: MaterialAlertDialogBuilder): MaterialAlertDialogBuilder =
            builder.setMessage(message).setPositiveButton(android.R.string.ok, null)

        /** The full image arrived: it replaces the thumbnail and gives the palette. */
        @JvmStatic
        fun onDrawableLoaded(act: ViewerActivity, drawable: Drawable): Unit? {
            act.imageView?.setImageDrawable(drawable)
            // Fades from 0.6 to 1 over 250 ms, only when loadFullImage was asked to animate.
            if (act.fullResAnimated) act.imageView?.apply { alpha = 0.6f; animate().alpha(1f).setDuration(250L) }
            act.binding.loading.isVisible = false
            act.startPostponedEnterTransitionSafely()
            act.generatePalette(drawable)
            return Unit
        }

        @JvmStatic
        fun applyNavigationInsets(nav: FramesBottomNavigationView, view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            // Only the bottom padding changes. The insets are returned unconsumed, so other views
            // still receive them.
            nav.updatePadding(bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom)
            return insets
        }
    }

    // ── Depth clock: segmentation → style sheet → save → chooser → applied toast ──

    var pendingDepthBg: Bitmap? = null
    /**
     * Both bitmaps must be set before applyDepthClockWallpaperResult runs, or it returns without
     * showing the style sheet.
     */
    var pendingDepthFg: Bitmap? = null

    /**
     * Registered at construction, as result launchers must be. The pending cache is finalized on
     * every result, whatever code the chooser returned.
     */
    private val depthClockPickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            lifecycleScope.launch {
                val result = DepthClockApplyCoordinator.finalizePendingApply(this@ViewerActivity)
                // While the system is still applying, no toast is shown.
                if (result.outcome != DepthClockApplyCoordinator.Outcome.AWAITING_SYSTEM) {
                    Toast.makeText(this@ViewerActivity, DepthClockApplyCoordinator.appliedMessageRes(result), Toast.LENGTH_SHORT).show()
                }
                if (result.committed) ReviewPromptState.markWallpaperApplied(this@ViewerActivity)
            }
        }

    /** A depth wallpaper is applied as the depth clock: its photo at screen size goes to segmentation. */
    private fun applyDepthClock(wallpaper: Wallpaper) {
        binding.loading.isVisible = true
        // The same fixed file as the static apply, so the two flows overwrite each other's
        // download.
        val file = File(cacheDir, "wallpaper_to_set")
        lifecycleScope.launch(Dispatchers.IO) {
            downloadFileForSet(wallpaper.url, ::applyWallpaperFailure, file) {
                // Decoding runs on the default pool. Only the failure path switches back to the
                // main thread for its toast.
                lifecycleScope.launch(Dispatchers.Default) {
                    val bg = decodeSafeViewerBitmap(file)
                    if (bg != null) applyDepthClockWallpaper(bg) else withContext(Dispatchers.Main) { applyWallpaperFailure() }
                }
            }
        }
    }

    /** The subject is cut out: the style sheet previews the clock and hands its config to the save. */
    fun applyDepthClockWallpaperResult(y: Float, hash: String, winColor: Int) {
        // The loading indicator is hidden first, so it is cleared even when a bitmap is missing
        // and the method returns early.
        applyWallpaperDone()
        val bg = pendingDepthBg ?: return
        val fg = pendingDepthFg ?: return
        // Preview bitmaps are handed to the sheet class before the instance is created.
        DepthClockStyleSheet.setPreviewBitmaps(bg, fg)
        val sheet = DepthClockStyleSheet.newInstance(y, hash, winColor)
        sheet.listener = object : DepthClockStyleSheet.OnStyleAppliedListener {
            override fun onDepthClockStyleApplied(config: DepthClockConfig) {
                // The chosen style is saved off the main thread with the same foreground and
                // background bitmaps.
                lifecycleScope.launch(Dispatchers.IO) { saveDepthClock(bg, fg, config) }
            }
        }
        sheet.show(supportFragmentManager, DepthClockStyleSheet.TAG)
    }

    fun applyDepthClockWallpaperError(isModelNotReady: Boolean, errCode: Int?) {
        applyWallpaperDone()
        val message = when {
            // Model-not-ready takes precedence over any error code, and an error code of 12 gets
            // its own message. Every other case falls to the generic failure.
            isModelNotReady -> R.string.depth_clock_model_downloading
            errCode == 12 -> R.string.ml_feature_not_supported
            else -> R.string.depth_clock_failed
        }
        // The model-downloading message uses a long toast, and the others a short one.
        Toast.makeText(this, getString(message), if (isModelNotReady) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    /** The system chooser, set to DepthClockWallpaperService; the pending cache is committed on return. */
    fun launchDepthClockPicker() {
        // The session begins before any launch attempt, even when no chooser turns out to exist.
        DepthClockCache.beginApplySession(this)
        val chooser = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
            ComponentName(this, DepthClockWallpaperService::class.java),
        )
        try {
            depthClockPickerLauncher.launch(chooser)
        } catch (_: ActivityNotFoundException) {
            try {
                // The generic chooser is tried when no activity handles the preselected intent.
                // With neither available, only an error toast is shown.
                depthClockPickerLauncher.launch(Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER))
            } catch (_: ActivityNotFoundException) {
                showErrorContentToast()
            }
        }
    }
}
