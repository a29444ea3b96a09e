/*
 * Builds the personal "Me" screen: a greeting header with a daily visit streak, studio tool cards,
 * a flip-card entry and a wallpaper grid ranked by the categories and mood saved during
 * onboarding. Wallpapers arrive through updateWallpapers. Each onResume advances the streak, syncs
 * it to Firestore, rebinds the headers and schedules a personalized refresh. That refresh either
 * reuses a per-day result stored in preferences or scores the list on a background coroutine. Grid
 * taps pass through premium, purchase, lock and ad checks before the viewer opens, and some studio
 * tools are unlocked by rewarded ads for fifteen minutes.
 */
package dev.ralvirex.frames.ui.fragments

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseAuth
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.data.realtime.FirestoreManager
import dev.ralvirex.frames.extensions.context.dimenPixelSize
import dev.ralvirex.frames.extensions.context.integer
import dev.ralvirex.frames.extensions.frames.onClick
import dev.ralvirex.frames.extensions.frames.wallpapersAdapter
import dev.ralvirex.frames.extensions.resources.asBitmap
import dev.ralvirex.frames.extensions.resources.hasContent
import dev.ralvirex.frames.extensions.utils.toFirestoreId
import dev.ralvirex.frames.extensions.views.containerTransformOptions
import dev.ralvirex.frames.ui.AdManager
import dev.ralvirex.frames.ui.Analytics
import dev.ralvirex.frames.ui.PreviewAdCadence
import dev.ralvirex.frames.ui.activities.BrandKitActivity
import dev.ralvirex.frames.ui.activities.DepthMotionConfigActivity
import dev.ralvirex.frames.ui.activities.DepthWallpaperPickerActivity
import dev.ralvirex.frames.ui.activities.FlipCardPickerActivity
import dev.ralvirex.frames.ui.activities.FramesActivity
import dev.ralvirex.frames.ui.activities.MeOnboardingActivity
import dev.ralvirex.frames.ui.activities.TextBrushActivity
import dev.ralvirex.frames.ui.activities.ViewerActivity
import dev.ralvirex.frames.ui.activities.WallpaperEditorActivity
import dev.ralvirex.frames.ui.activities.base.BaseBillingActivity
import dev.ralvirex.frames.ui.activities.base.BaseFavoritesConnectedActivity
import dev.ralvirex.frames.ui.activities.base.BaseLicenseCheckerActivity
import dev.ralvirex.frames.ui.adapters.MeFlipCardsAdapter
import dev.ralvirex.frames.ui.adapters.MeHeaderAdapter
import dev.ralvirex.frames.ui.adapters.MePersonalizedHeaderAdapter
import dev.ralvirex.frames.ui.adapters.MeStudioAdapter
import dev.ralvirex.frames.ui.adapters.WallpapersAdapter
import dev.ralvirex.frames.ui.appwidget.SubjectWidgetPinner
import dev.ralvirex.frames.ui.diy.DiyTemplatePickerActivity
import dev.ralvirex.frames.ui.viewholders.WallpaperViewHolder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Layouts with both rv_me_left and rv_me_right split the header and tool adapters from the grid;
 * any other layout chains all five adapters in one grid. The fields below hold the state that the
 * launchers, the refresh coroutine and the click handlers share.
 */
class MeFragment : Fragment(R.layout.fragment_me) {

    /**
     * Created on first use with requireContext(), so it must not be touched before the fragment is
     * attached; the streak, unlock, discovery and onboarding state below is read and written
     * through it.
     */
    private val prefs: Preferences by lazy { Preferences(requireContext()) }

    /**
     * Internal, so other code in the module can reach it; in this class it only syncs streak
     * progress to the cloud, from onResume and after a streak reward is used.
     */
    internal val firestoreManager: FirestoreManager by lazy { FirestoreManager(requireContext()) }

    /**
     * The first callback opens onboarding through onboardingLauncher, so its result comes back to
     * onOnboardingResult; the second opens the donations dialog when the host is a
     * BaseBillingActivity and does nothing otherwise.
     */
    private val headerAdapter by lazy {
        MeHeaderAdapter(
            { onboardingLauncher.launch(Intent(requireContext(), MeOnboardingActivity::class.java)) },
            { (activity as? BaseBillingActivity)?.showDonationsDialog() }
        )
    }
    /**
     * Wires each studio card to its handler below; the text brush and brand kit callbacks receive
     * the tapped card view for the container transition, and the last three lambdas report whether
     * the depth, cutouts and DIY discovery counters are still below 3.
     */
    private val studioAdapter by lazy {
        MeStudioAdapter(
            { onImageEditorClick() },
            { onBgRemovalClick() },
            { onDepthCardClick() },
            { onAutoChangerClick() },
            { onMotionCardClick() },
            { card -> onTextBrushClick(card) },
            { onDiyClick() },
            { card -> onBrandKitClick(card) },
            { onSubjectWidgetClick() },
            { isDepthDiscoveryActive() },
            { isCutoutsDiscoveryActive() },
            { isDiyDiscoveryActive() }
        )
    }
    /**
     * The single callback opens the flip-card picker with the current still wallpapers.
     */
    private val flipCardsAdapter by lazy {
        MeFlipCardsAdapter { onMotionWallpapersTapped() }
    }
    /**
     * Both grid adapters are lazy, so the personalized header and grid exist only once a pane
     * setup or a binding call first touches them.
     */
    private val personalizedHeaderAdapter by lazy { createPersonalizedHeaderAdapter() }
    private val personalizedAdapter by lazy { createPersonalizedAdapter() }

    /**
     * The single scoring coroutine in flight; it is cancelled on pause and before each new launch,
     * and because withContext checks for cancellation on return, a cancelled run never applies its
     * result.
     */
    private var filterJob: Job? = null
    /**
     * True while the grid shows loading placeholders; bindMeContent passes it to the header as
     * preparingUi, and it is cleared when a cached or computed result is applied.
     */
    private var preparingPersonalized = false
    /**
     * The filtered, capped list from updateWallpapers; until that is called it stays empty, and
     * the grid, depth picker and studio sample lists all come out empty.
     */
    private var allWallpapers: List<Wallpaper> = emptyList()

    private fun createPersonalizedHeaderAdapter(): MePersonalizedHeaderAdapter {
        return MePersonalizedHeaderAdapter {
            onboardingLauncher.launch(Intent(requireContext(), MeOnboardingActivity::class.java))
        }
    }

    // Cache: wallpaper URL → extracted dominant color. Populated by the adapter's
    // onColorExtracted callback so the filter coroutine can do scoring + color checks
    // entirely off the main thread.
    private val colorCache = ConcurrentHashMap<String, Int>()

