/*
 * Lets the user pick a font, color, time format, clock height and subject zoom for a depth clock,
 * shows a live preview, and hands the chosen DepthClockConfig to a listener. The caller stores
 * background and foreground bitmaps in the companion with setPreviewBitmaps, then creates the
 * sheet with newInstance, whose arguments carry the clock's vertical position, a source hash and
 * an automatic color. When the view is created, the sheet builds a tab strip and four pager pages
 * in code, then scales the two bitmaps off the main thread. Each selection setter updates one
 * state field, restyles its buttons and redraws the preview through DepthClockRenderer, but only
 * once the scaled bitmaps exist. Apply checks premium access for premium fonts, builds the final
 * config and dismisses. onDestroyView recycles the sheet's own bitmaps and drops every view
 * reference and the shared companion bitmaps.
 */
package dev.ralvirex.frames.ui.fragments.viewer

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.BrandKit
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.ui.ProBadgeDrawable
import dev.ralvirex.frames.ui.live.DepthClockConfig
import dev.ralvirex.frames.ui.live.DepthClockRenderer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.pow

/**
 * Bottom sheet for customizing the depth clock.
 *
 * Layout structure:
 *   [ Live clock preview (wallpaper with real renderer output) ]
 *   [ Tab strip: Font · Color · Height · Zoom                  ]
 *   [ Pager with one page per tab                              ]
 */
class DepthClockStyleSheet : BottomSheetDialogFragment() {

    /**
     * Holds the argument keys, the layout constants and the preview bitmaps. The bitmaps are kept
     * here rather than in the arguments Bundle, so every instance of the sheet reads the same
     * pair.
     */
    companion object {
        const val TAG = "depth_clock_style_sheet"
        private const val ARG_SOURCE_HASH = "sourceHash"
        private const val ARG_POSITION_Y = "positionY"
        private const val ARG_AUTO_COLOR = "autoColor"
        /**
         * Width in pixels that both preview bitmaps are scaled to; the height follows the
         * background's aspect ratio.
         */
        private const val PREVIEW_WIDTH = 540
        /**
         * Starting values of the height and zoom sliders, which also give the "1.0×" labels shown
         * before the user changes anything.
         */
        private const val DEFAULT_HEIGHT_SCALE = 1.0f
        private const val DEFAULT_SUBJECT_SCALE = 1.0f
        /**
         * Fill of the rounded sheet background that onCreateDialog installs.
         */
        private val SHEET_BG_COLOR: Int = Color.parseColor("#1C1C1E")

        /** Fonts that require premium access. */
        private val PRO_FONT_KEYS: Set<String> = DepthClockConfig.PREMIUM_FONT_KEYS

        // Static bitmaps set by the caller before show(), cleared in onDestroyView.
        private var staticBg: Bitmap? = null
        private var staticFg: Bitmap? = null

        /**
         * Must run before the sheet's view is created, because loadPreviewAsync reads both fields
         * once and returns without a preview if either is null. This class only holds references
         * to these bitmaps and never recycles them.
         */
        fun setPreviewBitmaps(bg: Bitmap, fg: Bitmap) {
            staticBg = bg; staticFg = fg
        }

        /**
         * Also called from onDestroyView, so a sheet shown later needs a fresh setPreviewBitmaps
         * call to get a preview.
         */
        fun clearPreviewBitmaps() {
            staticBg = null; staticFg = null
        }

        /**
         * positionY is read both when rendering the preview and when applying, sourceHash only
         * when applying, and autoColor once, in onViewCreated.
         */
        fun newInstance(
            positionY: Float,
            sourceHash: String,
            autoColor: Int
        ): DepthClockStyleSheet {
            return DepthClockStyleSheet().apply {
                arguments = Bundle().apply {
                    putFloat(ARG_POSITION_Y, positionY)
                    putString(ARG_SOURCE_HASH, sourceHash)
                    putInt(ARG_AUTO_COLOR, autoColor)
                }
            }
        }
    }

    /**
     * Receives the final config when Apply is tapped; onApplyClicked skips the call when no
     * listener is set.
     */
    interface OnStyleAppliedListener {
        fun onDepthClockStyleApplied(config: DepthClockConfig)
    }

    // ── State ─────────────────────────────────────────────────────────────
    private var selectedFont: String = "dcf_sixcaps_regular"
    /**
     * The category decides which font keys appear as chips; rebuildFontChips replaces selectedFont
     * with the category's first key when the current font is not offered there.
     */
    private var selectedFontCategory: DepthClockConfig.FontCategory = DepthClockConfig.FontCategory.LONG
    private var selectedColor: Int = Color.WHITE
    /**
     * updatePreview and onApplyClicked both map this to use24Hour: SYSTEM gives null, HOUR_12
     * gives false, HOUR_24 gives true.
     */
    private var selectedFormat: Format = Format.SYSTEM
    private var selectedHeightScale: Float = DEFAULT_HEIGHT_SCALE
    private var selectedSubjectScale: Float = DEFAULT_SUBJECT_SCALE
    /**
     * Color read from the arguments; it fills the Auto chip and is the value stored when that chip
     * is tapped.
     */
    private var autoColor: Int = Color.WHITE

    /**
     * Downscaled copies owned by this fragment and produced by loadPreviewAsync; while either is
     * null, updatePreview returns without drawing.
     */
    private var scaledBg: Bitmap? = null
    private var scaledFg: Bitmap? = null
    /**
     * Last rendered preview. updatePreview stores the new bitmap before recycling this one, and
     * onDestroyView recycles whichever is current.
     */
    private var currentPreviewBitmap: Bitmap? = null

