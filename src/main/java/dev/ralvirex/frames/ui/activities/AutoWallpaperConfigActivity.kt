/*
 * Lets the user set up automatic wallpaper changes: which source to draw from (favorites, chosen
 * categories or picked gallery photos), how often, and which screen. The choices are saved in
 * settings.prefs, and the enable button schedules AutoWallpaperWorker. onCreate binds the views
 * and restores saved state, applies the free-tier limits, then wires the listeners. The fields
 * source, selectedCategories, galleryUris and selectedFavorites are shared state that
 * selectSource, updateSourceRowStyles and updateActionButtons read to redraw the page. One accent
 * colour, chosen by resolveAccentColor and possibly replaced by a colour taken from a wallpaper,
 * styles most controls. Slow loads run on lifecycleScope off the main thread.
 */
package dev.ralvirex.frames.ui.activities

import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.widget.NestedScrollView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import autowallpaper.PaddingListener
import autowallpaper.SourceRow
import dev.ralvirex.frames.ui.activities.base.BaseThemedActivity
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.toBitmap
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import coil.imageLoader
import coil.load
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.google.android.material.R as MaterialR
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import config.AppSettings
import config.ThemeMode
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.data.workers.AutoWallpaperWorker
import dev.ralvirex.frames.extensions.context.getMainAccentColor
import dev.ralvirex.frames.extensions.context.isNightMode
import dev.ralvirex.frames.extensions.context.resolveColor
import dev.ralvirex.frames.extensions.resources.isDark
import dev.ralvirex.frames.extensions.resources.withAlpha
import dev.ralvirex.frames.extensions.views.applyAccentToChips
import dev.ralvirex.frames.extensions.views.applyFilledAccent
import dev.ralvirex.frames.ui.diy.GalleryPhotosAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import segments.applyToggleGroupAccent

/**
 * Most members are public so the helper files can reach them; see the block at the end of the
 * class.
 */
class AutoWallpaperConfigActivity : BaseThemedActivity() {

    /**
     * The count is read on Dispatchers.IO, then written to the views after withContext returns,
     * back on lifecycleScope's main dispatcher. updateActionButtons must run again afterwards
     * because the favorites source can only be enabled with at least two favorites.
     */
    fun loadSourceCounts() {
        lifecycleScope.launch {
            selectedFavorites = withContext(Dispatchers.IO) { loadFavoritesCount(this@AutoWallpaperConfigActivity) }
            favoritesCountText.text = selectedFavorites.toString()
            updateActionButtons()
        }
    }

    /**
     * The favorites section is always hidden; only category and gallery have a section of their
     * own. With animate false, as at startup, only rows and sections change. onCreate reloads
     * counts and buttons itself later.
     */
    fun selectSource(newSource: String, animate: Boolean) {
        source = newSource
        updateSourceRowStyles()
        sectionFavorites.visibility = View.GONE
        sectionCategory.visibility = if (newSource == "category") View.VISIBLE else View.GONE
        sectionGallery.visibility = if (newSource == "gallery") View.VISIBLE else View.GONE
        if (animate) {
            loadSourceCounts()
            updateActionButtons()
            if (newSource == "category" || newSource == "gallery") {
                // Bring the newly shown section into view once it has been laid out
                scrollView.post {
                    val section = if (newSource == "category") sectionCategory else sectionGallery
                    scrollView.smoothScrollTo(0, section.top)
                }
            }
        }
    }

    // ── Views ─────────────────────────────────────────────────────────────────
    lateinit var rootView: View
    lateinit var toolbar: MaterialToolbar
    lateinit var previewLeft: ImageView
    lateinit var previewCenter: ImageView
    lateinit var previewRight: ImageView
    lateinit var statusChip: MaterialButton

    lateinit var rowFavorites: LinearLayout
    lateinit var rowCategory: LinearLayout
    lateinit var rowGallery: LinearLayout
    lateinit var favoritesCountText: TextView
    /**
     * Assigned in onCreate; updateSourceRowStyles checks isInitialized and returns early if it is
     * called before then.
     */
    lateinit var sourceRows: List<SourceRow>

    lateinit var sectionFavorites: LinearLayout

    lateinit var sectionCategory: LinearLayout
    lateinit var categoryLoading: TextView
    lateinit var categoryChips: ChipGroup

    lateinit var sectionGallery: LinearLayout
    lateinit var galleryHint: TextView
    lateinit var galleryRv: RecyclerView
    lateinit var galleryAddBtn: MaterialButton