    /**
     * Registered in onCreate because the Activity Result API requires registration before the
     * fragment is started, so these cannot be created inside click handlers.
     */
    private lateinit var onboardingLauncher: ActivityResultLauncher<Intent>
    private lateinit var flipCardLauncher: ActivityResultLauncher<Intent>
    private lateinit var galleryLauncher: ActivityResultLauncher<String>
    /**
     * Carries the chosen studio tool across the gallery round trip: the two gallery click handlers
     * set it, onGalleryImagePicked reads it and then resets it after starting the editor.
     */
    private var openBgRemovalOnGalleryPick: Boolean = false

    /**
     * The personalized grid adapter; its clicks hand the wallpaper and its holder to
     * onWallpaperClicked, so the viewer can animate from the tapped card.
     */
    private fun createPersonalizedAdapter(): WallpapersAdapter {
        return wallpapersAdapter(false, false) {
            onClick { wallpaper, holder -> onWallpaperClicked(wallpaper, holder) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Onboarding and flip-card results use the same start-for-result contract and are told
        // apart only by which launcher fired; the gallery uses GetContent, whose callback receives
        // null when nothing was picked.
        onboardingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onOnboardingResult(result)
        }
        flipCardLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onCreate_flipCardResult(result)
        }
        galleryLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            onGalleryImagePicked(uri)
        }
    }

    /**
     * Stops any scoring while the fragment is not resumed; onResume schedules a fresh refresh, so
     * no result is lost.
     */
    override fun onPause() {
        super.onPause()
        filterJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Asks AdManager to load a rewarded ad under this placement name, only for non-premium
        // users.
        if (!prefs.isPremium) AdManager.loadRewarded(requireContext(), "me_rewarded_tools")

        // The streak is updated before binding so the header shows the new count; the milestone
        // flag is held until the end so the dialog opens after the content is bound.
        val streakMilestoneReached = updateStreak()

        // Runs on the view lifecycle scope, so the sync stops with the view; the preference writes
        // from updateStreak have already happened by the time it starts.
        viewLifecycleOwner.lifecycleScope.launch {
            firestoreManager.syncCurrentStreakProgressToCloud()
        }

        bindMeContent()
        // Called with the defaults, so a stored result for today's mood and categories is applied
        // directly and no placeholders are shown.
        schedulePersonalizedRefresh()

        if (streakMilestoneReached) {
            showStreakMilestoneDialog()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val leftPane = view.findViewById<RecyclerView?>(R.id.rv_me_left)
        val rightPane = view.findViewById<RecyclerView?>(R.id.rv_me_right)
        // Both split-pane lists must be present; a layout with only one of them falls through to
        // the single list lookup.
        if (leftPane != null && rightPane != null) {
            setupLeftPane(leftPane)
            setupRightPane(rightPane)
        } else {
            // If no list exists at all, the method returns before hooking the color callback or
            // binding, leaving the screen empty.
            view.findViewById<RecyclerView?>(R.id.rv_me)?.let { setupSinglePane(it) } ?: return
        }
        // Each color the grid adapter extracts lands in colorCache, where the next refresh's
        // colorSnapshot picks it up for the mood filter.
        personalizedAdapter.onColorExtracted = { wallpaper, color -> colorCache[wallpaper.url] = color }
        bindMeContent()
    }

    /**
     * Replaces the list wholesale, keeping input order and at most the first 300 matches; it does
     * not refresh the grid, so the new list is used from the next schedulePersonalizedRefresh.
     */
    fun updateWallpapers(wallpapers: List<Wallpaper>) {
        // Only latest and stock wallpapers feed the Me screen
        allWallpapers = wallpapers
            .filter { it.type == "latest" || it.type == "stock" }
            .take(MAX_WALLPAPERS)
    }

    // ── Content binding ───────────────────────────────────────────────────────

    private fun bindMeContent() {
        // Uses the device's local hour: 0–11 greets morning, 12–16 afternoon and 17–23 evening, so
        // 16:59 gives afternoon and 17:00 evening.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val greet = when {
            hour < 12 -> getString(R.string.greeting_good_morning)
            hour < 17 -> getString(R.string.greeting_good_afternoon)
            else -> getString(R.string.greeting_good_evening)
        }
        val name = resolveDisplayNickname()
        headerAdapter.update(greet, name, prefs.isPremium, prefs.meStreakCount, prefs.meOnboardingComplete, prefs.streakRewardsAvailable)
        // Pushes the saved categories, onboarding flag, mood and current preparing flag to the
        // grid header; the fifth argument is the inverse of the onboarding flag.
        personalizedHeaderAdapter.update(
            prefs.meSelectedCategories.toList(),
            prefs.meOnboardingComplete,
            false,
            "",
            !prefs.meOnboardingComplete,
            mood = prefs.meMood,
            preparingUi = preparingPersonalized
        )
    }

    /**
     * The first non-empty choice wins: the saved nickname, the first word of the signed-in
     * account's display name, then the part of its email before "@". A derived value is saved to
     * meNickname, so later calls return it at once. For example, display name "first last" gives
     * "first"; no display name and email "user@host" gives "user".
     */
    private fun resolveDisplayNickname(): String {
        val local = prefs.meNickname.trim()
        if (local.isNotEmpty()) return local
        val user = FirebaseAuth.getInstance().currentUser ?: return ""
        val google = user.displayName?.trim().orEmpty()
        if (google.isNotEmpty()) {
            val first = google.substringBefore(" ").trim()
            if (first.isNotEmpty()) {
                prefs.meNickname = first
                return first
            }
        }
        val email = user.email?.substringBefore("@")?.trim().orEmpty()
        if (email.isNotEmpty()) {
            prefs.meNickname = email
            return email
        }
        // Reached only with a signed-in account that has neither a usable display name nor an
        // email local part.
        return ""
    }

    /**
     * Counts consecutive calendar days with a visit and returns true when the count crosses a
     * multiple of 7. A same-day visit changes only the stored uptime, a visit the day after
     * lastVisit adds one, and a longer gap or a first visit sets the count to 1.
     */
    private fun updateStreak(): Boolean {
        val format: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = format.format(Date())
        val lastVisit = prefs.meStreakLastVisit
        val nowElapsed = SystemClock.elapsedRealtime()
        val lastElapsed = prefs.meStreakLastVisitElapsed
        // elapsedRealtime restarts from zero at boot, so a current value below the stored one
        // means the device rebooted and the uptime check below is skipped.
        val rebooted = lastElapsed > 0L && nowElapsed < lastElapsed
        // The date changed although less than an hour of uptime passed since the last visit: don't count it
        if (lastElapsed > 0L && !rebooted && today != lastVisit && nowElapsed - lastElapsed < 3_600_000L) {
            // Returns before writing any preference, including the stored uptime, so the next call
            // still measures from the earlier visit. For example, a visit at 23:50 followed by one
            // at 00:20 is ignored; a visit after 00:50, once an hour of uptime has passed, counts.
            return false
        }
        // Kept to compare milestone buckets before and after the update.
        val previousCount = prefs.meStreakCount
        if (lastVisit.isEmpty()) {
            prefs.meStreakCount = 1
            prefs.meStreakLastVisit = today
        } else if (lastVisit != today) {
            val yesterday = Calendar.getInstance()
            yesterday.add(Calendar.DAY_OF_YEAR, -1)
            val yesterdayKey = format.format(yesterday.time)
            // Day keys are compared as formatted strings: if lastVisit equals yesterday's key, a
            // count of 6 becomes 7; if lastVisit is two days back, the count becomes 1.
            prefs.meStreakCount = if (lastVisit == yesterdayKey) prefs.meStreakCount + 1 else 1
            prefs.meStreakLastVisit = today
        }
        // Written on every path past the guard, same-day visits included, so the one-hour check
        // always measures from the latest counted call.
        prefs.meStreakLastVisitElapsed = nowElapsed
        // Integer division groups counts into 7-day buckets: going from 6 to 7 moves from bucket 0
        // to 1 and reports a milestone, while a reset from 13 to 1 moves down and reports none.
        // The running total grows by the bucket difference.
        val milestones = prefs.meStreakCount / 7
        val previousMilestones = previousCount / 7
        val reached = milestones > previousMilestones
        if (reached) {
            prefs.streakMilestonesReached += milestones - previousMilestones
        }
        return reached
    }

    /**
     * Checks in order: premium or an already-paid URL opens directly; a locked wallpaper offers a
     * streak reward if one is available, otherwise the donations dialog; a watch-ad wallpaper
     * requires a rewarded ad; anything else goes through the free preview ad cadence.
     */
    private fun onWallpaperClicked(wallpaper: Wallpaper, holder: WallpaperViewHolder) {
        if (prefs.isPremium || prefs.isAlreadyPaidFor(wallpaper.url)) {
            openWallpaperViewer(wallpaper, holder)
            return
        }
        if (wallpaper.lock == true) {
            if (prefs.streakRewardsAvailable > 0) {
                showStreakRewardDialog(wallpaper, holder)
                return
            }
            (activity as? BaseBillingActivity)?.showDonationsDialog()
            return
        }
        // With a billing activity the rewarded ad starts only from the unlock dialog, tinted with
        // the holder's last colors; without one it starts at once. In both cases the first
        // callback opens the viewer, the second passes the wallpaper to updateWatchAd, and the
        // last two show the unavailable and canceled toasts.
        if (wallpaper.watch_ad == true) {
            val billing = activity as? BaseBillingActivity
            if (billing != null) {
                billing.showAdUnlockDialog(holder.lastBgColor, holder.lastTextColor) {
                    AdManager.showRewarded(
                        requireActivity(),
                        { openWallpaperViewer(wallpaper, holder) },
                        { (activity as? BaseFavoritesConnectedActivity)?.updateWatchAd(wallpaper) },
                        { showRewardedAdUnavailableToast() },
                        { showAdCanceledToast(R.string.ad_canceled_unlock) }
                    )
                }
                return
            }
            AdManager.showRewarded(
                requireActivity(),
                { openWallpaperViewer(wallpaper, holder) },
                { (activity as? BaseFavoritesConnectedActivity)?.updateWatchAd(wallpaper) },
                { showRewardedAdUnavailableToast() },
                { showAdCanceledToast(R.string.ad_canceled_unlock) }
            )
            return
        }
        openWallpaperViewerWithFreeCadence(wallpaper, holder)
    }

    /**
     * PreviewAdCadence decides whether this free preview is preceded by an interstitial;
     * onAdResult reports back whether an ad was shown, and the trailing lambda opens the viewer
     * after the ad step.
     */
    private fun openWallpaperViewerWithFreeCadence(wallpaper: Wallpaper, holder: WallpaperViewHolder) {
        if (prefs.isPremium) {
            openWallpaperViewer(wallpaper, holder)
            return
        }
        if (PreviewAdCadence.shouldShowAd(requireContext())) {
            AdManager.showInterstitial(
                requireActivity(),
                onAdResult = { shown -> PreviewAdCadence.onAdResult(requireContext(), shown) }
            ) { openWallpaperViewer(wallpaper, holder) }
            return
        }
        openWallpaperViewer(wallpaper, holder)
    }

    /**
     * Does nothing once detached. The transition name comes from the URL's hashCode, so a
     * wallpaper gets the same name on each tap; the name is set on the card and sent as
     * EXTRA_TRANSITION_NAME, so the viewer can match the shared element.
     */
    private fun openWallpaperViewer(wallpaper: Wallpaper, holder: WallpaperViewHolder) {
        val ctx = context ?: return
        val id = wallpaper.url.hashCode()
        val transitionName = "wallpaper_transition_container_$id"

        val intent = Intent(ctx, ViewerActivity::class.java).apply {
            putExtra("can_toggle_visibility", true)
            putExtra("wallpaper", wallpaper)
            putExtra("wallpaper_in_favs", wallpaper.isInFavorites)
            // absoluteAdapterPosition counts across the whole concat adapter, so in the
            // single-pane layout it includes the header rows.
            putExtra("curr_wall_pos", holder.absoluteAdapterPosition)
            putExtra("EXTRA_TRANSITION_NAME", transitionName)
            // Falls back to false when the host is not a BaseLicenseCheckerActivity; the color
            // extra is added only when a FramesActivity host reports a non-zero adaptive color.
            putExtra("license_check_enabled", (activity as? BaseLicenseCheckerActivity)?.licenseCheckEnabled ?: false)
            val adaptiveColor = (activity as? FramesActivity)?.lastAdaptiveColor ?: 0
            if (adaptiveColor != 0) putExtra("color_extra", adaptiveColor)
        }

        // The scene transition is used only when animations are enabled and both the card and the
        // activity exist; otherwise options stays null and the viewer starts without an animation
        // bundle.
        var options: ActivityOptionsCompat? = null
        if (prefs.animationsEnabled) {
            val card = holder.card
            val act = activity
            if (card != null && act != null) {
                ViewCompat.setTransitionName(card, transitionName)
                options = ActivityOptionsCompat.makeSceneTransitionAnimation(act, card, transitionName)
            }
        }

        // Best effort: store a small thumbnail of the tapped image for the viewer
        try {
            // Written synchronously before startActivity, as a JPEG at quality 30 in the app's
            // private files; any exception is swallowed, so the viewer still opens.
            val src = holder.image?.drawable?.asBitmap()
            val act = activity
            if (src != null && act != null) {
                act.openFileOutput("thumb.jpg", Context.MODE_PRIVATE)?.use { out ->
                    src.compress(Bitmap.CompressFormat.JPEG, 30, out)
                }
            }
        } catch (e: Exception) {
        }

        startActivity(intent, options?.toBundle())
    }

    /**
     * keepVisibleDuringRefresh skips the stored daily result and forces a fresh score;
     * showLoadingPlaceholders clears the grid and shows the header's preparing state until the
     * coroutine finishes. With both false, a matching stored result is applied synchronously and
     * nothing is launched.
     */
    private fun schedulePersonalizedRefresh(
        keepVisibleDuringRefresh: Boolean = false,
        showLoadingPlaceholders: Boolean = false
    ) {
        val onboarding = prefs.meOnboardingComplete
        val categories = prefs.meSelectedCategories
        // Lowercased once, so moodToKeywords, the color filter and the config key all see the same
        // spelling.
        val mood = prefs.meMood.lowercase()
        if (!onboarding || categories.isEmpty()) {
            // Not onboarded or nothing selected → hide grid entirely, show only the no-matches message
            preparingPersonalized = false
            personalizedHeaderAdapter.update(
                categories.toList(),
                onboarding,
                true,
                getString(R.string.me_no_personalized),
                !onboarding,
                mood = mood,
                preparingUi = false
            )
            personalizedAdapter.wallpapers = emptyList()
            return
        }

        // Categories are lowercased here and collections are lowercased during scoring, so
        // matching ignores case on both sides.
        val catKey = categories.map { it.lowercase() }.toSet()
        val selectedLower = catKey
        // Copied on the main thread, so the background scoring reads a list that later
        // updateWallpapers calls cannot replace underneath it.
        val snapshot = allWallpapers.toList()
        // The same day string is the cache date and, hashed, the rotation seed, so the ranking
        // reshuffles once per calendar day.
        val todayKey = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val configKey = buildPersonalizedConfigKey(catKey, mood)

        if (!keepVisibleDuringRefresh) {
            val cachedUrls = loadPersonalizedCache(todayKey, configKey)
            if (cachedUrls.isNotEmpty()) {
                // Cached URLs are looked up in the current snapshot; if none are present, for
                // example while allWallpapers is still empty, the cache is ignored and a fresh
                // score runs.
                val cached = materializeCachedResult(snapshot, cachedUrls)
                if (cached.isNotEmpty()) {
                    preparingPersonalized = false
                    personalizedHeaderAdapter.update(
                        categories.toList(),
                        onboarding,
                        false,
                        "",
                        false,
                        mood = mood,
                        preparingUi = false
                    )
                    // Comparing URLs avoids resetting the adapter with an identical list on every
                    // resume.
                    val cur = personalizedAdapter.wallpapers
                    val urlsEqual = cur.map { it.url } == cached.map { it.url }
                    if (!urlsEqual) personalizedAdapter.wallpapers = cached
                    return
                }
            }
        }

        // Copied before launch so the scoring thread reads a fixed map; wallpapers without an
        // entry pass the mood color filter.
        val colorSnapshot = colorCache.toMap()
        filterJob?.cancel()
        preparingPersonalized = showLoadingPlaceholders
        if (showLoadingPlaceholders) {
            personalizedHeaderAdapter.update(
                categories.toList(),
                onboarding,
                false,
                "",
                false,
                mood = mood,
                preparingUi = true
            )
            personalizedAdapter.wallpapers = emptyList()
        }
        // The hashCode of the day string, widened to Long, feeds the XOR rotation in
        // computePersonalizedResult.
        val todaySeed = todayKey.hashCode().toLong()
        // Scoring runs on Dispatchers.Default and the rest returns to the main thread; the isAdded
        // and view check stops adapter updates after the view is gone.
        filterJob = viewLifecycleOwner.lifecycleScope.launch {
            val filtered = withContext(Dispatchers.Default) {
                computePersonalizedResult(snapshot, mood, todaySeed, selectedLower, colorSnapshot)
            }
            if (!isAdded || view == null) return@launch
            preparingPersonalized = false
            // An empty result is stored as an empty string, which loadPersonalizedCache treats as
            // a miss, so a combination with no matches is scored again on the next resume.
            savePersonalizedCache(todayKey, configKey, filtered.map { it.url })
            // Re-read after the await, since onboarding or categories may have changed while
            // scoring ran.
            val cats = prefs.meSelectedCategories.toList()
            val onboard = prefs.meOnboardingComplete
            if (filtered.isEmpty()) {
                // No wallpapers match this mood/category combination.
                personalizedHeaderAdapter.update(
                    cats,
                    onboard,
                    true,
                    getString(R.string.me_no_personalized),
                    false,
                    mood = mood,
                    preparingUi = false
                )
                personalizedAdapter.wallpapers = emptyList()
            } else {
                personalizedHeaderAdapter.update(
                    cats,
                    onboard,
                    false,
                    "",
                    false,
                    mood = mood,
                    preparingUi = false
                )
                personalizedAdapter.wallpapers = filtered
            }
        }
    }

    /**
     * Sorting makes the key independent of set order: mood "calm" with {"nature", "anime"} gives
     * "calm::anime|nature".
     */
    private fun buildPersonalizedConfigKey(
        categoryKey: Set<String>,
        mood: String
    ): String {
        val normalizedCategories = categoryKey
            .toList()
            .sorted()
            .joinToString(PERSONALIZED_CACHE_CAT_SEPARATOR)
        return "$mood$PERSONALIZED_CACHE_PART_SEPARATOR$normalizedCategories"
    }

    /**
     * A hit needs both the stored date and the config key to equal today's; a new day or any mood
     * or category change is a miss. Empty pieces from the split are dropped.
     */
    private fun loadPersonalizedCache(todaySeed: String, configKey: String): List<String> {
        val cachedDate = prefs.prefs.getString(PERSONALIZED_CACHE_DATE_KEY, "") ?: ""
        val cachedConfig = prefs.prefs.getString(PERSONALIZED_CACHE_CONFIG_KEY, "") ?: ""
        if (cachedDate != todaySeed || cachedConfig != configKey) return emptyList()
        val raw = prefs.prefs.getString(PERSONALIZED_CACHE_URLS_KEY, "") ?: ""
        if (raw.isEmpty()) return emptyList()
        return raw.split(PERSONALIZED_CACHE_URL_SEPARATOR)
            .filter { it.isNotEmpty() }
    }

    /**
     * Overwrites a single cache slot, so only one date and config result is kept at a time.
     */
    private fun savePersonalizedCache(todaySeed: String, configKey: String, urls: List<String>) {
        prefs.prefs.edit()
            .putString(PERSONALIZED_CACHE_DATE_KEY, todaySeed)
            .putString(PERSONALIZED_CACHE_CONFIG_KEY, configKey)
            .putString(PERSONALIZED_CACHE_URLS_KEY, urls.joinToString(PERSONALIZED_CACHE_URL_SEPARATOR))
            .apply()
    }

    /**
     * Keeps the cached order, drops URLs no longer in the snapshot and caps the list at 60.
     */
    private fun materializeCachedResult(
        snapshot: List<Wallpaper>,
        cachedUrls: List<String>
    ): List<Wallpaper> {
        val byUrl = snapshot.associateBy { it.url }
        return cachedUrls.mapNotNull { byUrl[it] }.take(MAX_PERSONALIZED)
    }

    /**
     * Runs off the main thread and reads only its arguments plus moodToKeywords and
     * colorMatchesMood, which use nothing but their own inputs.
     */
    private fun computePersonalizedResult(
        snapshot: List<Wallpaper>,
        mood: String,
        todaySeed: Long,
        selectedLower: Set<String>,
        colorSnapshot: Map<String, Int>
    ): List<Wallpaper> {
        val moodKeywords = moodToKeywords(mood)
        // Collections is a comma-separated string, and a wallpaper needs at least one collection
        // in the selected set. For the dark, calm and bold moods, a cached dominant color must
        // also pass colorMatchesMood; other moods skip the color check.
        val candidates = snapshot
            .map { w ->
                val colList = (w.collections ?: "")
                    .split(",")
                    .map { it.trim().lowercase() }
                    .filter { it.isNotEmpty() }
                Triple(w, colList, colList.any { it in selectedLower })
            }
            .filter { (_, _, matches) -> matches }
            .filter { (w, _, _) ->
                when (mood) {
                    "dark"   -> { val c = colorSnapshot[w.url]; c == null || colorMatchesMood(c, "dark") }
                    "calm"   -> { val c = colorSnapshot[w.url]; c == null || colorMatchesMood(c, "calm") }
                    "bold"   -> { val c = colorSnapshot[w.url]; c == null || colorMatchesMood(c, "bold") }
                    else     -> true
                }
            }
            .map { (w, wColList, _) ->
                val oldScore = wColList.count { it in selectedLower }
                // Counts collections that also appear in the mood's keyword list.
                val moodBonus = wColList.count { it in moodKeywords }
                // XOR of the URL hash, day seed and mood hash gives a tiebreak that is fixed
                // within a day but changes with the day or the mood.
                val rotationSeed = (w.url.hashCode().toLong() xor todaySeed xor mood.hashCode().toLong())
                // ushr 1 clears the sign bit, so the remainder is 0..9999. For example, 2 matching
                // categories, 1 mood keyword and a remainder of 4321 score 20000 + 100 + 4321 =
                // 24421. The remainder can outweigh mood bonus differences, so keywords nudge the
                // order rather than decide it.
                val rotatedScore = oldScore * 10_000.0 + moodBonus * 100.0 + (((rotationSeed ushr 1) % 10_000).toDouble())
                w to rotatedScore
            }
            .sortedByDescending { (_, s) -> s }
            .take(MAX_PERSONALIZED)
            .map { it.first }
        // Four or more filtered results are returned as they are; fewer triggers the category-only
        // fallback.
        if (candidates.size >= 4 || selectedLower.isEmpty()) return candidates

        // Fallback when too few candidates match: category matches without the color check.
        val fallback = snapshot
            .map { w ->
                val colList = (w.collections ?: "")
                    .split(",")
                    .map { it.trim().lowercase() }
                    .filter { it.isNotEmpty() }
                // The fallback ranks by category matches alone, with no color check and no
                // rotation, so wallpapers held back by the color filter can return here.
                val score = colList.count { it in selectedLower }
                w to score
            }
            .filter { (_, score) -> score >= 1 }
            .sortedByDescending { it.second }
            .take(MAX_PERSONALIZED)
            .map { it.first }
        // Filtered candidates stay first, fallback entries follow, and duplicates are removed by
        // URL before the 60 cap.
        val merged = (candidates + fallback).distinctBy { it.url }
        return merged.take(MAX_PERSONALIZED)
    }

    /**
     * Maps lowercase mood names to lowercase collection names, matching how collections are
     * normalized during scoring; unknown moods get an empty list and so no bonus.
     */
    internal fun moodToKeywords(mood: String): List<String> {
        return when (mood) {
            "dreamy" -> listOf("anime", "aesthetic", "minimal", "animals", "nature")
            "energised" -> listOf("cars & bikes", "cars", "bikes", "landscape", "other", "superheroes", "abstract")
            "bold" -> listOf("abstract", "landscape", "other", "quotes", "animals", "anime")
            "calm" -> listOf("aesthetic", "minimal", "anime", "nature", "quotes")
            "dark" -> listOf("abstract", "nature", "cars & bikes", "cars", "bikes", "superheroes")
            "minimal" -> listOf("minimal", "aesthetic", "quotes")
            else -> emptyList()
        }
    }

    // ── Panes ─────────────────────────────────────────────────────────────────

    private fun setupLeftPane(rv: RecyclerView) {
        // Stacks the greeting header, studio cards and flip-card entry in one vertical list.
        rv.layoutManager = LinearLayoutManager(context)
        rv.setHasFixedSize(false)
        rv.adapter = ConcatAdapter(headerAdapter, studioAdapter, flipCardsAdapter)
    }

    private fun setupRightPane(rv: RecyclerView) {
        // The column count comes from a resource, defaulting to 2.
        val colCount = context?.integer(R.integer.me_personalized_columns_count, 2) ?: 2
        val headerRows = 1
        val manager = GridLayoutManager(context, colCount)
        // The first headerRows positions span the full width and every other position takes one
        // column; the span index cache is turned off.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = if (position < headerRows) colCount else 1
        }.apply { isSpanIndexCacheEnabled = false }
        rv.layoutManager = manager
        // Falls back to 8dp converted to pixels with the system display density.
        val spacing = context?.dimenPixelSize(
            R.dimen.grids_spacing,
            (8 * Resources.getSystem().displayMetrics.density).toInt()
        ) ?: (8 * Resources.getSystem().displayMetrics.density).toInt()
        rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                // NO_POSITION (-1) is below headerRows too, so views without an adapter position
                // get no offsets.
                if (position < headerRows) return
                val column = (position - headerRows) % colCount
                // Splits the spacing so every column loses the same width: with 2 columns and 8px,
                // column 0 gets left 8 and right 4, column 1 left 4 and right 8, so each loses
                // 12px.
                outRect.left = spacing - column * spacing / colCount
                outRect.right = (column + 1) * spacing / colCount
                outRect.bottom = spacing
            }
        })
        rv.setHasFixedSize(false)
        rv.adapter = ConcatAdapter(personalizedHeaderAdapter, personalizedAdapter)
    }

    private fun setupSinglePane(rv: RecyclerView) {
        val colCount = context?.integer(R.integer.wallpapers_columns_count, 2) ?: 2
        // Positions 0..3 span full width and column math starts at position 4, so the four
        // adapters ahead of the grid must together supply exactly four items for the columns to
        // line up.
        val headerRows = 4
        val manager = GridLayoutManager(context, colCount)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = if (position < headerRows) colCount else 1
        }.apply { isSpanIndexCacheEnabled = false }
        rv.layoutManager = manager
        val spacing = context?.dimenPixelSize(
            R.dimen.grids_spacing,
            (8 * Resources.getSystem().displayMetrics.density).toInt()
        ) ?: (8 * Resources.getSystem().displayMetrics.density).toInt()
        rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                if (position < headerRows) return
                val column = (position - headerRows) % colCount
                outRect.left = spacing - column * spacing / colCount
                outRect.right = (column + 1) * spacing / colCount
                outRect.bottom = spacing
            }
        })
        rv.setHasFixedSize(false)
        // Order matters: the span lookup and spacing treat the first four positions as headers and
        // the rest as grid cells.
        rv.adapter = ConcatAdapter(
            headerAdapter,
            studioAdapter,
            flipCardsAdapter,
            personalizedHeaderAdapter,
            personalizedAdapter
        )
    }

    private fun showAdCanceledToast(messageRes: Int) {
        Toast.makeText(requireContext(), getString(messageRes), Toast.LENGTH_SHORT).show()
    }

    private fun showRewardedAdUnavailableToast() {
        Toast.makeText(requireContext(), getString(R.string.rewarded_ad_unavailable), Toast.LENGTH_SHORT).show()
    }

    // ── Streak reward ─────────────────────────────────────────────────────────

    private fun showStreakMilestoneDialog() {
        // Logs the current count and total milestones before showing a dialog whose single button
        // only dismisses it.
        val ctx = context ?: return
        Analytics.logStreakMilestoneReached(prefs.meStreakCount, prefs.streakMilestonesReached)
        MaterialAlertDialogBuilder(ctx)
            .setTitle(getString(R.string.streak_milestone_dialog_title))
            .setMessage(getString(R.string.streak_milestone_dialog_message))
            .setPositiveButton(getString(R.string.streak_milestone_dialog_cta), null)
            .show()
    }

    /**
     * The positive button spends a streak reward on this wallpaper, the negative one opens the
     * donations dialog and the neutral one just dismisses.
     */
    private fun showStreakRewardDialog(wallpaper: Wallpaper, holder: WallpaperViewHolder) {
        val ctx = context ?: return
        MaterialAlertDialogBuilder(ctx)
            .setTitle(getString(R.string.streak_reward_dialog_title))
            .setMessage(getString(R.string.streak_reward_dialog_message, wallpaper.name))
            .setPositiveButton(getString(R.string.streak_reward_use)) { _, _ ->
                onStreakRewardUse(wallpaper, holder)
            }
            .setNegativeButton(getString(R.string.streak_reward_get_premium)) { _, _ ->
                (activity as? BaseBillingActivity)?.showDonationsDialog()
            }
            .setNeutralButton(android.R.string.cancel, null)
            .show()
    }

    private fun onStreakRewardUse(wallpaper: Wallpaper, holder: WallpaperViewHolder) {
        // Normalizing first keeps the stored set in one key format; adding to a set means
        // unlocking the same wallpaper twice stores it once.
        val mutable = getNormalizedStreakUnlockKeys().toMutableSet()
        // Keys are the toFirestoreId form of the URL; a null URL becomes an empty string before
        // conversion.
        mutable.add((wallpaper.url ?: "").toFirestoreId())
        prefs.streakUnlockedUrls = mutable
        prefs.streakRewardsClaimed += 1
        // The claim and unlock are written before this sync starts, so the cloud copy includes
        // them.
        viewLifecycleOwner.lifecycleScope.launch { firestoreManager.syncCurrentStreakProgressToCloud() }
        openWallpaperViewer(wallpaper, holder)
    }

    /**
     * Trims each entry, drops entries that hasContent rejects, converts http and https URLs with
     * toFirestoreId and keeps other entries as they are; the set is written back only when it
     * changed.
     */
    private fun getNormalizedStreakUnlockKeys(): Set<String> {
        val raw = prefs.streakUnlockedUrls
        val normalized = raw
            .mapNotNull { value ->
                val candidate = value.trim()
                when {
                    !candidate.hasContent() -> null
                    candidate.startsWith("http://", ignoreCase = true) ||
                        candidate.startsWith("https://", ignoreCase = true) -> candidate.toFirestoreId()
                    else -> candidate
                }
            }
            .toSet()
        if (normalized != raw) {
            prefs.streakUnlockedUrls = normalized
        }
        return normalized
    }

    // ── Studio handlers ───────────────────────────────────────────────────────

    private fun onDepthCardClick() {
        // Raised before the context check and capped at 3; isDepthDiscoveryActive reads the same
        // counter.
        if (prefs.featureDiscoveryDepthCount < 3) prefs.featureDiscoveryDepthCount++
        val ctx = context ?: return
        // Premium or still unlocked from an earlier ad — open directly
        if (prefs.isPremium) {
            Analytics.logStudioDepthEffectTapped("premium")
            ctx.startActivity(buildDepthPickerIntent(ctx)); return
        }
        val now = System.currentTimeMillis()
        // The unlock is stored as an absolute wall-clock expiry in milliseconds, so it lapses on
        // time even across restarts.
        if (prefs.prefs.getLong(ME_DEPTH_UNLOCK_UNTIL_KEY, 0L) > now) {
            Analytics.logStudioDepthEffectTapped("already_unlocked")
            ctx.startActivity(buildDepthPickerIntent(ctx)); return
        }
        Analytics.logStudioDepthEffectTapped("ad_unlock")
        // Without a billing activity the rewarded ad starts with no unlock dialog.
        val billing = activity as? BaseBillingActivity
        if (billing != null) {
            billing.showAdUnlockDialog(
                Color.parseColor("#0A84FF"),
                Color.WHITE,
                getString(R.string.me_depth_unlock_title),
                getString(R.string.me_depth_unlock_message)
            ) { showDepthRewardedAd(ctx) }
        } else {
            showDepthRewardedAd(ctx)
        }
    }

    /**
     * The first callback opens the depth picker and the second records the 15-minute unlock; the
     * last two show the toasts.
     */
    private fun showDepthRewardedAd(ctx: Context) {
        AdManager.showRewarded(
            requireActivity(),
            { ctx.startActivity(buildDepthPickerIntent(ctx)) },
            { saveDepthUnlock() },
            { onRewardedAdUnavailableForDepth() },
            { onDepthAdCanceled() }
        )
    }

    /**
     * For example, an unlock at 10:00:00 stores 10:15:00, and depth taps before then open the
     * picker directly.
     */
    private fun saveDepthUnlock() {
        prefs.prefs.edit()
            .putLong(ME_DEPTH_UNLOCK_UNTIL_KEY, System.currentTimeMillis() + ME_DEPTH_UNLOCK_WINDOW_MS)
            .apply()
    }

    private fun onRewardedAdUnavailableForDepth() {
        showRewardedAdUnavailableToast()
    }

    private fun onDepthAdCanceled() {
        showAdCanceledToast(R.string.ad_canceled_continue)
    }

    /**
     * Hands up to 200 depth wallpapers to the picker through a static field rather than the
     * intent; the field is set before the intent is returned, so the picker must read it after
     * this call.
     */
    private fun buildDepthPickerIntent(ctx: Context): Intent {
        val filtered = allWallpapers.filter { w ->
            w.depth == true
        }.take(200)
        DepthWallpaperPickerActivity.pendingWallpapers = filtered
        return Intent(ctx, DepthWallpaperPickerActivity::class.java)
    }

    private fun onMotionCardClick() {
        val ctx = context ?: return
        // Drops URLs ending in the listed video extensions, ignoring case, and keeps up to 200
        // still URLs.
        val urls = allWallpapers.filter { w ->
            val u = w.url ?: ""
            !u.endsWith(".mp4", true) && !u.endsWith(".mov", true) &&
            !u.endsWith(".mkv", true) && !u.endsWith(".avi", true) &&
            !u.endsWith(".webm", true)
        }.mapNotNull { it.url }.take(200).let { ArrayList(it) }

        // Same gating as the depth card, but with its own expiry key, so unlocking one tool does
        // not unlock the other.
        if (prefs.isPremium) { ctx.startActivity(buildDepthMotionIntent(ctx, urls)); return }
        val now = System.currentTimeMillis()
        if (prefs.prefs.getLong(ME_DEPTH_MOTION_UNLOCK_UNTIL_KEY, 0L) > now) {
            ctx.startActivity(buildDepthMotionIntent(ctx, urls)); return
        }
        val billing = activity as? BaseBillingActivity
        if (billing != null) {
            billing.showAdUnlockDialog(
                Color.parseColor("#1565C0"),
                Color.WHITE,
                getString(R.string.me_depth_unlock_title),
                getString(R.string.me_depth_unlock_message)
            ) { showMotionRewardedAd(ctx, urls) }
        } else {
            showMotionRewardedAd(ctx, urls)
        }
    }

    private fun showMotionRewardedAd(ctx: Context, urls: ArrayList<String>) {
        AdManager.showRewarded(
            requireActivity(),
            { ctx.startActivity(buildDepthMotionIntent(ctx, urls)) },
            { saveMotionUnlock() },
            { showRewardedAdUnavailableToast() },
            { showAdCanceledToast(R.string.ad_canceled_continue) }
        )
    }

    private fun saveMotionUnlock() {
        prefs.prefs.edit()
            .putLong(ME_DEPTH_MOTION_UNLOCK_UNTIL_KEY, System.currentTimeMillis() + ME_DEPTH_MOTION_UNLOCK_WINDOW_MS)
            .apply()
    }

    /**
     * The URL list travels in the intent under dm_library_urls.
     */
    private fun buildDepthMotionIntent(ctx: Context, urls: ArrayList<String>): Intent =
        Intent(ctx, DepthMotionConfigActivity::class.java)
            .putStringArrayListExtra("dm_library_urls", urls)

    private fun onTextBrushClick(card: View) {
        val ctx = context ?: return
        // Passes the tapped card so launchStudioTool can build a container transition from it.
        launchStudioTool(card, "text_brush", Intent(ctx, TextBrushActivity::class.java))
    }

    private fun onDiyClick() {
        if (prefs.featureDiscoveryDiyCount < 3) prefs.featureDiscoveryDiyCount++
        val ctx = context ?: return
        // Prefers wallpapers whose collections mention "aesthetic" and falls back to the whole
        // list when none do. Video URLs are dropped, a non-blank thumbnail is preferred over the
        // URL, and duplicates are removed before the 120 cap.
        val pool = allWallpapers.filter { it.collections?.contains("aesthetic", ignoreCase = true) == true }
            .ifEmpty { allWallpapers }
            .filter { w ->
                val u = w.url ?: ""
                !u.endsWith(".mp4", true) && !u.endsWith(".mov", true) &&
                !u.endsWith(".mkv", true) && !u.endsWith(".webm", true)
            }
            .mapNotNull { w -> (w.thumbnail?.takeIf { it.isNotBlank() } ?: w.url.takeIf { it.isNotBlank() }) }
            .distinct()
            .take(120)
            .let { ArrayList(it) }
        // Opens without a discovery gate or ad; the sample list may be empty when no wallpapers
        // have been loaded.
        ctx.startActivity(
            Intent(ctx, DiyTemplatePickerActivity::class.java)
                .putStringArrayListExtra("diy_sample_urls", pool)
        )
    }

    private fun onBrandKitClick(card: View) {
        val ctx = context ?: return
        launchStudioTool(card, "brand_kit", Intent(ctx, BrandKitActivity::class.java))
    }

    private fun onSubjectWidgetClick() {
        if (prefs.featureDiscoveryCutoutsCount < 3) prefs.featureDiscoveryCutoutsCount++
        val ctx = context ?: return
        // requestPin reports whether a pin request was made; when it was not, a long toast
        // explains that pinning is unsupported.
        val asked = SubjectWidgetPinner.requestPin(ctx)
        Analytics.logSubjectWidgetPinRequested(asked, "studio_tile")
        if (!asked) {
            Toast.makeText(
                ctx,
                getString(R.string.subject_widget_pin_unsupported),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun onImageEditorClick() {
        Analytics.logStudioImageEditorTapped()
        openBgRemovalOnGalleryPick = false
        // Both gallery tools share one launcher; the flag set just before launch selects what the
        // editor opens with.
        galleryLauncher.launch("image/*")
    }

    private fun onBgRemovalClick() {
        Analytics.logStudioBgRemovalTapped()
        openBgRemovalOnGalleryPick = true
        galleryLauncher.launch("image/*")
    }

    private fun onAutoChangerClick() {
        Analytics.logStudioAutoChangerTapped()
        (activity as? BaseFavoritesConnectedActivity)?.tryToShowAutoWallpaperDialog()
    }

    /**
     * A null URI, when the picker is dismissed, returns without clearing the flag; each gallery
     * click sets it again before launching.
     */
    private fun onGalleryImagePicked(uri: Uri?) {
        val ctx = context ?: return
        val pick = uri ?: return
        val editorIntent = Intent(ctx, WallpaperEditorActivity::class.java).apply {
            putExtra("imageUri", pick.toString())
            if (openBgRemovalOnGalleryPick) {
                putExtra("openTool", "bg_remove")
            }
        }
        ctx.startActivity(editorIntent)
        openBgRemovalOnGalleryPick = false
    }

    private fun launchStudioTool(card: View, tag: String, intent: Intent) {
        // Without an activity the intent starts from the context with no transition.
        val act = activity ?: run { context?.startActivity(intent); return }
        val transitionName = "studio_tool_container_$tag"
        val options = act.containerTransformOptions(card, transitionName)
        // The transition name is sent only when options were built, so the tool animates only if a
        // container transform is possible.
        if (options != null) intent.putExtra("EXTRA_TRANSITION_NAME", transitionName)
        act.startActivity(intent, options?.toBundle())
    }

    /**
     * Each discovery state stays active until its card has been tapped three times, as counted in
     * the click handlers.
     */
    private fun isDepthDiscoveryActive(): Boolean = prefs.featureDiscoveryDepthCount < 3

    private fun isCutoutsDiscoveryActive(): Boolean = prefs.featureDiscoveryCutoutsCount < 3

    private fun isDiyDiscoveryActive(): Boolean = prefs.featureDiscoveryDiyCount < 3

    private fun onMotionWallpapersTapped() {
        Analytics.logStudioMotionWallpapersTapped()
        val ctx = context ?: return
        // Same video-extension filter as the motion card, applied to whole wallpapers so both
        // extras derive from one list.
        val stills = allWallpapers.filter { w ->
            !w.url.endsWith(".mp4", true) && !w.url.endsWith(".mov", true) &&
            !w.url.endsWith(".mkv", true) && !w.url.endsWith(".avi", true) &&
            !w.url.endsWith(".webm", true)
        }
        // URLs and wallpapers are sent as two lists, each taken from the first 200 stills.
        val urls = ArrayList(stills.mapNotNull { it.url }.take(200))
        val wallpapers = ArrayList(stills.take(200))
        val intent = Intent(ctx, FlipCardPickerActivity::class.java)
        intent.putStringArrayListExtra("flip_card_library_urls", urls)
        intent.putParcelableArrayListExtra("flip_card_library_wallpapers", wallpapers)
        flipCardLauncher.launch(intent)
    }

    private fun onCreate_flipCardResult(result: ActivityResult) {
        // Only a result code of 2 from the flip-card picker leads to the donations dialog, and
        // only for non-premium users.
        if (result.resultCode == 2) {
            if (!prefs.isPremium) {
                // Posted to the view's queue, so the dialog opens after the result callback has
                // returned.
                view?.post { showDonationsIfNotPremium() }
            }
        }
    }

    private fun onOnboardingResult(result: ActivityResult) {
        // A result code of 2 opens donations for non-premium users; any other result, or a premium
        // user, rebinds and rescores with placeholders while skipping the daily cache.
        if (result.resultCode == 2 && !prefs.isPremium) {
            (activity as? BaseBillingActivity)?.showDonationsDialog()
        } else if (isAdded && view != null) {
            bindMeContent()
            schedulePersonalizedRefresh(keepVisibleDuringRefresh = true, showLoadingPlaceholders = true)
        }
    }

    /**
     * Re-checks attachment and premium status, since the posted call may run after either has
     * changed.
     */
    private fun showDonationsIfNotPremium() {
        if (!isAdded) return
        if (!prefs.isPremium) (activity as? BaseBillingActivity)?.showDonationsDialog()
    }

    /**
     * Only dark, calm and bold are consulted by the personalized filter; the other branches answer
     * for any caller.
     */
    internal fun colorMatchesMood(color: Int, mood: String): Boolean {
        val hsl = FloatArray(3)
        // ColorUtils.RGBToHSL fills hue (0..360), saturation and lightness (both 0..1). Pure blue
        // gives h=240, s=1, l=0.5, which fails "calm" (s is not under 0.60) and passes "bold".
        ColorUtils.RGBToHSL(Color.red(color), Color.green(color), Color.blue(color), hsl)
        // For example, RGB (40, 40, 40) gives l ≈ 0.157 and s = 0, so it matches both "dark" and
        // "minimal".
        val h = hsl[0]; val s = hsl[1]; val l = hsl[2]
        return when (mood) {
            "dark" -> l < 0.30f
            "calm" -> h in 180f..260f && s < 0.60f && l > 0.30f  // blues / teals
            "bold" -> s > 0.70f && l in 0.25f..0.65f              // vivid, saturated
            "dreamy" -> h in 260f..320f && s in 0.20f..0.70f      // violets / magentas
            "minimal" -> s < 0.20f                                // near-neutral palette
            "energised" -> (h < 50f || h > 330f) && s > 0.50f    // warm / red / orange
            else -> false
        }
    }

    companion object {
        const val TAG = "me_fragment"
        /**
         * Upper bound for the list kept by updateWallpapers.
         */
        private const val MAX_WALLPAPERS = 300
        /**
         * Cap for the personalized grid, the cached result and the fallback merge.
         */
        private const val MAX_PERSONALIZED = 60
        private const val PERSONALIZED_CACHE_DATE_KEY = "me_personalized_cache_date"
        private const val PERSONALIZED_CACHE_CONFIG_KEY = "me_personalized_cache_config"
        private const val PERSONALIZED_CACHE_URLS_KEY = "me_personalized_cache_urls"
        private const val PERSONALIZED_CACHE_PART_SEPARATOR = "::"
        private const val PERSONALIZED_CACHE_CAT_SEPARATOR = "|"
        /**
         * URLs are joined and split with this separator, so a URL containing it would be cut in
         * two on load.
         */
        private const val PERSONALIZED_CACHE_URL_SEPARATOR = "\u001F"
        private const val ME_DEPTH_UNLOCK_UNTIL_KEY = "me_depth_unlock_until"
        /**
         * Both unlock windows are 15 minutes, written as an absolute expiry when the rewarded ad
         * pays out.
         */
        private const val ME_DEPTH_UNLOCK_WINDOW_MS = 15 * 60 * 1000L
        private const val ME_DEPTH_MOTION_UNLOCK_UNTIL_KEY = "me_depth_motion_unlock_until"
        private const val ME_DEPTH_MOTION_UNLOCK_WINDOW_MS = 15 * 60 * 1000L

        /**
         * Creates a fresh fragment with no arguments; all of its state comes from preferences and
         * later updateWallpapers calls.
         */
        fun create(): MeFragment = MeFragment()
    }
}