    /**
     * Public so the host can attach it after newInstance.
     */
    var listener: OnStyleAppliedListener? = null

    // ── View refs ─────────────────────────────────────────────────────────
    private var previewImage: ImageView? = null
    private var stylePager: ViewPager2? = null
    private var tabStrip: LinearLayout? = null
    private var btnApply: MaterialButton? = null

    // Font page inline views
    private var tabFontLong: MaterialButton? = null
    private var tabFontStylish: MaterialButton? = null
    private var tabFontBold: MaterialButton? = null
    /**
     * The inner row of the font page's HorizontalScrollView; rebuildFontChips empties and refills
     * it on every category change.
     */
    private var fontChipsContainer: LinearLayout? = null

    // Color page rows
    private var chipColorWhite: MaterialButton? = null
    private var chipColorBlack: MaterialButton? = null
    private var chipColorAuto: MaterialButton? = null
    /**
     * The format buttons sit on the Color page but follow selectedFormat, not selectedColor.
     */
    private var chipFormatSystem: MaterialButton? = null
    private var chipFormat12h: MaterialButton? = null
    private var chipFormat24h: MaterialButton? = null

    // Height page
    private var sizeValueText: TextView? = null
    private var sizeSlider: Slider? = null
    // Zoom page
    private var subjectZoomValueText: TextView? = null
    private var subjectZoomSlider: Slider? = null
    // ── Constants ─────────────────────────────────────────────────────────
    private val pageLabels = listOf("Font", "Color", "Height", "Zoom")

    // ── Caches ────────────────────────────────────────────────────────────
    private val typefaceCache = mutableMapOf<String, Typeface?>()