    lateinit var frequencyChips: MaterialButtonToggleGroup
    lateinit var targetChips: MaterialButtonToggleGroup
    lateinit var targetBoth: MaterialButton
    lateinit var targetHome: MaterialButton
    lateinit var targetLock: MaterialButton
    lateinit var btnEnable: MaterialButton
    lateinit var btnDisable: MaterialButton
    lateinit var freeBanner: View
    lateinit var freeBannerAction: MaterialButton
    lateinit var galleryProBadge: View
    lateinit var scrollView: NestedScrollView

    // ── State ─────────────────────────────────────────────────────────────────
    var source: String = "favorites" // "favorites" | "category" | "gallery"
    /**
     * A linked set drops repeated names and keeps insertion order, so the comma-joined string
     * saved on enable lists each category once, in the order chosen.
     */
    val selectedCategories = linkedSetOf<String>()
    /**
     * A plain list: picking a photo that is already present appends it again. It is saved to prefs
     * as a single "|"-joined string.
     */
    val galleryUris = ArrayList<Uri>()
    var galleryAdapter: GalleryPhotosAdapter? = null
    /**
     * Stays 0 until loadSourceCounts finishes, so until then the favorites source cannot be
     * enabled.
     */
    var selectedFavorites = 0
    /**
     * 0 means no colour has been taken from a wallpaper. Only applyExtractedAccent sets it, and
     * resolveAccentColor reads it only in dark mode.
     */
    var pickedAccent: Int = 0

    /**
     * Pairs of button text and interval in minutes. Positions line up with the buttons inflated in
     * onCreate and with frequencyLabels. 1440 is the only value free users may save, and the last
     * entry is the fallback when a saved value is not in the list.
     */
    val frequencyOptions = listOf(
        "30m" to 30L,
        "1h" to 60L,
        "6h" to 360L,
        "12h" to 720L,
        "24h" to 1440L,
    )
    // Accessibility labels matching frequencyOptions order
    val frequencyLabels = listOf("30 minutes", "1 hour", "6 hours", "12 hours", "24 hours")

    /**
     * lazy delays construction until first use, which happens in onCreate or later, not while the
     * activity object is being built.
     */
    val settings: AppSettings by lazy { AppSettings(this) }