    // ── Immersive sheet ───────────────────────────────────────────────────

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The bottom-sheet container can only be looked up once the dialog is showing, so its
        // background is replaced in the show listener; if it is not found, the default background
        // stays.
        dialog.setOnShowListener {
            val sheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                ?: return@setOnShowListener

            // 28dp in pixels; for example, a density of 2.625 gives 73.5px.
            val cornerRadius = sheet.resources.displayMetrics.density * 28f
            // Rounded top corners only
            val shapeDrawable = android.graphics.drawable.GradientDrawable().apply {
                setColor(SHEET_BG_COLOR)
                // GradientDrawable takes eight radii, an x/y pair per corner clockwise from
                // top-left, so only the two top corners are rounded.
                cornerRadii = floatArrayOf(
                    cornerRadius, cornerRadius, // top-left
                    cornerRadius, cornerRadius, // top-right
                    0f, 0f, // bottom-right
                    0f, 0f  // bottom-left
                )
            }
            sheet.background = shapeDrawable

        }
        return dialog
    }

    /**
     * Inflates without attaching, because the dialog fragment attaches the view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_depth_clock_style, container, false)

    /**
     * Any exception thrown by the base dismiss is caught and discarded, so callers never see it.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) { /* Ignored */
        }
    }

    /**
     * The three bitmaps created by this fragment are recycled here. The companion bitmaps are only
     * dereferenced through clearPreviewBitmaps, because the caller owns them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        currentPreviewBitmap?.recycle()
        currentPreviewBitmap = null
        scaledBg?.recycle()
        scaledBg = null
        scaledFg?.recycle()
        scaledFg = null
        typefaceCache.clear()
        previewImage = null
        stylePager = null
        tabStrip = null
        btnApply = null
        // Inline view refs
        tabFontLong = null; tabFontStylish = null; tabFontBold = null
        fontChipsContainer = null
        chipColorWhite = null; chipColorBlack = null; chipColorAuto = null
        chipFormatSystem = null; chipFormat12h = null; chipFormat24h = null
        sizeValueText = null; sizeSlider = null
        subjectZoomValueText = null; subjectZoomSlider = null
        // Emptied so that a recreated view builds a fresh tab list instead of appending to stale
        // containers.
        tabViews.clear()
        clearPreviewBitmaps()
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Transparent so the rounded sheet background set in onCreateDialog shows around the
        // content.
        view.setBackgroundColor(Color.TRANSPARENT)

        // Read before setupViewPager, because buildColorPage uses autoColor to fill and outline
        // the Auto chip and to pick its text color.
        autoColor = arguments?.getInt(ARG_AUTO_COLOR, Color.WHITE) ?: Color.WHITE

        previewImage = view.findViewById(R.id.preview_image)
        stylePager = view.findViewById(R.id.style_pager)
        tabStrip = view.findViewById(R.id.tab_strip)
        btnApply = view.findViewById(R.id.btn_style_apply)

        // Rounded corners for preview image via background path clip (outline clipping)
        val cornerRadiusPx = 16f * resources.displayMetrics.density
        // With the outline taken from the rounded background and clipToOutline on, the preview
        // bitmap is clipped to 16dp corners.
        previewImage?.let {
            val bg = android.graphics.drawable.GradientDrawable().apply {
                setColor(Color.parseColor("#1A000000"))
                cornerRadius = cornerRadiusPx
            }
            it.background = bg
            it.clipToOutline = true
            it.outlineProvider = android.view.ViewOutlineProvider.BACKGROUND
        }

        // setupViewPager ends with initial selections that call updatePreview. Those calls return
        // early because the scaled bitmaps do not exist yet, so the first real render comes from
        // the end of loadPreviewAsync.
        setupTabStrip()
        setupViewPager()
        btnApply?.setOnClickListener { onApplyClicked() }
        loadPreviewAsync()
    }

    // ── Apply ─────────────────────────────────────────────────────────────

    private fun onApplyClicked() {
        // Premium gate: check if the selected font is premium
        if (!isPremiumUser() && selectedFont in PRO_FONT_KEYS) {
            // Only Apply is gated. Premium fonts can still be selected and previewed, and the
            // premium check is repeated on every tap.
            showPremiumGate()
            return
        }
        // Falls back to the clock position of a default DepthClockConfig when there are no
        // arguments or the key is missing.
        val savedPositionY = arguments?.getFloat(ARG_POSITION_Y, DepthClockConfig().clockPositionY)
            ?: DepthClockConfig().clockPositionY
        val sourceHash = arguments?.getString(ARG_SOURCE_HASH, "") ?: ""
        val timeFormatOverride = when (selectedFormat) {
            Format.SYSTEM -> null
            Format.HOUR_12 -> false
            Format.HOUR_24 -> true
        }
        // The one chosen color goes into all four color fields, so the hours, minutes and date
        // share the clock color.
        val config = DepthClockConfig(
            fontFamily = selectedFont,
            clockColor = selectedColor, hourColor = selectedColor, minuteColor = selectedColor, dateColor = selectedColor,
            clockHeightScale = selectedHeightScale,
            subjectScale = selectedSubjectScale,
            clockPositionY = savedPositionY,
            use24Hour = timeFormatOverride,
            sourceHash = sourceHash
        )
        // The listener receives the config before the sheet closes. dismissAllowingStateLoss does
        // not throw when the host's state has already been saved.
        listener?.onDepthClockStyleApplied(config)
        dismissAllowingStateLoss()
    }

    // ── Tab strip ─────────────────────────────────────────────────────────

    private val tabViews = mutableListOf<LinearLayout>()

    private fun setupTabStrip() {
        val strip = tabStrip ?: return
        tabViews.clear()
        // The index in pageLabels becomes the page each tab opens, so this order must match the
        // page list in setupViewPager.
        pageLabels.forEachIndexed { index, label ->
            val tab = buildTabItem(requireContext(), label, index)
            strip.addView(tab)
            tabViews.add(tab)
        }
        highlightTab(0)
    }

    /**
     * Relies on buildTabItem's child order, label at 0 and underline at 1; containers that do not
     * match are skipped.
     */
    private fun highlightTab(selected: Int) {
        tabViews.forEachIndexed { i, container ->
            val text = container.getChildAt(0) as? TextView ?: return@forEachIndexed
            val indicator = container.getChildAt(1) ?: return@forEachIndexed
            val isSelected = i == selected
            text.alpha = if (isSelected) 1.0f else 0.45f
            text.typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            indicator.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        }
    }

    // ── ViewPager2 ────────────────────────────────────────────────────────

    private fun setupViewPager() {
        val ctx = requireContext()
        val pager = stylePager ?: return

        // Page indices match pageLabels, so tab i and page i refer to the same section.
        val pages = listOf<View>(
            buildFontPage(ctx),   // 0
            buildColorPage(ctx),  // 1
            buildHeightPage(ctx), // 2
            buildZoomPage(ctx)    // 3
        )
        // Tab clicks and swipes both change the current page, and each change reaches highlightTab
        // through the callback below.
        pager.adapter = StylePagerAdapter(pages)
        // Update tab underline on swipe
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = highlightTab(position)
        })
        // Keep horizontal swipes on the pager's inner RecyclerView from being
        // intercepted by its parent.
        fixViewPagerTouchConflict(pager)

        // Establishes the starting state and button styling. The font chips are built here for the
        // first time, through selectFontCategory and rebuildFontChips.
        selectFontCategory(DepthClockConfig.FontCategory.LONG)
        selectColor(Color.WHITE)
        selectFormat(Format.SYSTEM)
    }

    /**
     * Records the finger position on ACTION_DOWN and, on each ACTION_MOVE, asks the parent of
     * the [ViewPager2]'s inner [RecyclerView] not to intercept when the gesture is mainly
     * horizontal. Vertical gestures are left alone.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun fixViewPagerTouchConflict(pager: ViewPager2) {
        // ViewPager2's first child is expected to be its internal RecyclerView; if it is not, no
        // listener is installed.
        val rv = pager.getChildAt(0) as? RecyclerView ?: return
        rv.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            private var startX = 0f
            private var startY = 0f

            // Always returns false, so the listener never takes over the gesture and only changes
            // whether the parent may intercept it.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        startX = e.x; startY = e.y
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // Only block parent interception for clear horizontal intent.
                        val dx = abs(e.x - startX)
                        val dy = abs(e.y - startY)
                        // Example: a move of 30px right and 10px down gives dx 30 > dy 10, so the
                        // parent is told not to intercept; equal distances count as vertical and
                        // are left to the parent.
                        if (dx > dy) {
                            rv.parent.requestDisallowInterceptTouchEvent(true)
                        }
                    }
                }
                return false
            }
        })
    }

    /**
     * Serves page views that were already built instead of inflating them. Because viewType equals
     * position, each page has its own view type and a holder is never reused for a different page.
     */
    inner class StylePagerAdapter(private val pages: List<View>) :
        RecyclerView.Adapter<StylePagerAdapter.VH>() {
        override fun getItemCount() = pages.size
        override fun getItemViewType(position: Int) = position
        /**
         * Each page is forced to fill the pager, so match_parent children inside the pages measure
         * against the full page height.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            // Fill the parent fully so the internal layouts can use match_parent height
            pages[viewType].layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            return VH(pages[viewType])
        }

        /**
         * Nothing to bind, because each page view keeps its own state and listeners.
         */
        override fun onBindViewHolder(holder: VH, position: Int) = Unit
        inner class VH(view: View) : RecyclerView.ViewHolder(view)
    }

    // ── Page builders ─────────────────────────────────────────────────────

    /** Vertical page container with side and vertical padding */
    private fun pageRoot(ctx: Context): LinearLayout = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // 20dp of side padding and 8dp of top and bottom padding, shared by all four pages.
        setPadding(dpToPx(20f), dpToPx(8f), dpToPx(20f), dpToPx(8f))
    }

    // ── Page 0 · Font ─────────────────────────────────────────────────────

    private fun buildFontPage(ctx: Context): View {
        val root = pageRoot(ctx)

        // 1. Font category tabs: Long · Stylish · Bold
        val catTabs = hRow(ctx, topPx = 0, bottomPx = dpToPx(10f))
        // Stored in fields so refreshFontCategoryTabs can restyle the three buttons whenever the
        // category changes.
        tabFontLong = buildFontPageCatBtn(
            ctx, "Long",
            onClick = { selectFontCategory(DepthClockConfig.FontCategory.LONG) }
        )
        tabFontStylish = buildFontPageCatBtn(
            ctx, "Stylish",
            onClick = { selectFontCategory(DepthClockConfig.FontCategory.STYLISH) }
        )
        tabFontBold = buildFontPageCatBtn(
            ctx, "Bold",
            onClick = { selectFontCategory(DepthClockConfig.FontCategory.BOLD) }
        )
        catTabs.addView(tabFontLong)
        catTabs.addView(tabFontStylish)
        catTabs.addView(tabFontBold)
        root.addView(catTabs)

        // 2. Font chip row (horizontally scrollable)
        val scroll = HorizontalScrollView(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            isHorizontalScrollBarEnabled = false
        }
        // The row starts empty; its chips are added by rebuildFontChips.
        val container = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Trailing padding balances the last chip's margin, which only applies toward the next
            // chip.
            setPadding(0, 0, dpToPx(8f), 0)
        }
        fontChipsContainer = container
        scroll.addView(container)
        root.addView(scroll)

        return root
    }

    /** Compact text-only category button for the font page */
    private fun buildFontPageCatBtn(ctx: Context, label: String, onClick: () -> Unit): MaterialButton =
        MaterialButton(ctx, null, com.google.android.material.R.attr.materialButtonStyle).apply {
            text = label
            textSize = 12f
            setTextColor(Color.WHITE)
            isAllCaps = false
            // With the default insets removed, the 38dp layout height is the visible height, and
            // the 19dp corner radius (half of it) gives a pill shape.
            insetTop = 0; insetBottom = 0
            minWidth = 0; minimumWidth = 0
            // Zero width with weight 1, so the three category buttons share the row equally.
            layoutParams = LinearLayout.LayoutParams(0, dpToPx(38f), 1f).apply {
                marginEnd = dpToPx(6f)
            }
            cornerRadius = dpToPx(19f)
            setOnClickListener { onClick() }
        }

    // ── Page 1 · Clock Color ──────────────────────────────────────────────

    private fun buildColorPage(ctx: Context): View {
        val root = pageRoot(ctx)

        // Color label
        root.addView(sectionLabel(ctx, "COLOR"))

        // 3 color buttons
        val colorRow = hRow(ctx, topPx = dpToPx(10f), bottomPx = dpToPx(18f))
        // White text would vanish on the white fill, so this chip uses black text.
        chipColorWhite = buildColorPageColorBtn(ctx, "White", Color.WHITE, Color.BLACK) {
            selectColor(
                Color.WHITE
            )
        }
        // The button is filled with #111111, but tapping it stores Color.BLACK, which is the value
        // refreshColorChips compares against.
        chipColorBlack = buildColorPageColorBtn(ctx, "Black", Color.parseColor("#111111"), Color.WHITE) {
            selectColor(
                Color.BLACK
            )
        }.apply {
            // These build-time strokes only last until selectColor at the end of setupViewPager
            // runs refreshColorChips, which replaces them.
            strokeColor = ColorStateList.valueOf(Color.parseColor("#44FFFFFF"))
        }
        // contrastColor picks black or white text so the label stays readable whatever autoColor
        // is.
        chipColorAuto = buildColorPageColorBtn(ctx, "Auto", autoColor, contrastColor(autoColor)) {
            selectColor(
                autoColor
            )
        }.apply {
            strokeColor = ColorStateList.valueOf(autoColor)
        }
        colorRow.addView(chipColorWhite)
        colorRow.addView(chipColorBlack)
        colorRow.addView(chipColorAuto)
        root.addView(colorRow)

        // Time Format label
        root.addView(sectionLabel(ctx, "TIME FORMAT"))

        // Format row
        val fmtRow = hRow(ctx, topPx = dpToPx(10f), bottomPx = 0)
        chipFormatSystem = buildColorPageFmtBtn(ctx, "System") { selectFormat(Format.SYSTEM) }
        chipFormat12h = buildColorPageFmtBtn(ctx, "12h") { selectFormat(Format.HOUR_12) }
        chipFormat24h = buildColorPageFmtBtn(ctx, "24h") { selectFormat(Format.HOUR_24) }
        fmtRow.addView(chipFormatSystem)
        fmtRow.addView(chipFormat12h)
        fmtRow.addView(chipFormat24h)
        root.addView(fmtRow)

        return root
    }

    /** Weighted color button with rounded corners */
    private fun buildColorPageColorBtn(
        ctx: Context,
        label: String,
        fillColor: Int,
        textColor: Int,
        onClick: () -> Unit
    ): MaterialButton =
        MaterialButton(ctx, null, com.google.android.material.R.attr.materialButtonStyle).apply {
            text = label
            textSize = 13f
            setTextColor(textColor)
            isAllCaps = false
            insetTop = 0; insetBottom = 0
            layoutParams = LinearLayout.LayoutParams(0, dpToPx(50f), 1f).apply {
                marginEnd = dpToPx(8f)
            }
            backgroundTintList = ColorStateList.valueOf(fillColor)
            // 25dp is half the 50dp height, so the color buttons are pills; the format buttons use
            // 23dp on 46dp for the same effect.
            cornerRadius = dpToPx(25f)
            strokeWidth = dpToPx(1f)
            setOnClickListener { onClick() }
        }

    /** Format row button */
    private fun buildColorPageFmtBtn(ctx: Context, label: String, onClick: () -> Unit): MaterialButton =
        MaterialButton(ctx, null, com.google.android.material.R.attr.materialButtonStyle).apply {
            text = label
            textSize = 13f
            setTextColor(Color.WHITE)
            isAllCaps = false
            insetTop = 0; insetBottom = 0
            layoutParams = LinearLayout.LayoutParams(0, dpToPx(46f), 1f).apply {
                marginEnd = dpToPx(8f)
            }
            backgroundTintList = ColorStateList.valueOf(Color.parseColor("#22FFFFFF"))
            cornerRadius = dpToPx(23f)
            strokeWidth = dpToPx(1f)
            strokeColor = ColorStateList.valueOf(Color.parseColor("#33FFFFFF"))
            setOnClickListener { onClick() }
        }

    // ── Page 2 · Clock Height ─────────────────────────────────────────────

    private fun buildHeightPage(ctx: Context): View {
        val root = pageRoot(ctx)

        root.addView(sectionLabel(ctx, "CLOCK HEIGHT"))
        // Labels are formatted to one decimal place, so 1.0f shows as "1.0×".
        sizeValueText = bigValueLabel(ctx, "%.1f×".format(DEFAULT_HEIGHT_SCALE))
        root.addView(sizeValueText)
        // Range 1.0 to 2.5 with a 0.1 step gives 16 positions. Each change rewrites the label and
        // renders a new preview.
        sizeSlider = styledSlider(ctx, 1.0f, 2.5f, DEFAULT_HEIGHT_SCALE, 0.1f) { v ->
            selectedHeightScale = v
            sizeValueText?.text = "%.1f×".format(v)
            // Each slider step renders a full preview bitmap on the main thread.
            updatePreview()
        }
        root.addView(sizeSlider)
        root.addView(minMaxRow(ctx, "1.0×", "2.5×"))

        return root
    }

    // ── Page 3 · Subject Zoom ─────────────────────────────────────────────

    private fun buildZoomPage(ctx: Context): View {
        val root = pageRoot(ctx)

        root.addView(sectionLabel(ctx, "SUBJECT ZOOM"))
        subjectZoomValueText = bigValueLabel(ctx, "%.1f×".format(DEFAULT_SUBJECT_SCALE))
        root.addView(subjectZoomValueText)
        // Range 0.5 to 1.5 with a 0.05 step gives 21 positions. The label keeps one decimal place,
        // so neighbouring steps can show the same text.
        subjectZoomSlider = styledSlider(ctx, 0.5f, 1.5f, DEFAULT_SUBJECT_SCALE, 0.05f) { v ->
            selectedSubjectScale = v
            subjectZoomValueText?.text = "%.1f×".format(v)
            updatePreview()
        }
        root.addView(subjectZoomSlider)
        root.addView(minMaxRow(ctx, "0.5×", "1.5×"))

        return root
    }

    // ── Shared builder helpers ────────────────────────────────────────────

    /** Small all-caps section label, letter-spaced */
    private fun sectionLabel(ctx: Context, text: String): TextView =
        TextView(ctx).apply {
            this.text = text
            textSize = 11f
            letterSpacing = 0.1f
            isAllCaps = true
            setTextColor(Color.parseColor("#B3FFFFFF"))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

    /** Big centered numeric value, bold, large size */
    private fun bigValueLabel(ctx: Context, text: String): TextView =
        TextView(ctx).apply {
            this.text = text
            textSize = 46f
            // Passing the current typeface with BOLD keeps the default family and only changes the
            // style.
            setTypeface(this.typeface, Typeface.BOLD)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dpToPx(2f); bottomMargin = dpToPx(2f) }
        }

    /** White slider with negative side margins that reports value changes to [onChange] */
    @SuppressLint("RestrictedApi")
    private fun styledSlider(
        ctx: Context,
        min: Float, max: Float, initial: Float, step: Float,
        onChange: (Float) -> Unit
    ): Slider =
        Slider(ctx, null).apply {
            // Negative side margins let the slider reach 8dp into the page padding on each side.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = -dpToPx(8f)
                marginEnd   = -dpToPx(8f)
            }
            // Range is set before value, because Slider requires the value to lie within
            // valueFrom..valueTo and on a step.
            valueFrom = min
            valueTo = max
            value = initial
            stepSize = step
            setTickVisible(false)
            trackActiveTintList = ColorStateList.valueOf(Color.WHITE)
            trackInactiveTintList = ColorStateList.valueOf(Color.parseColor("#44FFFFFF"))
            thumbTintList = ColorStateList.valueOf(Color.WHITE)
            thumbRadius = dpToPx(10f)
            // Fires on every value change, and onChange receives the new value each time.
            addOnChangeListener { _, v, _ -> onChange(v) }
        }

    /** Min/max label row for sliders */
    private fun minMaxRow(ctx: Context, minLabel: String, maxLabel: String): LinearLayout {
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dpToPx(2f) }

            addView(minMaxRowHint(ctx, minLabel))
            // A zero-size spacer with weight 1 takes the free width, pushing the max label to the
            // right edge.
            addView(View(ctx).apply {
                layoutParams = LinearLayout.LayoutParams(0, 0, 1f)
            })
            addView(minMaxRowHint(ctx, maxLabel))
        }
    }

    private fun minMaxRowHint(ctx: Context, label: String): TextView =
        TextView(ctx).apply {
            this.text = label
            textSize = 11f
            setTextColor(Color.parseColor("#66FFFFFF"))
        }

    /** Horizontal linear layout with given top/bottom margins */
    private fun hRow(ctx: Context, topPx: Int, bottomPx: Int): LinearLayout {
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                this.topMargin    = topPx
                this.bottomMargin = bottomPx
            }
        }
    }

    // ── Tab item ──────────────────────────────────────────────────────────

    /** Tab item: label above, small white underline below. */
    private fun buildTabItem(ctx: Context, label: String, page: Int): LinearLayout {
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
            )
            // A tap only moves the pager; the highlight follows from the page-change callback
            // registered in setupViewPager.
            setOnClickListener { stylePager?.setCurrentItem(page) }

            // Label
            addView(TextView(ctx).apply {
                text = label
                textSize = 13f
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                setPadding(0, 0, 0, dpToPx(6f))
            })

            // Underline indicator (visible only for selected tab)
            addView(View(ctx).apply {
                // A 20dp by 2dp underline that stays invisible until highlightTab selects this
                // tab.
                layoutParams = LinearLayout.LayoutParams(dpToPx(20f), dpToPx(2f))
                setBackgroundColor(Color.WHITE)
                visibility = View.INVISIBLE
            })
        }
    }

    // ── Font category chips ───────────────────────────────────────────────

    private fun refreshFontCategoryTabs() {
        // Buttons that are still null, before the font page is built, are skipped.
        listOf(
            tabFontLong to DepthClockConfig.FontCategory.LONG,
            tabFontStylish to DepthClockConfig.FontCategory.STYLISH,
            tabFontBold to DepthClockConfig.FontCategory.BOLD
        ).forEach { (btn, cat) ->
            if (btn == null) return@forEach
            val isSelected = cat == selectedFontCategory
            btn.backgroundTintList = ColorStateList.valueOf(
                if (isSelected) Color.WHITE else Color.parseColor("#22FFFFFF")
            )
            btn.setTextColor(if (isSelected) Color.BLACK else Color.WHITE)
            btn.alpha = if (isSelected) 1.0f else 0.8f
        }
    }

    // ── Font selection chips ──────────────────────────────────────────────

    private fun rebuildFontChips() {
        val container = fontChipsContainer ?: return
        container.removeAllViews()

        // The row has already been emptied, so a category with no entry in FONTS_BY_CATEGORY
        // leaves it blank.
        val allKeys = DepthClockConfig.FONTS_BY_CATEGORY[selectedFontCategory] ?: return
        // Brand kit fonts are appended when the kit is unlocked
        val brandKeys = if (BrandKit.isUnlocked(requireContext())) {
            BrandKit.fonts(requireContext()).map { it.fontKey }
        } else {
            emptyList()
        }
        val availableKeys = allKeys + brandKeys
        // Falls back to the category's first key, which requires that category's list to be
        // non-empty.
        if (selectedFont !in availableKeys) selectedFont = allKeys.first()

        val ctx = requireContext()
        // Each chip is 72dp by 60dp, followed by an 8dp gap.
        val chipW = dpToPx(72f)
        val chipH = dpToPx(60f)
        val gap   = dpToPx(8f)
        val cardRadius = dpToPx(12f).toFloat()

        // Typefaces go through the cache, so switching categories does not resolve the same font
        // twice.
        availableKeys.forEach { key ->
            val typeface = resolveTypefaceCachedByKey(key)

            // 1. Build text component
            val sampleText = TextView(ctx).apply {
                // Fixed sample time drawn in each chip's font, independent of the clock.
                text = "5:18"
                textSize = 20f
                // Fonts that resolve to null are shown in the default bold typeface.
                this.typeface = typeface ?: Typeface.DEFAULT_BOLD
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }

            // 2. Wrap in chip FrameLayout
            val chip = FrameLayout(ctx).apply {
                layoutParams = LinearLayout.LayoutParams(chipW, chipH).apply {
                    marginEnd = gap
                }
                // Every chip is built unselected; refreshFontChips at the end highlights the one
                // matching selectedFont.
                background = cardBg(selected = false, radius = cardRadius)
                addView(sampleText)
            }

            // 3. Optional Premium Icon (only shown for premium fonts when user lacks premium).
            if (!isPremiumUser() && key in PRO_FONT_KEYS) {
                val badgeIcon = ImageView(ctx).apply {
                    setImageDrawable(ProBadgeDrawable.create(ctx, 10f))
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        dpToPx(14f),
                        Gravity.TOP or Gravity.END
                    ).apply {
                        topMargin = dpToPx(5f)
                        marginEnd = dpToPx(5f)
                    }
                }
                chip.addView(badgeIcon)
            }

            chip.setOnClickListener { selectFont(key) }
            // The key stored as the tag lets refreshFontChips match chips to selectedFont without
            // rebuilding the row.
            chip.tag = key
            container.addView(chip)
        }

        refreshFontChips()
    }

    /**
     * Restyles the existing chips in place, which is enough when only the font changed within the
     * same category.
     */
    private fun refreshFontChips() {
        val container = fontChipsContainer ?: return
        val cardRadius = dpToPx(12f).toFloat()
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            val card = child as? FrameLayout
            // Children that are not FrameLayouts with a String tag are skipped.
            val key  = (card?.tag as? String) ?: continue
            val isSel = key == selectedFont
            card?.background = cardBg(selected = isSel, radius = cardRadius)
            card?.alpha = if (isSel) 1.0f else 0.85f
        }
    }

    /**
     * A new drawable is made on each call, so chips never share mutable drawable state.
     */
    private fun cardBg(selected: Boolean, radius: Float): android.graphics.drawable.GradientDrawable {
        return android.graphics.drawable.GradientDrawable().apply {
            shape = android.graphics.drawable.GradientDrawable.RECTANGLE
            cornerRadius = radius
            setColor(Color.parseColor(if (selected) "#33FFFFFF" else "#1AFFFFFF"))
            // Stroke widths pass through dpToPx, which truncates; at 160dpi, 0.8dp becomes 0px, so
            // unselected chips have no visible stroke on such screens.
            setStroke(dpToPx(if (selected) 1.5f else 0.8f), if (selected) Color.WHITE else Color.parseColor("#44FFFFFF"))
        }
    }

    // ── Rebuild / refresh ─────────────────────────────────────────────────

    private fun refreshColorChips() {
        // Colors are compared by value. If autoColor equals white or black, two chips match and
        // both show as selected.
        val chips = listOf(
            chipColorWhite to Color.WHITE,
            chipColorBlack to Color.BLACK,
            chipColorAuto to autoColor
        )
        chips.forEach { (btn, color) ->
            if (btn == null) return@forEach
            val isSelected = color == selectedColor
            // Use stroke to show selection on colored buttons
            btn.strokeWidth = if (isSelected) dpToPx(3f) else 0
            btn.strokeColor = ColorStateList.valueOf(
                if (isSelected) contrastColor(color) else Color.TRANSPARENT
            )
            btn.alpha = if (isSelected) 1.0f else 0.80f
        }
    }

    /**
     * Selected format buttons invert to a white fill with black text, while the others stay
     * translucent.
     */
    private fun refreshFormatChips() {
        val chips = listOf(
            chipFormatSystem to Format.SYSTEM,
            chipFormat12h to Format.HOUR_12,
            chipFormat24h to Format.HOUR_24
        )
        chips.forEach { (btn, fmt) ->
            if (btn == null) return@forEach
            val isSelected = fmt == selectedFormat
            btn.backgroundTintList = ColorStateList.valueOf(
                if (isSelected) Color.WHITE else Color.parseColor("#22FFFFFF")
            )
            btn.setTextColor(if (isSelected) Color.BLACK else Color.WHITE)
            btn.alpha = if (isSelected) 1.0f else 0.8f
        }
    }

    // ── Selection setters ─────────────────────────────────────────────────

    private fun selectFontCategory(cat: DepthClockConfig.FontCategory) {
        // Order matters: rebuildFontChips may replace selectedFont, and updatePreview must run
        // afterwards so it renders the font that is actually selected.
        selectedFontCategory = cat
        refreshFontCategoryTabs()
        rebuildFontChips()
        updatePreview()
    }

    /**
     * Only restyles the chips, because the set of fonts shown has not changed.
     */
    private fun selectFont(key: String) {
        selectedFont = key
        refreshFontChips()
        updatePreview()
    }

    /**
     * refreshColorChips must run after the field is set, because it compares each chip against
     * selectedColor.
     */
    private fun selectColor(color: Int) {
        selectedColor = color
        refreshColorChips()
        updatePreview()
    }

    private fun selectFormat(fmt: Format) {
        selectedFormat = fmt
        refreshFormatChips()
        updatePreview()
    }

    // ── Preview ───────────────────────────────────────────────────────────

    private fun loadPreviewAsync() {
        // Without both companion bitmaps the sheet works but shows no preview.
        val bgSrc = staticBg ?: return
        val fgSrc = staticFg ?: return
        lifecycleScope.launch {
            val (bg, fg) = withContext(Dispatchers.IO) {
                // Example: a 1080×2340 background gives scale 0.5 and h 1170. The foreground is
                // scaled to the same 540×1170 whatever its own size, so the renderer always gets
                // two bitmaps of equal size.
                val scale = PREVIEW_WIDTH.toFloat() / bgSrc.width
                // At least 1px, because a very wide source could otherwise round to a height of 0,
                // which createScaledBitmap rejects.
                val h = (bgSrc.height * scale).toInt().coerceAtLeast(1)
                Pair(
                    Bitmap.createScaledBitmap(bgSrc, PREVIEW_WIDTH, h, true),
                    Bitmap.createScaledBitmap(fgSrc, PREVIEW_WIDTH, h, true)
                )
            }
            // If the fragment was detached while scaling, the new bitmaps are recycled at once
            // instead of being stored.
            if (!isAdded) {
                bg.recycle(); fg.recycle(); return@launch
            }
            scaledBg = bg
            scaledFg = fg
            updatePreview()
        }
    }

    /**
     * Builds a config from the current selections, renders it over the scaled bitmaps at the
     * current wall-clock time, and shows the result.
     */
    private fun updatePreview() {
        val bg = scaledBg ?: return
        val fg = scaledFg ?: return
        val savedPositionY: Float = arguments?.getFloat(ARG_POSITION_Y, DepthClockConfig().clockPositionY)
            ?: DepthClockConfig().clockPositionY
        val fmtOverride: Boolean? = when (selectedFormat) {
            Format.SYSTEM -> null
            Format.HOUR_12 -> false
            Format.HOUR_24 -> true
        }
        // Same mapping as onApplyClicked, but without sourceHash.
        val config = DepthClockConfig(
            fontFamily = selectedFont,
            clockColor = selectedColor, hourColor = selectedColor, minuteColor = selectedColor, dateColor = selectedColor,
            clockHeightScale = selectedHeightScale,
            subjectScale = selectedSubjectScale,
            clockPositionY = savedPositionY,
            use24Hour = fmtOverride
        )
        val typeface = resolveTypefaceCached(config)
        val is24h = DepthClockRenderer.resolveIs24Hour(requireContext(), config)
        // Matches the scaled bitmaps, for example 540×1170, so the preview has the same
        // proportions as the source wallpaper.
        val bitmap = Bitmap.createBitmap(bg.width, bg.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Black base, so any area the renderer leaves uncovered appears black rather than
        // transparent.
        canvas.drawColor(Color.BLACK)
        DepthClockRenderer.draw(
            canvas = canvas,
            width = bg.width,
            height = bg.height,
            bgBitmap = bg,
            fgBitmap = fg,
            config = config,
            typeface = typeface,
            is24Hour = is24h,
            timeMillis = System.currentTimeMillis()
        )
        // Keep only the latest bitmap, recycle previous to prevent accumulation
        val old = currentPreviewBitmap
        currentPreviewBitmap = bitmap
        old?.recycle()
        previewImage?.let { iv ->
            iv.setImageBitmap(bitmap)
            // Posted so the matrix is computed after layout, when the ImageView has its real size.
            iv.post {
                applyPreviewMatrix(iv, bitmap, savedPositionY)
            }
        }
    }

    /**
     * Scales the bitmap to the view's width and shifts it so that the point at fraction positionY
     * of its height sits at the view's vertical center, clamped so the bitmap still covers the
     * view. Example: a 1080×600 view and a 540×1170 bitmap give scale 2 and scaledH 2340; with
     * positionY 0.3, idealTy = 300 − 702 = −402, within [−1740, 0], so ty stays −402.
     */
    private fun applyPreviewMatrix(iv: ImageView, bitmap: Bitmap, positionY: Float) {
        // Skips the matrix before layout, when the view width is still 0.
        if (iv.width <= 0 || bitmap.width <= 0 || bitmap.height <= 0) return
        val canvasW = iv.width.toFloat()
        val canvasH = iv.height.toFloat()
        val bmpW = bitmap.width.toFloat()
        val bmpH = bitmap.height.toFloat()
        val scale = canvasW / bmpW
        val scaledH = bmpH * scale
        val idealTy = canvasH / 2f - scaledH * positionY
        val maxTy = canvasH - scaledH
        // The range is [maxTy, 0], which assumes the scaled bitmap is at least as tall as the
        // view, so that maxTy is not positive.
        val clampedTy = idealTy.coerceIn(maxTy, 0f)
        val m = Matrix()
        m.setScale(scale, scale)
        m.postTranslate(0f, clampedTy)
        iv.imageMatrix = m
    }

    private fun resolveTypefaceCached(config: DepthClockConfig): Typeface? =
        resolveTypefaceCachedByKey(config.fontFamily)

    private fun resolveTypefaceCachedByKey(fontKey: String): Typeface? {
        // Checks containsKey rather than the value, so a font that resolves to null is cached too
        // and not resolved again.
        if (typefaceCache.containsKey(fontKey)) return typefaceCache[fontKey]
        val typeface = DepthClockRenderer.resolveTypeface(
            requireContext(),
            DepthClockConfig(fontFamily = fontKey)
        )
        typefaceCache[fontKey] = typeface
        return typeface
    }

    // ── Premium helpers ───────────────────────────────────────────────────

    /** Returns true if the current user has purchased premium access. */
    private fun isPremiumUser(): Boolean {
        // Treated as non-premium when the fragment is not attached to a context.
        val ctx = context ?: return false
        return Preferences(ctx).isPremium
    }

    /** Shows the donations dialog, or a toast when the host activity cannot show it. */
    private fun showPremiumGate() {
        val activity = activity
        // Only this activity type can show the donations dialog; other hosts get a short toast.
        if (activity is dev.ralvirex.frames.ui.activities.base.BaseBillingActivity) {
            activity.showDonationsDialog()
        } else {
            android.widget.Toast.makeText(requireContext(), R.string.pro_feature_required, android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    // ── Utilities ─────────────────────────────────────────────────────────

    private fun contrastColor(color: Int): Int {
        // Computes relative luminance from linearised sRGB channels with the Rec. 709 weights,
        // then returns black for light colors and white for dark ones.
        val r = Color.red(color) / 255.0
        val g = Color.green(color) / 255.0
        val b = Color.blue(color) / 255.0
        fun lin(c: Double) = if (c <= 0.04045) c / 12.92 else ((c + 0.055) / 1.055).pow(2.4)
        val lum = 0.2126 * lin(r) + 0.7152 * lin(g) + 0.0722 * lin(b)
        // Example: mid gray (128,128,128) gives a channel of about 0.502, which linearises to
        // about 0.216 > 0.179, so black is returned; pure red gives 0.2126, also black.
        return if (lum > 0.179) Color.BLACK else Color.WHITE
    }

    /**
     * Scales by densityDpi/160 and truncates; for example, 8dp at 420dpi gives 8 × 420 / 160 =
     * 21px.
     */
    private fun dpToPx(dp: Float): Int =
        (dp * resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT).toInt()

    enum class Format { SYSTEM, HOUR_12, HOUR_24 }

}