    // ── Image picker ──────────────────────────────────────────────────────────
    val imagePicker = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (!uris.isNullOrEmpty()) {
            // Read access is kept across restarts, so the worker can decode the photos later.
            uris.forEach {
                // Providers that offer no persistable grant throw here. The error is swallowed,
                // and the URI is still added below.
                runCatching { contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            }
            // Read before addAll, so it tells whether these are the first photos ever picked.
            val wasEmpty = galleryUris.isEmpty()
            galleryUris.addAll(uris)
            // Joined with "|". onCreate splits on the same character to rebuild the list, so two
            // URIs become one string with a single "|" between them.
            settings.prefs.edit()
                .putString("auto_wallpaper_gallery_uris", galleryUris.joinToString("|") { it.toString() })
                .apply()
            // The first picked photos switch the source over to the gallery
            if (wasEmpty) selectSource("gallery", true)
            // Redraws the thumbnail list, the hint, the add button text and the enable button from
            // the updated list.
            updateGalleryViews()
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars; the PaddingListener set below on rootView takes
        // care of the insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_auto_wallpaper_config)
        // Stays 0 when the caller passes no colour. resolveAccentColor treats 0 and TRANSPARENT as
        // "no passed accent".
        accentColor = intent.getIntExtra("extra_accent_color", 0)

        rootView = findViewById(R.id.aw_root)
        toolbar = findViewById(R.id.aw_toolbar)
        previewLeft = findViewById(R.id.aw_preview_img_left)
        previewCenter = findViewById(R.id.aw_preview_img_center)
        previewRight = findViewById(R.id.aw_preview_img_right)
        statusChip = findViewById(R.id.aw_status_chip)

        rowFavorites = findViewById(R.id.aw_source_favorites_row)
        rowCategory = findViewById(R.id.aw_source_category_row)
        rowGallery = findViewById(R.id.aw_source_gallery_row)
        sourceRows = listOf(
            SourceRow(
                source = "favorites",
                row = rowFavorites,
                tile = findViewById(R.id.aw_source_favorites_tile),
                icon = findViewById(R.id.aw_source_favorites_icon),
                check = findViewById(R.id.aw_source_favorites_check),
            ),
            SourceRow(
                source = "category",
                row = rowCategory,
                tile = findViewById(R.id.aw_source_category_tile),
                icon = findViewById(R.id.aw_source_category_icon),
                check = findViewById(R.id.aw_source_category_check),
            ),
            SourceRow(
                source = "gallery",
                row = rowGallery,
                tile = findViewById(R.id.aw_source_gallery_tile),
                icon = findViewById(R.id.aw_source_gallery_icon),
                check = findViewById(R.id.aw_source_gallery_check),
            ),
        )
        favoritesCountText = findViewById(R.id.aw_favorites_count_text)

        sectionFavorites = findViewById(R.id.aw_section_favorites)

        sectionCategory = findViewById(R.id.aw_section_category)
        categoryLoading = findViewById(R.id.aw_category_loading)
        categoryChips = findViewById(R.id.aw_category_chips)

        sectionGallery = findViewById(R.id.aw_section_gallery)
        galleryHint = findViewById(R.id.aw_gallery_hint)
        galleryRv = findViewById(R.id.aw_gallery_rv)
        galleryAddBtn = findViewById(R.id.aw_gallery_add_btn)

        frequencyChips = findViewById(R.id.aw_frequency_chips)
        targetChips = findViewById(R.id.aw_target_chips)
        targetBoth = findViewById(R.id.aw_target_both)
        targetHome = findViewById(R.id.aw_target_home)
        targetLock = findViewById(R.id.aw_target_lock)
        btnEnable = findViewById(R.id.aw_btn_enable)
        btnDisable = findViewById(R.id.aw_btn_disable)
        freeBanner = findViewById(R.id.aw_free_banner)
        freeBannerAction = findViewById(R.id.aw_free_banner_action)
        galleryProBadge = findViewById(R.id.aw_gallery_pro_badge)
        scrollView = findViewById(R.id.aw_scroll_view)

        // The adapter is given a callback that opens the same multi-image picker as the add
        // button.
        galleryAdapter = GalleryPhotosAdapter { imagePicker.launch(arrayOf("image/*")) }
        galleryRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        galleryRv.adapter = galleryAdapter

        // PaddingListener is given the root's original padding from the layout.
        ViewCompat.setOnApplyWindowInsetsListener(
            rootView,
            PaddingListener(
                rootView.paddingStart, rootView.paddingTop,
                rootView.paddingEnd, rootView.paddingBottom
            )
        )
        // Asks for insets to be dispatched now, so the listener runs for the current system bars.
        ViewCompat.requestApplyInsets(rootView)

        // Runs after toolbar, sourceRows and galleryAddBtn are assigned, because it styles all
        // three.
        applyWindowStyle()

        source = settings.autoWallpaperSource

        // Free users can't use the gallery source: fall back to another one.
        if (!isProUser() && source == "gallery") {
            val cats = settings.prefs.getString("auto_wallpaper_categories", "") ?: ""
            source = if (!cats.isBlank()) "category" else "favorites"
        }

        // Restore selected categories
        val categories = settings.prefs.getString("auto_wallpaper_categories", "") ?: ""
        // Entries are trimmed and blanks dropped, so "a, b,,c" restores as a, b and c.
        if (categories.isNotEmpty()) selectedCategories.addAll(
            categories.split(",").map { it.trim() }.filter { it.isNotEmpty() })
        // Categories passed in by the caller win, unless auto-wallpaper is already running.
        val preselect = intent.getStringArrayListExtra("extra_preselect_categories")
        // The caller's categories replace the restored ones and force the category source, but
        // only while auto-wallpaper is off.
        if (!preselect.isNullOrEmpty() && !settings.isAutoWallpaperEnabled) {
            source = "category"
            selectedCategories.clear()
            selectedCategories.addAll(preselect)
        }

        // Restore gallery URIs
        settings.prefs.getString("auto_wallpaper_gallery_uris", "").orEmpty()
            .split("|").filter { it.isNotEmpty() }
            .forEach { raw -> runCatching { galleryUris.add(Uri.parse(raw)) } }

        // Only Pro users may keep a target other than both screens
        val target = (settings.prefs.getString("auto_wallpaper_screen_target", "both") ?: "both")
            .takeIf { isProUser() || it == "both" } ?: "both"
        targetChips.check(
            when (target) {
                "home" -> R.id.aw_target_home; "lock" -> R.id.aw_target_lock; else -> R.id.aw_target_both
            }
        )

        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finishAfterTransition()
        }

        // Each row is announced as a checkable radio button. Its checked state comes from
        // isSelected, which updateSourceRowStyles sets.
        sourceRows.forEach { row ->
            ViewCompat.setAccessibilityDelegate(row.row, object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfoCompat
                ) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    info.className = RadioButton::class.java.name
                    info.isCheckable = true
                    info.isChecked = host.isSelected
                }
            })
        }

        rowFavorites.setOnClickListener { selectSource("favorites", true) }
        rowCategory.setOnClickListener { selectSource("category", true) }
        rowGallery.setOnClickListener {
            selectSource("gallery", true)
            // Open the picker right away when no photos are set yet.
            // Free users get the upsell banner instead of the picker.
            if (galleryUris.isEmpty() && isProUser()) {
                imagePicker.launch(arrayOf("image/*"))
            }
        }
        // animate is false: only rows and sections update here. Counts, preview and buttons are
        // loaded further down.
        selectSource(source, animate = false)

        // Frequency: free users are limited to 24h
        val savedFreq = settings.autoWallpaperFrequency
        // A free user with 60 saved gets 1440 here; the stored value itself is only overwritten
        // when a frequency is picked.
        val effectiveFreq = if (!isProUser() && savedFreq != 1440L) 1440L else savedFreq
        // Buttons are inflated without attaching, then added to the group. Each gets a generated
        // id, because the group checks buttons by id. The tag keeps the long label that
        // updateChipIcon uses for content descriptions.
        frequencyOptions.forEachIndexed { idx, opt ->
            layoutInflater.inflate(R.layout.item_aw_segment_button, frequencyChips, false)
                .let { it as MaterialButton }.apply {
                id = View.generateViewId()
                text = opt.first
                tag = frequencyLabels[idx]
                contentDescription = frequencyLabels[idx]
            }.also { frequencyChips.addView(it) }
        }
        // A saved interval not in the list gives index -1, which maps to the last option. A stored
        // 45, for example, checks the 24h button.
        frequencyChips.check(
            frequencyChips.getChildAt(
                frequencyOptions.indexOfFirst { it.second == effectiveFreq }
                    .let { if (it < 0) frequencyOptions.size - 1 else it }).id
        )
        // Added after the initial check above, so restoring the selection does not write prefs.
        // Unchecks are ignored, and the button's position is found by comparing child ids.
        frequencyChips.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            val pos = (0 until frequencyChips.childCount).firstOrNull {
                frequencyChips.getChildAt(it).id == checkedId
            } ?: return@addOnButtonCheckedListener
            val minutes = frequencyOptions[pos].second
            // A free user tapping 6h gets the 24h button checked again and the upsell dialog.
            // Checking it runs this listener once more with 1440, which takes the saving branch.
            if (isProUser() || minutes == 1440L) {
                settings.prefs.edit().putLong("auto_wallpaper_frequency_minutes", minutes).apply()
            } else {
                // Don't commit the lock — snap back to the allowed frequency (24h)
                val allowedIdx = frequencyOptions.indexOfFirst { it.second == 1440L }
                // getChildAt returns null if no 1440 option exists (index -1), and then no button
                // is checked.
                val btn = frequencyChips.getChildAt(allowedIdx) as? MaterialButton
                if (btn != null) frequencyChips.check(btn.id)
                showUpsell(R.string.auto_wallpaper_upsell_frequency)
            }
        }
        applyToggleGroupAccent(frequencyChips, resolveAccentColor())

        applyToggleGroupAccent(targetChips, resolveAccentColor())
        // Let long target labels wrap onto a second line on narrow displays
        listOf(targetBoth, targetHome, targetLock).forEach { btn ->
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            btn.maxLines = 2
            btn.ellipsize = TextUtils.TruncateAt.END
        }
        // The target is only written to prefs when the enable button is pressed; here just the
        // buttons are redrawn.
        targetChips.addOnButtonCheckedListener { _, _, _ ->
            updateActionButtons()
        }

        galleryAddBtn.setOnClickListener { imagePicker.launch(arrayOf("image/*")) }
        updateGalleryViews()
        updateProBanner()

        // Fills the category chips from the database without blocking onCreate.
        lifecycleScope.launch { loadCategoriesFromDb() }
        refreshPreview()
        updateStatusChip(settings.isAutoWallpaperEnabled)
        loadSourceCounts()
        updateActionButtons()

        // Only in dark mode and only when no accent was passed in: a colour is taken from the
        // latest wallpaper. Nothing happens if loadFirstLatestWallpaper returns null.
        if (isDarkMode() && (accentColor == 0 || accentColor == Color.TRANSPARENT)) {
            lifecycleScope.launch {
                val latest = withContext(Dispatchers.IO) { loadFirstLatestWallpaper() } ?: return@launch
                applyExtractedAccent(extractAccent(latest))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, so Pro status is reread after returning from GetPremiumActivity.
        updateProBanner()
    }

    /**
     * Free users see the banner and the gallery badge, a padlock on every frequency except 24h,
     * and a padlock on the home and lock targets. Pro users have all of these cleared.
     */
    fun updateProBanner() {
        val isPro = isProUser()
        freeBanner.visibility = if (isPro) View.GONE else View.VISIBLE
        galleryProBadge.visibility = if (!isPro) View.VISIBLE else View.GONE
        frequencyOptions.forEachIndexed { idx, opt ->
            val locked = !isPro && opt.second != 1440L
            val btn = frequencyChips.getChildAt(idx) as? MaterialButton
            btn?.let { updateChipIcon(it, locked) }
        }
        updateChipIcon(targetHome, !isPro)
        updateChipIcon(targetLock, !isPro)
    }

    // Shows a padlock on options that need Pro and says so to accessibility services
    fun updateChipIcon(button: MaterialButton, locked: Boolean) {
        // mutate gives this button its own drawable state, so later tinting does not change other
        // users of the same resource.
        val iconRes: Int? = if (locked) R.drawable.ic_lock_filled else null
        button.icon = iconRes?.let { getDrawable(it) }?.mutate()
        // Frequency buttons carry their long label in the tag, so a locked "30m" button reads "30
        // minutes, Pro". Target buttons have no tag and use their visible text.
        val label = button.tag as? String ?: button.text.toString()
        button.contentDescription = if (locked) "$label, Pro" else label
    }

    fun showUpsell(messageRes: Int) {
        // No dialog is attached to a window that is finishing or destroyed.
        if (!isFinishing && !isDestroyed) {
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.auto_wallpaper_upsell_title)
                .setMessage(messageRes)
                .setPositiveButton(R.string.auto_wallpaper_upsell_action) { _, _ ->
                    startActivity(
                        Intent(this, GetPremiumActivity::class.java)
                            .putExtra("extra_accent_color", resolveAccentColor())
                    )
                }
                .setNegativeButton(R.string.auto_wallpaper_upsell_dismiss, null)
                .show()
        }
    }

    /**
     * When enabled, the background is the accent at 18% alpha. When disabled, it is the theme's
     * surface-variant colour, with grey fallbacks when attributes are missing.
     */
    fun updateStatusChip(enabled: Boolean) {
        val accent = resolveAccentColor()
        val background = if (enabled) withAlpha(accent, 0.18f)
        else resolveColor(this, MaterialR.attr.colorSurfaceVariant, Color.LTGRAY)
        val foreground = if (enabled) resolveColor(this, MaterialR.attr.colorOnSurface, Color.BLACK)
        else resolveColor(this, MaterialR.attr.colorOnSurfaceVariant, Color.DKGRAY)
        statusChip.backgroundTintList = ColorStateList.valueOf(background)
        statusChip.setTextColor(foreground)
    }

    /**
     * 0 and TRANSPARENT are ignored. Otherwise the colour is stored and every accent-dependent
     * view is restyled. The toggle groups and chips get this colour directly, while the other
     * views go through resolveAccentColor, which prefers a passed accent and uses pickedAccent
     * only in dark mode.
     */
    fun applyExtractedAccent(color: Int) {
        if (color != 0 && color != Color.TRANSPARENT) {
            pickedAccent = color
            applyWindowStyle()
            applyToggleGroupAccent(frequencyChips, color)
            applyToggleGroupAccent(targetChips, color)
            categoryChips.applyAccentToChips(color)
            updateStatusChip(settings.isAutoWallpaperEnabled)
            updateActionButtons()
        }
    }

    /**
     * Returns null when loading does not succeed or anything throws; the error is logged. The
     * trimmed thumbnail is used when non-empty, else the full URL.
     */
    suspend fun extractWallpaperAccent(wallpaper: Wallpaper): Int? {
        return try {
            val data = wallpaper.thumbnail?.trim()?.takeIf { it.isNotEmpty() } ?: wallpaper.url
            // Hardware bitmaps cannot be read pixel by pixel, which Palette needs. The 100×100
            // size keeps decoding cheap for a colour sample.
            val request = ImageRequest.Builder(this)
                .data(data)
                .allowHardware(false)
                .size(100, 100)
                .build()
            val result = imageLoader.execute(request)
            val drawable = (result as? SuccessResult)?.drawable ?: return null
            val bitmap = drawable.toBitmap()
            pickPaletteColor(Palette.from(bitmap).generate())
        } catch (e: Exception) {
            Log.e(
                "AutoWallpaper",
                "Unable to extract latest wallpaper accent\n" + Log.getStackTraceString(e)
            )
            null
        }
    }

    // ── Window / Theming ──────────────────────────────────────────────────────
    fun applyWindowStyle() {
        val accent = resolveAccentColor()
        // Falls back from colorBackgroundFloating to colorBackground, and then to black.
        val bg = resolveColor(
            this,
            android.R.attr.colorBackgroundFloating,
            resolveColor(this, android.R.attr.colorBackground, Color.BLACK)
        )
        val onSurface = resolveColor(this, MaterialR.attr.colorOnSurface, Color.BLACK)
        resolveColor(this, MaterialR.attr.colorOnSurfaceVariant, Color.GRAY)

        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // Contrast enforcement exists from API 29. Without turning it off, the system may add a
        // scrim over the transparent bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }
        val ctrl = WindowInsetsControllerCompat(window, window.decorView)
        // Dark background → light (white) icons; light background → dark icons
        ctrl.isAppearanceLightStatusBars = !bg.isDark
        ctrl.isAppearanceLightNavigationBars = !bg.isDark

        toolbar.setTitleTextColor(onSurface)
        // mutate keeps the tint on this toolbar's icon only.
        toolbar.navigationIcon?.mutate()?.setTint(onSurface)

        updateSourceRowStyles()
        galleryAddBtn.applyFilledAccent(accent)
    }

    fun isProUser(): Boolean = settings.isPro

    /**
     * isNightMode true always means dark. Otherwise dark is the answer unless light is forced, the
     * theme is LIGHT, or the theme follows a system that is not in night mode. FOLLOW_SYSTEM with
     * night false gives false.
     */
    fun isDarkMode(): Boolean {
        val night = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        if (isNightMode) return true
        return !(settings.forcesLightTheme ||
                settings.currentTheme == ThemeMode.LIGHT ||
                (settings.currentTheme == ThemeMode.FOLLOW_SYSTEM && !night))
    }

    /**
     * Priority order: a non-zero passed accent, then (dark mode only) the picked wallpaper accent,
     * then the settings accent, then getMainAccentColor, then colorSecondary with magenta as last
     * fallback. 0 and TRANSPARENT count as unset at every step.
     */
    fun resolveAccentColor(): Int {
        val passed = accentColor.takeIf { it != 0 && it != Color.TRANSPARENT }
        if (passed != null) return passed
        val picked = pickedAccent.takeIf { it != 0 && it != Color.TRANSPARENT }
        if (isDarkMode()) {
            if (picked != null) return picked
            val themeAccent = settings.accentColor.takeIf { it != 0 && it != Color.TRANSPARENT }
            if (themeAccent != null) return themeAccent
        }
        val monet = getMainAccentColor()
            .takeIf { it != 0 && it != Color.TRANSPARENT }
        if (monet != null) return monet
        return resolveColor(this, MaterialR.attr.colorSecondary, Color.MAGENTA)
    }

    /**
     * Swatches are tried in order: vibrant, light vibrant, dominant, dark vibrant, muted. The
     * first with HSV saturation ≥ 0.15 and value ≥ 0.25 wins, so a grey swatch at saturation 0.05
     * is skipped. If none fits, the dominant swatch is used when its value is ≥ 0.15, else
     * colorSecondary.
     */
    fun pickPaletteColor(palette: Palette): Int {
        val fallback = resolveColor(this, MaterialR.attr.colorSecondary, Color.MAGENTA)
        val candidates = listOfNotNull(
            palette.getSwatchForTarget(Target.VIBRANT),
            palette.getSwatchForTarget(Target.LIGHT_VIBRANT),
            palette.dominantSwatch,
            palette.getSwatchForTarget(Target.DARK_VIBRANT),
            palette.getSwatchForTarget(Target.MUTED)
        )
        candidates.firstOrNull { swatch ->
            val hsv = FloatArray(3)
            Color.colorToHSV(swatch.rgb, hsv)
            hsv[1] >= 0.15f && hsv[2] >= 0.25f
        }?.let { return it.rgb }
        palette.dominantSwatch?.takeIf { swatch ->
            val hsv = FloatArray(3)
            Color.colorToHSV(swatch.rgb, hsv)
            hsv[2] >= 0.15f
        }?.let { return it.rgb }
        return fallback
    }

    var accentColor: Int = 0

    /**
     * The selected row's fill mixes the accent into the container colour: 30% over a dark
     * container, 16% over a light one.
     */
    fun updateSourceRowStyles() {
        if (!::sourceRows.isInitialized) return
        val accent = resolveAccentColor()
        // Icon colour on the accent-filled tile: white on a dark accent, black on a light one.
        val selectedIcon = if (accent.isDark) Color.WHITE else Color.BLACK
        val baseContainer = resolveColor(this, MaterialR.attr.colorSurfaceContainerHigh, Color.WHITE)
        val selectedFill = ColorUtils.blendARGB(
            baseContainer,
            accent,
            if (baseContainer.isDark) 0.30f else 0.16f
        )
        val normalIconTile = resolveColor(this, MaterialR.attr.colorSurfaceContainerHighest, Color.LTGRAY)
        val normalIcon = resolveColor(this, MaterialR.attr.colorOnSurfaceVariant, Color.DKGRAY)
        val density = resources.displayMetrics.density
        // 20dp outer and 4dp inner corners make the rows read as one grouped card. Only the first
        // row is fully rounded at the top and only the last at the bottom. At density 3 these are
        // 60px and 12px.
        val outer = 20f * density
        val inner = 4f * density
        val rows = sourceRows
        val lastIndex = rows.lastIndex
        rows.forEachIndexed { index, item ->
            val selected = item.source == source
            val isFirst = index == 0
            val isLast = index == lastIndex
            val topStart = if (isFirst) outer else inner
            val topEnd = if (isFirst) outer else inner
            val bottomStart = if (isLast) outer else inner
            val bottomEnd = if (isLast) outer else inner
            val rowShape = ShapeAppearanceModel.builder()
                .setTopLeftCornerSize(topStart)
                .setTopRightCornerSize(topEnd)
                .setBottomRightCornerSize(bottomEnd)
                .setBottomLeftCornerSize(bottomStart)
                .build()
            val base = MaterialShapeDrawable(rowShape).apply {
                fillColor = ColorStateList.valueOf(if (selected) selectedFill else baseContainer)
            }
            // The white mask limits the ripple to the row's rounded shape; its colour is not
            // drawn.
            val rippleMask = MaterialShapeDrawable(rowShape).apply {
                fillColor = ColorStateList.valueOf(Color.WHITE)
            }
            item.row.background = RippleDrawable(
                ColorStateList.valueOf(withAlpha(accent, 0.16f)),
                base,
                rippleMask
            )
            // The accessibility delegate set in onCreate reports this as the radio button's
            // checked state.
            item.row.isSelected = selected
            item.tile.backgroundTintList = ColorStateList.valueOf(
                if (selected) accent else normalIconTile
            )
            item.icon.imageTintList = ColorStateList.valueOf(
                if (selected) selectedIcon else normalIcon
            )
            item.check.imageTintList = ColorStateList.valueOf(accent)
            // INVISIBLE rather than GONE keeps the check's space, so rows don't shift when the
            // selection moves.
            item.check.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        }
    }

    // ── Action buttons ────────────────────────────────────────────────────────
    fun updateActionButtons() {
        // Favorites and gallery each need at least two items, categories at least one, and an
        // unknown source never qualifies. For example, a gallery with one photo gives false.
        val canEnable = when (source) {
            "favorites" -> selectedFavorites >= 2
            "category" -> selectedCategories.isNotEmpty()
            "gallery" -> galleryUris.size >= 2
            else -> false
        }
        val isEnabled = settings.isAutoWallpaperEnabled
        val hasSettings = isEnabled
        // The button stays usable while auto-wallpaper is on even if the current choice is
        // incomplete, because it then acts as a disable button.
        btnEnable.isEnabled = canEnable || hasSettings
        btnEnable.alpha = 1f
        // Enabled with a valid choice reads "save changes", enabled without one reads "disable",
        // and off reads "enable".
        btnEnable.text = when {
            isEnabled && canEnable -> getString(R.string.auto_wallpaper_save_changes)
            isEnabled -> getString(R.string.auto_wallpaper_disable)
            else -> getString(R.string.auto_wallpaper_enable)
        }
        // Primary button: solid accent fill + readable content color for that accent.
        val accent = resolveAccentColor()
        val primaryModernBg =
            resolveColor(this, android.R.attr.colorBackground,
                resolveColor(this, MaterialR.attr.colorSurface, Color.WHITE))
        val primaryDisabledBg =
            ColorUtils.blendARGB(primaryModernBg, accent, 0.30f)
        val primaryDisabledFg =
            resolveColor(this, MaterialR.attr.colorOnSurfaceVariant, Color.GRAY)
        // Enabled buttons get the accent fill with white or black text by accent darkness.
        // Disabled ones get a 30% accent blend over the background with onSurfaceVariant text.
        val btnBg = if (canEnable || hasSettings) accent else primaryDisabledBg
        val btnFg = when {
            canEnable || hasSettings -> if (accent.isDark) Color.WHITE else Color.BLACK
            else -> primaryDisabledFg
        }
        btnEnable.backgroundTintList = ColorStateList.valueOf(btnBg)

        // Secondary button: outlined accent style, readable in both themes.
        btnDisable.visibility = if (hasSettings) View.VISIBLE else View.GONE
        btnDisable.setTextColor(accent)
        btnDisable.strokeColor = ColorStateList.valueOf(withAlpha(accent, 0.5f))
        // Set again on every call. It turns off the three auto-wallpaper keys, cancels the worker,
        // and redraws the chip and buttons.
        btnDisable.setOnClickListener {
            settings.prefs.edit()
                .putBoolean("auto_wallpaper_enabled", false)
                .putBoolean("auto_slider_state", false)
                .putString("auto_slider", "off")
                .apply()
            AutoWallpaperWorker.cancel(this)
            updateStatusChip(false)
            updateActionButtons()
        }

        btnEnable.setTextColor(btnFg)
        btnEnable.iconTint = ColorStateList.valueOf(btnFg)

        freeBannerAction.setOnClickListener {
            startActivity(
                Intent(this, GetPremiumActivity::class.java)
                    .putExtra("extra_accent_color", resolveAccentColor())
            )
        }

        // isEnabled and canEnable are captured from this call. They stay current because every
        // change to the inputs calls updateActionButtons, which sets a new listener.
        btnEnable.setOnClickListener {
            if (isEnabled && !canEnable) {
                // Nothing new to save: the button reads "Disable" here
                settings.prefs.edit()
                    .putBoolean("auto_wallpaper_enabled", false)
                    .putBoolean("auto_slider_state", false)
                    .putString("auto_slider", "off")
                    .apply()
                AutoWallpaperWorker.cancel(this)
            } else {
                // Enabling also turns on the periodic wallpaper slider backed by the
                // same source; source and categories are saved along with it.
                val autoSource = when (source) {
                    "category" -> "category"
                    "gallery" -> "gallery"
                    else -> "favorites"
                }
                // The target comes from the checked button; an unchecked group maps to "both".
                // Categories are saved only for the category source, otherwise an empty string.
                settings.prefs.edit()
                    .putString(
                        "auto_wallpaper_screen_target", when (targetChips.checkedButtonId) {
                            R.id.aw_target_home -> "home"; R.id.aw_target_lock -> "lock"; else -> "both"
                        }
                    )
                    .putBoolean("auto_wallpaper_enabled", true)
                    .putString("auto_wallpaper_source", source)
                    .putString(
                        "auto_wallpaper_categories",
                        if (source == "category") selectedCategories.joinToString(",") else ""
                    )
                    .putBoolean("auto_slider_state", true)
                    .putString("auto_slider", autoSource)
                    .apply()
                // The first change runs now (or when due, if one was made within the interval).
                AutoWallpaperWorker.schedule(this, 0L, false)
            }
            // Redraws from the values just written, so the chip and button text follow the new
            // state.
            updateStatusChip(settings.isAutoWallpaperEnabled)
            updateActionButtons()
        }
    }

    /**
     * The hint shows only when no photos exist, the list only when some do. The adapter gets a
     * snapshot copy, so later changes to galleryUris reach it only on the next call.
     */
    fun updateGalleryViews() {
        val empty = galleryUris.isEmpty()
        galleryHint.visibility = if (!empty) View.GONE else View.VISIBLE
        galleryRv.visibility = if (empty) View.GONE else View.VISIBLE
        galleryAdapter?.let {
            it.items = galleryUris.toList()
            it.notifyDataSetChanged()
        }
        val count = galleryUris.size
        // The photo count is passed as the format argument of the "change photos" string.
        galleryAddBtn.text = if (!empty) getString(R.string.auto_wallpaper_change_photos, count)
        else getString(R.string.auto_wallpaper_add_photos)
        // The photo count decides whether the gallery source can be enabled.
        updateActionButtons()
    }

    // ── Members the helper files use ──────────────────────────────────────────
    val selectedSource: String get() = source

    /**
     * Same work as updateActionButtons, under the name the helper files call.
     */
    fun updateEnableButton() = updateActionButtons()

    /**
     * Same result as resolveAccentColor.
     */
    fun pageAccentColor(): Int = resolveAccentColor()

    /** Zero when no colour could be taken (applyExtractedAccent then leaves the styling alone). */
    suspend fun extractAccentFromWallpaper(wallpaper: Wallpaper): Int = extractWallpaperAccent(wallpaper) ?: 0

    /** Up to three wallpapers of the chosen source in the preview cards. */
    fun refreshPreview() {
        // URLs are loaded on IO, then bound on the main dispatcher to the left, centre and right
        // cards in that order.
        lifecycleScope.launch {
            val urls = withContext(Dispatchers.IO) { loadPreviewUrls() }
            // When fewer than three URLs come back, the remaining cards are given null data.
            listOf(previewLeft, previewCenter, previewRight).forEachIndexed { i, view -> view.load(urls.getOrNull(i)) }
        }
    }
}
