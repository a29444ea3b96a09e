/*
 * Runs a picture editor: it loads an image from a URL or content URI, runs it through a chain of
 * adjustable effects, and then saves the result or sets it as the wallpaper. Each control writes
 * one settings field. Before a change, the current settings are pushed as a snapshot onto an undo
 * stack; after it, a render is scheduled on a background dispatcher. That render rebuilds the
 * preview from the source bitmap, passing it through every active stage in a fixed order. The
 * finished render becomes displayedBitmap, which export, wallpaper apply and the text brush read;
 * export and apply first wait for any pending render. Background removal swaps the render source
 * for a cut-out and switches export to PNG, while PRO-only effects block saving and applying for
 * unlicensed users.
 */
package dev.ralvirex.frames.ui.activities

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import dev.ralvirex.frames.ui.Analytics

import base.BaseLicenseActivity

import dev.ralvirex.frames.data.viewmodels.BillingViewModel

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.color.MaterialColors
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.slider.Slider
import com.ortiz.touchview.TouchImageView

import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.ui.live.SegmentationModelInstaller
import dev.ralvirex.frames.ui.widgets.CropOverlayView
import dev.ralvirex.frames.utils.StaticWallpaperApplier

import editor.BitmapExporter
import editor.BitmapLoader
import editor.EditorState

import effects.BlurType
import effects.ColorGrade
import effects.EditorFilter
import effects.ImageEffects

import extensions.showSheet

import java.util.Stack

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import sheets.SaveOptionsSheet

import java.io.File

class WallpaperEditorActivity : BaseLicenseActivity() {

    /**
     * Built lazily, so ViewModelProvider is created on the first getViewModel call rather than
     * during construction, before the Activity is attached and can supply a ViewModelStore.
     */
    private val viewModelLazy = lazy { ViewModelProvider(this)[BillingViewModel::class.java] }

    override fun getViewModel(): BillingViewModel = viewModelLazy.value

    /**
     * The decoded, unedited picture. renderPreview starts from it on every pass (through
     * sourceBitmap), so no effect is ever applied on top of an earlier render, and
     * getCroppedBitmap falls back to it before the first render has landed.
     */
    internal var originalBitmap: Bitmap? = null
    /** The last rendered picture: what the preview shows, and what export and apply write. */
    internal var displayedBitmap: Bitmap? = null
    /**
     * Read from the launching intent; only its url is used, and only when no imageUri extra is
     * present.
     */
    private var wallpaper: Wallpaper? = null
    /**
     * Kept after extractPalette's callback so applyThemeColors can be re-run whenever a selection
     * changes the checked buttons; null until the palette is ready, and then no theming happens.
     */
    private var colorScheme: Palette? = null
    
    // Undo
    private var undoButton: MaterialButton? = null
    /**
     * Each entry holds the complete settings as they were just before one change, so a single pop
     * restores everything at once. Nothing caps the stack's size.
     */
    internal val history = Stack<EditorState>()
    /**
     * True only while the undo handler restores a state. syncControls checks chips, which fires
     * their listeners; this flag stops them from pushing the state being restored back onto the
     * stack.
     */
    private var historyLocked = false

    // Params
    private var blurRadius = 0
    /**
     * All start values are the neutral value of their stage (saturation and contrast 1, brightness
     * 0, zero amounts), so renderPreview skips every stage until a control moves away from it.
     */
    private var blurType: BlurType = BlurType.GAUSSIAN
    private var grainAmount = 0f
    private var saturation = 1f
    private var brightness = 0f
    private var contrast = 1f
    private var activeFilter: EditorFilter = EditorFilter.NONE
    private var pixelSize = 0
    /**
     * The four glass numbers below are read only while this is true and glassBlur is above 0.
     */
    private var glassEnabled = false
    private var glassBlur = 2
    private var glassReed = 12
    private var glassDistortion = 15
    private var glassLighting = 10
    private var vignetteAmount = 0f
    private var colorGrade: ColorGrade = ColorGrade.NONE
    private var glitchIntensity = 0

    /**
     * The render currently running. Each new schedule cancels it, and both export paths join it so
     * they read the newest result.
     */
    private var previewJob: Job? = null
    private var exportLoadingView: View? = null
    private var saveButton: MaterialButton? = null
    private var applyButton: MaterialButton? = null
    /**
     * Set through setExporting; it makes showExportSheet, applyChanges and applyAsWallpaper return
     * early while a save or apply is in flight.
     */
    private var isExporting = false
    /**
     * Selects both the preview source (the cut-out) and the export format, since PNG keeps the
     * cut-out's transparency and JPEG has no alpha channel.
     */
    internal var usePng = false
    /** Source bitmap for live preview (all edits apply cumulatively). */
    private var sourceBitmap: Bitmap?
        get() = originalBitmap
        set(value) { originalBitmap = value }
    /** Background-removed copy of the source, previewed while [usePng] is set. */
    internal var bgRemovedBitmap: Bitmap? = null

    // UI Elements
    internal var previewImage: TouchImageView? = null
    /**
     * Tool panels: showControls hides every one of these and then shows at most one.
     */
    private var blurControls: LinearLayout? = null
    private var grainControls: LinearLayout? = null
    private var saturationControls: LinearLayout? = null
    private var filterControls: View? = null
    private var glassControls: LinearLayout? = null
    private var brightnessControls: LinearLayout? = null
    private var contrastControls: LinearLayout? = null
    private var pixelArtControls: LinearLayout? = null
    private var vignetteControls: LinearLayout? = null
    private var colorGradeControls: View? = null
    private var glitchControls: LinearLayout? = null
    private var bgRemoveControls: LinearLayout? = null
    private var cropOverlay: CropOverlayView? = null

    /**
     * Lock badges, shown only when the user is not PRO at creation time.
     */
    private var grainProBadge: TextView? = null
    private var glassProBadge: TextView? = null
    private var pixelArtProBadge: TextView? = null
    private var colorGradeProBadge: TextView? = null
    private var glitchProBadge: TextView? = null

    /**
     * Shown while segmentation runs; the toggle button is disabled over the same span.
     */
    internal var bgRemoveLoading: View? = null
    internal var btnToggleBgRemove: MaterialButton? = null
    
    override fun isEdgeToEdgeEnabled(): Boolean = true

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * Activity is started. A cancelled pick delivers null and is ignored.
     */
    private val pickLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri ?: return@registerForActivityResult
        loadFromGallery(uri)
    }
    override fun getLicenseKey(): String =
        "YOUR_PLAY_LICENSE_KEY"
    /**
     * Colours the blur-type buttons, the tool buttons, the action buttons, the save button and the
     * export spinner from the picture's palette. Button shape depends on the checked state at call
     * time, so every selection change calls this again.
     */
    private fun applyThemeColors(scheme: Palette) {
        // The colour is taken from the first swatch present, in this order: vibrant, light
        // vibrant, dark vibrant, dominant, then the theme's colorPrimary. TRANSPARENT is passed as
        // the default so that a missing swatch can be told apart from a real colour.
        val primaryColor = scheme.getVibrantColor(Color.TRANSPARENT)
            .takeIf { it != Color.TRANSPARENT }
            ?: scheme.getLightVibrantColor(Color.TRANSPARENT).takeIf { it != Color.TRANSPARENT }
            ?: scheme.getDarkVibrantColor(Color.TRANSPARENT).takeIf { it != Color.TRANSPARENT }
            ?: scheme.dominantSwatch?.rgb?.takeIf { it != Color.TRANSPARENT }
            ?: MaterialColors.getColor(this, androidx.appcompat.R.attr.colorPrimary, Color.BLACK)
        // Light colours get black text and dark ones white; for example, pure yellow has a
        // luminance of about 0.93, so its text is black.
        val onPrimary = if (ColorUtils.calculateLuminance(primaryColor) < 0.5) Color.WHITE else Color.BLACK

        // 1) Tools Row (Unified Look)
        val toolIds = listOf(
            R.id.btn_tool_crop,
            R.id.btn_tool_blur,
            R.id.btn_tool_text_brush,
            R.id.btn_tool_glass,
            R.id.btn_tool_filters,
            R.id.btn_tool_grain,
            R.id.btn_tool_saturation,
            R.id.btn_tool_pixel_art,
            R.id.btn_tool_brightness,
            R.id.btn_tool_contrast,
            R.id.btn_tool_vignette,
            R.id.btn_tool_color_grade,
            R.id.btn_tool_glitch,
            R.id.btn_tool_bg_remove
        )
        listOf(R.id.btn_undo, R.id.id_btn_close_top, R.id.btn_apply_changes, R.id.btn_save_changes)

        // The first entry matches checked buttons and the negated attribute matches unchecked
        // ones; ColorStateList uses the first entry that matches.
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked))
        val rectangle = ShapeAppearanceModel.builder(this, R.style.ShapeAppearance_Frames_Rectangle, 0).build()
        val pill = ShapeAppearanceModel.builder(this, R.style.ShapeAppearance_Frames_Pill, 0).build()
        val blurButtonIds = listOf(
            R.id.btn_blur_gaussian,
            R.id.btn_blur_motion,
            R.id.btn_blur_zoom,
            R.id.btn_blur_tiltshift
        )

        (blurButtonIds + toolIds).forEach { id ->
            val btn = findViewById<MaterialButton>(id) ?: return@forEach
            // A checked button is filled with the primary colour, and an unchecked one with the
            // theme's low surface container.
            btn.backgroundTintList = ColorStateList(states, intArrayOf(primaryColor, MaterialColors.getColor(this, com.google.android.material.R.attr.colorSurfaceContainerLow, 0)))
            val txtColor = intArrayOf(onPrimary, MaterialColors.getColor(this, com.google.android.material.R.attr.colorOnSurfaceVariant, 0))
            btn.setTextColor(ColorStateList(states, txtColor))
            btn.iconTint = ColorStateList(states, txtColor)
            // 0.24 × 255 = 61.2, truncated to an alpha of 61, giving a faint outline in the
            // primary colour.
            btn.strokeColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(primaryColor, (0.24f * 255).toInt()))
            // 1dp converted to pixels with system metrics and truncated; at density 2.75 this
            // gives 2 px.
            btn.strokeWidth = (1 * Resources.getSystem().displayMetrics.density).toInt()
            // The shape is fixed at this moment: a checked button becomes a rectangle and the rest
            // become pills, until the next call.
            btn.shapeAppearanceModel = if (btn.isChecked) rectangle else pill
        }

        // 2) Standalone Action Buttons
        val actionButtons = listOf(
            R.id.btn_undo,
            R.id.btn_pick_gallery,
            R.id.id_btn_close_top,
            R.id.btn_apply_changes,
        )
        // The tint alpha is 0.12 × 255 → 30 and the stroke alpha 0.32 × 255 → 81. Text and icons
        // use onSurface whatever the palette.
        actionButtons.forEach { id ->
            val btn = findViewById<MaterialButton>(id) ?: return@forEach
            btn.backgroundTintList = ColorStateList.valueOf(ColorUtils.setAlphaComponent(primaryColor, (0.12f * 255).toInt()))
            val stateColor = MaterialColors.getColor(this, com.google.android.material.R.attr.colorOnSurface, 0)
            btn.setTextColor(stateColor)
            btn.iconTint = ColorStateList.valueOf(stateColor)
            btn.strokeColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(primaryColor, (0.32f * 255).toInt()))
            btn.strokeWidth = (1 * Resources.getSystem().displayMetrics.density).toInt()
            btn.shapeAppearanceModel = pill
        }

        // 3) Save Button (Primary Action)
        findViewById<MaterialButton>(R.id.btn_save_changes)
            ?.let { btn ->
                btn.backgroundTintList = ColorStateList.valueOf(primaryColor)
                // onPrimary is the contrasting text colour chosen above for the filled primary
                // background.
                btn.setTextColor(onPrimary)
                btn.iconTint = ColorStateList.valueOf(onPrimary)
                btn.strokeWidth = 0
                btn.shapeAppearanceModel = pill
            }

        // 4) Export Loading Indicator
        findViewById<CircularProgressIndicator>(
            R.id.editor_export_loading_indicator
        )?.setIndicatorColor(primaryColor)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper_editor)
        
        // Any result from the save options sheet starts applyChanges. With this Activity as
        // lifecycle owner, the result is delivered only while the Activity is at least started.
        supportFragmentManager.setFragmentResultListener(SaveOptionsSheet.REQUEST_KEY, this) { _, _ -> applyChanges() }

        // Null when the intent has no such extra; loading then depends entirely on imageUri.
        wallpaper = intent.getParcelableExtra("wallpaper")
        
        previewImage = findViewById(R.id.preview_image)
        blurControls = findViewById(R.id.blur_controls)
        grainControls = findViewById(R.id.grain_controls)
        saturationControls = findViewById(R.id.saturation_controls)
        filterControls = findViewById(R.id.filter_controls)
        glassControls = findViewById(R.id.glass_controls)
        brightnessControls = findViewById(R.id.brightness_controls)
        contrastControls = findViewById(R.id.contrast_controls)
        cropOverlay = findViewById(R.id.crop_overlay)
        pixelArtControls = findViewById(R.id.pixel_art_controls)
        vignetteControls = findViewById(R.id.vignette_controls)
        colorGradeControls = findViewById(R.id.color_grade_controls)
        glitchControls = findViewById(R.id.glitch_controls)
        grainProBadge = findViewById(R.id.grain_pro_badge)
        glassProBadge = findViewById(R.id.glass_pro_badge)
        pixelArtProBadge = findViewById(R.id.pixel_art_pro_badge)
        colorGradeProBadge = findViewById(R.id.color_grade_pro_badge)
        glitchProBadge = findViewById(R.id.glitch_pro_badge)
        bgRemoveControls = findViewById(R.id.bg_remove_controls)
        bgRemoveLoading = findViewById(R.id.bg_remove_loading)
        btnToggleBgRemove = findViewById(R.id.btn_toggle_bg_remove)
        
        undoButton = findViewById<MaterialButton?>(R.id.btn_undo)
        val closeButton = findViewById<MaterialButton?>(R.id.id_btn_close_top)
        saveButton = findViewById(R.id.btn_save_changes)
        applyButton = findViewById(R.id.btn_apply_changes)
        exportLoadingView = findViewById(R.id.editor_export_loading)
        
        // Blur is the initial tool, so its panel and its button start selected together.
        showControls(blurControls)
        findViewById<MaterialButton?>(R.id.btn_tool_blur)?.isChecked = true
        
        // PRO Checks
        val isPro = getViewModel().isPro()
        grainProBadge?.visibility = if (isPro) View.GONE else View.VISIBLE
        glassProBadge?.visibility = if (isPro) View.GONE else View.VISIBLE
        // The glass blur value label is the reverse of the badges: it is visible only to PRO
        // users.
        findViewById<TextView?>(R.id.glass_blur_value)?.visibility = if (isPro) View.VISIBLE else View.GONE
        pixelArtProBadge?.visibility = if (isPro) View.GONE else View.VISIBLE
        colorGradeProBadge?.visibility = if (isPro) View.GONE else View.VISIBLE
        glitchProBadge?.visibility = if (isPro) View.GONE else View.VISIBLE

        findViewById<Chip>(R.id.filter_vivid)?.text = if (isPro) "Vivid" else "Vivid 🔒"
        findViewById<Chip>(R.id.filter_cp)?.text = if (isPro) "Cyberpunk" else "Cyberpunk 🔒"

        // Undo restores the newest snapshot into the controls and the fields, then renders once.
        findViewById<View>(R.id.btn_undo).setOnClickListener {
            if (history.isEmpty()) return@setOnClickListener
            historyLocked = true
            val state = history.pop()
            // The controls are synced before the fields are assigned. Moving a slider fires its
            // change listener, which writes a value clamped to the slider's range; the assignments
            // below then overwrite every field with the exact stored value.
            syncControls(state)
            blurRadius = state.blurRadius
            blurType = state.blurType
            grainAmount = state.grainAmount
            saturation = state.saturation
            brightness = state.brightness
            contrast = state.contrast
            activeFilter = state.activeFilter
            pixelSize = state.pixelSize
            glassEnabled = state.glassEnabled
            glassBlur = state.glassBlur
            glassReed = state.glassReed
            glassDistortion = state.glassDistortion
            glassLighting = state.glassLighting
            vignetteAmount = state.vignetteAmount
            colorGrade = state.colorGrade
            glitchIntensity = state.glitchIntensity
            // bgRemovedBitmap is not part of the snapshot. If it was cleared by resetEditorState,
            // a restored usePng of true still renders from the original, because renderPreview
            // falls back to it.
            usePng = state.usePng
            btnToggleBgRemove?.setText(if (usePng) R.string.editor_restore_background else R.string.editor_remove_background)

            // The button stays enabled only while older snapshots remain.
            undoButton?.isEnabled = !history.isEmpty()
            historyLocked = false
            // The chip listeners fired during syncControls may already have scheduled renders;
            // this final one cancels them and renders with every field restored.
            schedulePreviewRender()
        }
        findViewById<View>(R.id.id_btn_close_top).setOnClickListener { finish() }
        // GetContent filtered to image MIME types; the result arrives in pickLauncher's callback.
        findViewById<View>(R.id.btn_pick_gallery).setOnClickListener { pickLauncher.launch("image/*") }
        // This only opens the sheet; the actual save happens when the sheet posts its fragment
        // result.
        findViewById<View>(R.id.btn_save_changes).setOnClickListener { showExportSheet() }
        findViewById<View>(R.id.btn_apply_changes).setOnClickListener { applyAsWallpaper() }

        val toolIds = listOf(
            R.id.btn_tool_crop,
            R.id.btn_tool_blur,
            R.id.btn_tool_text_brush,
            R.id.btn_tool_glass,
            R.id.btn_tool_filters,
            R.id.btn_tool_grain,
            R.id.btn_tool_saturation,
            R.id.btn_tool_pixel_art,
            R.id.btn_tool_brightness,
            R.id.btn_tool_contrast,
            R.id.btn_tool_vignette,
            R.id.btn_tool_color_grade,
            R.id.btn_tool_glitch,
            R.id.btn_tool_bg_remove
        )

        // The tool buttons act as a single choice: a click checks its own button and unchecks all
        // others by hand, then switches the panel.
        toolIds.forEach { id ->
            findViewById<MaterialButton?>(id)?.setOnClickListener {
                toolIds.forEach { otherId ->
                    findViewById<MaterialButton?>(otherId)?.isChecked = otherId == id
                }
                onToolSelected(id)
            }
        }
        // The first press, with no cut-out yet, starts segmentation instead of toggling. Later
        // presses swap between the cut-out and the full picture, and each swap is undoable.
        btnToggleBgRemove?.setOnClickListener {
            if (bgRemovedBitmap == null) return@setOnClickListener runBackgroundRemoval()
            pushUndoState()
            usePng = !usePng
            btnToggleBgRemove?.setText(if (usePng) R.string.editor_restore_background else R.string.editor_remove_background)
            schedulePreviewRender()
        }

        // A cleared group reports View.NO_ID, which falls to NONE. During undo, historyLocked
        // stops a push while the listener still sets the field and renders.
        findViewById<ChipGroup>(R.id.filter_chip_group).setOnCheckedChangeListener { _, checkedId ->
            if (!historyLocked) pushUndoState()
            activeFilter = when(checkedId) {
                R.id.filter_bw -> EditorFilter.BW
                R.id.filter_vivid -> EditorFilter.VIVID
                R.id.filter_cp -> EditorFilter.CYBERPUNK
                R.id.filter_cool -> EditorFilter.COOL
                R.id.filter_warm -> EditorFilter.WARM
                else -> EditorFilter.NONE
            }
            schedulePreviewRender()
        }

        // The same pattern is used for every slider. The change listener only stores the value;
        // the snapshot is taken at touch start, so undo returns to the value before the drag; and
        // the render runs once on release rather than at every step. Programmatic value changes
        // push nothing and render nothing by themselves.
        findViewById<Slider?>(R.id.blur_slider)?.apply {
            // Truncated toward zero: 7.9 becomes 7.
            addOnChangeListener { _, value, _ -> blurRadius = value.toInt() }
            addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) = pushUndoState()
                override fun onStopTrackingTouch(slider: Slider) = schedulePreviewRender()
            })
        }
        val blurButtonIds = listOf(R.id.btn_blur_gaussian, R.id.btn_blur_motion, R.id.btn_blur_zoom, R.id.btn_blur_tiltshift)
        blurButtonIds.forEach { id ->
            findViewById<MaterialButton?>(id)?.setOnClickListener {
                blurButtonIds.forEach { otherId ->
                    findViewById<MaterialButton?>(otherId)?.isChecked = otherId == id
                }
                if (!historyLocked) pushUndoState()
                // Any id outside the three named ones, including the gaussian button's, maps to
                // GAUSSIAN.
                blurType = when(id) {
                    R.id.btn_blur_motion -> BlurType.MOTION
                    R.id.btn_blur_zoom -> BlurType.ZOOM
                    R.id.btn_blur_tiltshift -> BlurType.TILT_SHIFT
                    else -> BlurType.GAUSSIAN
                }
                // Restyles the buttons so the newly checked button gets the rectangle shape.
                colorScheme?.let { applyThemeColors(it) }
                schedulePreviewRender()
            }
        }
        findViewById<Slider?>(R.id.grain_slider)?.apply {
            addOnChangeListener { _, value, _ -> grainAmount = value }
            addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) = pushUndoState()
                override fun onStopTrackingTouch(slider: Slider) = schedulePreviewRender()
            })
        }
        findViewById<Slider?>(R.id.saturation_slider)?.apply {
            addOnChangeListener { _, value, _ -> saturation = value }
            addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) = pushUndoState()
                override fun onStopTrackingTouch(slider: Slider) = schedulePreviewRender()
            })
        }
        findViewById<Slider?>(R.id.brightness_slider)?.apply {
            addOnChangeListener { _, value, _ -> brightness = value }
            addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) = pushUndoState()
                override fun onStopTrackingTouch(slider: Slider) = schedulePreviewRender()
            })
        }
        findViewById<Slider?>(R.id.contrast_slider)?.apply {
            addOnChangeListener { _, value, _ -> contrast = value }
            addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) = pushUndoState()
                override fun onStopTrackingTouch(slider: Slider) = schedulePreviewRender()
            })
        }
        findViewById<Slider?>(R.id.pixel_art_slider)?.apply {
            // Truncated like blurRadius; renderPreview pixelates only above 1.
            addOnChangeListener { _, value, _ -> pixelSize = value.toInt() }
            addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) = pushUndoState()
                override fun onStopTrackingTouch(slider: Slider) = schedulePreviewRender()
            })
        }
        findViewById<Slider?>(R.id.glass_blur_slider)?.apply {
            addOnChangeListener { _, value, _ -> glassBlur = value.toInt() }
            addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) = pushUndoState()
                override fun onStopTrackingTouch(slider: Slider) = schedulePreviewRender()
            })
        }
        findViewById<Slider?>(R.id.glass_reed_slider)?.apply {
            addOnChangeListener { _, value, _ -> glassReed = value.toInt() }
            addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) = pushUndoState()
                override fun onStopTrackingTouch(slider: Slider) = schedulePreviewRender()
            })
        }
        findViewById<Slider?>(R.id.glass_distortion_slider)?.apply {
            addOnChangeListener { _, value, _ -> glassDistortion = value.toInt() }
            addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) = pushUndoState()
                override fun onStopTrackingTouch(slider: Slider) = schedulePreviewRender()
            })
        }
        findViewById<Slider?>(R.id.glass_lighting_slider)?.apply {
            addOnChangeListener { _, value, _ -> glassLighting = value.toInt() }
            addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) = pushUndoState()
                override fun onStopTrackingTouch(slider: Slider) = schedulePreviewRender()
            })
        }
        findViewById<Slider?>(R.id.vignette_slider)?.apply {
            addOnChangeListener { _, value, _ -> vignetteAmount = value }
            addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) = pushUndoState()
                override fun onStopTrackingTouch(slider: Slider) = schedulePreviewRender()
            })
        }
        // Same shape as the filter chips: NO_ID or an unknown id maps to NONE, and no push happens
        // during undo.
        findViewById<ChipGroup>(R.id.color_grade_chip_group).setOnCheckedChangeListener { _, checkedId ->
            if (!historyLocked) pushUndoState()
            colorGrade = when (checkedId) {
                R.id.grade_cinematic -> ColorGrade.CINEMATIC
                R.id.grade_teal_orange -> ColorGrade.TEAL_ORANGE
                R.id.grade_matte -> ColorGrade.MATTE
                R.id.grade_golden_hour -> ColorGrade.GOLDEN_HOUR
                R.id.grade_moonlight -> ColorGrade.MOONLIGHT
                R.id.grade_vintage -> ColorGrade.VINTAGE
                else -> ColorGrade.NONE
            }
            schedulePreviewRender()
        }
        findViewById<Slider?>(R.id.glitch_slider)?.apply {
            addOnChangeListener { _, value, _ -> glitchIntensity = value.toInt() }
            addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) = pushUndoState()
                override fun onStopTrackingTouch(slider: Slider) = schedulePreviewRender()
            })
        }

        // Handle both stored wallpaper URLs and picked image URIs
        val pickedUri = intent.getStringExtra("imageUri")
        // A picked image takes priority over the wallpaper extra. openTool only changes the
        // analytics source label here.
        if (pickedUri != null) {
            val openTool = intent.getStringExtra("openTool")
            val source = if (openTool == "bg_remove") "me_studio_bg_removal" else "me_studio_gallery"
            Analytics.firebaseAnalytics.logEvent("editor_opened", Bundle().apply {
                putString("source", source)
            })
            loadFromGallery(Uri.parse(pickedUri))
        } else {
            Analytics.firebaseAnalytics.logEvent("editor_opened", Bundle().apply {
                putString("source", "wallpaper_viewer")
            })
            // Decoded on IO and handed to the main thread. Without a wallpaper or url, nothing is
            // loaded and the preview stays empty.
            wallpaper?.url?.let { url ->
                lifecycleScope.launch(Dispatchers.IO) {
                    val bitmap = BitmapLoader.fromUrl(url)
                    withContext(Dispatchers.Main) { loadWallpaperResult(bitmap) }
                }
            }
        }
    }

    /**
     * Lays out the preview for the chosen tool, logs the choice, shows that tool's panel, runs
     * first-use actions and restyles the buttons.
     */
    internal fun onToolSelected(toolId: Int) {
        val isCrop = toolId == R.id.btn_tool_crop
        val cardView = findViewById<MaterialCardView>(R.id.preview_card)
        cardView?.let { card ->
            val params = card.layoutParams as? ViewGroup.MarginLayoutParams
            params?.let {
                // Crop runs edge to edge; other tools get 16dp side and top margins and a 32dp
                // corner radius. At density 3 that is 48 px and 96f. The bottom margin is kept as
                // it was.
                val margin = if (isCrop) 0 else (16 * Resources.getSystem().displayMetrics.density).toInt()
                it.setMargins(margin, if (isCrop) 0 else (16 * Resources.getSystem().displayMetrics.density).toInt(), margin, it.bottomMargin)
                card.layoutParams = it
                card.setRadius(if (isCrop) 0f else (32 * Resources.getSystem().displayMetrics.density).toInt().toFloat())
            }
        }
        cropOverlay?.visibility = if (isCrop) View.VISIBLE else View.GONE
        // FIT_CENTER keeps the whole bitmap in view while a region is chosen, and its imageMatrix
        // is what getCroppedBitmap inverts; CENTER_CROP fills the card for the other tools.
        previewImage?.scaleType = if (isCrop) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        if (isCrop) {
            // Posted so the overlay fits the image after the FIT_CENTER layout.
            previewImage?.post { cropOverlay?.updateImageBounds(previewImage, null) }
        }
        val filter = when (toolId) {
            R.id.btn_tool_crop -> "crop"
            R.id.btn_tool_blur -> "blur"
            R.id.btn_tool_filters -> "filters"
            R.id.btn_tool_glass -> "glass"
            R.id.btn_tool_grain -> "grain"
            R.id.btn_tool_saturation -> "saturation"
            R.id.btn_tool_brightness -> "brightness"
            R.id.btn_tool_contrast -> "contrast"
            R.id.btn_tool_pixel_art -> "pixel_art"
            R.id.btn_tool_vignette -> "vignette"
            R.id.btn_tool_color_grade -> "color_grade"
            R.id.btn_tool_glitch -> "glitch"
            R.id.btn_tool_bg_remove -> "bg_remove"
            else -> null
        }
        // Tools missing from the map above, such as text brush, log no event.
        filter?.let {
            Analytics.firebaseAnalytics.logEvent("editor_filter_used", Bundle().apply {
                putString("filter_name", it)
            })
        }
        when (toolId) {
            R.id.btn_tool_crop -> showControls(null)
            R.id.btn_tool_blur -> showControls(blurControls)
            R.id.btn_tool_filters -> showControls(filterControls)
            R.id.btn_tool_glass -> {
                showControls(glassControls)
                // Only the first glass selection turns the effect on, and that step can be undone.
                // Later selections just show the panel; the settings return to false only through
                // undo or resetEditorState.
                if (!glassEnabled) {
                    if (!historyLocked) pushUndoState()
                    glassEnabled = true
                    schedulePreviewRender()
                }
            }
            R.id.btn_tool_grain -> showControls(grainControls)
            R.id.btn_tool_saturation -> showControls(saturationControls)
            R.id.btn_tool_brightness -> showControls(brightnessControls)
            R.id.btn_tool_contrast -> showControls(contrastControls)
            R.id.btn_tool_pixel_art -> showControls(pixelArtControls)
            R.id.btn_tool_vignette -> showControls(vignetteControls)
            R.id.btn_tool_color_grade -> showControls(colorGradeControls)
            R.id.btn_tool_glitch -> showControls(glitchControls)
            R.id.btn_tool_bg_remove -> {
                showControls(bgRemoveControls)
                // Segmentation starts the first time the tool opens; later openings reuse the
                // cut-out until resetEditorState clears it.
                if (bgRemovedBitmap == null) runBackgroundRemoval()
            }
            R.id.btn_tool_text_brush -> openTextBrush()
        }
        // Restyles after the checked state changed above, so the selected tool becomes a
        // rectangle.
        if (colorScheme != null) applyThemeColors(colorScheme!!)
    }

    /**
     * Snapshots every setting, including usePng. The arguments are positional, so their order must
     * match EditorState's constructor parameters.
     */
    internal fun pushUndoState() {
        // Covers callers that do not check the flag themselves, such as the slider touch
        // listeners.
        if (historyLocked) return
        val state = EditorState(
            blurRadius, blurType, grainAmount, saturation,
            brightness, contrast, activeFilter,
            pixelSize, glassEnabled, glassBlur,
            glassReed, glassDistortion, glassLighting,
            vignetteAmount, colorGrade, glitchIntensity,
            usePng
        )
        history.push(state)
        undoButton?.isEnabled = !history.isEmpty()
    }

    /**
     * Only the newest render should land. withContext checks for cancellation on entry, so a
     * cancelled render never reaches the assignment that replaces the preview. Default suits this
     * CPU-bound pixel work.
     */
    internal fun schedulePreviewRender() {
        previewJob?.cancel()
        previewJob = lifecycleScope.launch(Dispatchers.Default) { renderPreview() }
    }

    /**
     * Stages run in a fixed order: blur, grain, saturation, brightness, contrast, filter,
     * pixelate, glass, vignette, grade, glitch. Each stage takes the previous output, so
     * reordering changes the look; for example, grain added before blur would be smoothed away.
     */
    private suspend fun renderPreview() {
        // The cut-out is used when usePng is set and one exists; otherwise the original is used.
        // With nothing loaded, the render returns without touching the preview.
        var result = (if (usePng) bgRemovedBitmap else null) ?: sourceBitmap ?: return
        if (blurRadius > 0) {
            // Bitmap.config can be null for formats outside the public configs, and ARGB_8888 is
            // used then. The mutable copy means the effect never receives the source bitmap
            // itself.
            val mutable = result.copy(result.config ?: Bitmap.Config.ARGB_8888, true)
            result = ImageEffects.blur(mutable, blurRadius, blurType)
        }
        if (grainAmount > 0f) {
            val width = result.width
            val height = result.height
            val grained = Bitmap.createBitmap(width, height, result.config ?: Bitmap.Config.ARGB_8888)
            val pixels = IntArray(width * height)
            result.getPixels(pixels, 0, width, 0, 0, width, height)
            // For example, a grainAmount of 0.4 gives an intensity of 20.
            val intensity = (grainAmount * 50).toInt()
            for (i in pixels.indices) {
                val p = pixels[i]
                val a = Color.alpha(p)
                // Fully transparent pixels, such as a removed background, keep their value, so
                // grain never appears outside the subject.
                if (a == 0) continue
                val r = Color.red(p); val g = Color.green(p); val b = Color.blue(p)
                // Math.random is in [0, 1), so noise is random × 40 − 20 for an intensity of 20;
                // truncation toward zero gives -19 to 19. The same value goes to R, G and B, so
                // the grain is grey rather than coloured.
                val noise = (Math.random() * intensity * 2 - intensity).toInt()
                pixels[i] = Color.argb(a, (r + noise).coerceIn(0, 255), (g + noise).coerceIn(0, 255), (b + noise).coerceIn(0, 255))
            }
            grained.setPixels(pixels, 0, width, 0, 0, width, height)
            result = grained
        }
        if (saturation != 1f) {
            // Each ColorMatrix stage draws the previous result through a colour filter into a new
            // bitmap of the same size.
            val bitmap = Bitmap.createBitmap(result.width, result.height, result.config ?: Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            val matrix = ColorMatrix()
            // 0 gives greyscale, 1 leaves colours unchanged and values above 1 strengthen them.
            matrix.setSaturation(saturation)
            paint.colorFilter = ColorMatrixColorFilter(matrix)
            canvas.drawBitmap(result, 0f, 0f, paint)
            result = bitmap
        }
        if (brightness != 0f) {
            val bitmap = Bitmap.createBitmap(result.width, result.height, result.config ?: Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            val matrix = ColorMatrix()
            // brightness 0.2 gives +51 on each colour channel, and results are clamped to 0–255
            // when drawn.
            val b = brightness * 255f
            // ColorMatrix is 4 rows (R, G, B, A) by 5 columns; the fifth column is an offset added
            // after the multiply. Alpha passes through unchanged.
            matrix.set(floatArrayOf(1f, 0f, 0f, 0f, b, 0f, 1f, 0f, 0f, b, 0f, 0f, 1f, 0f, b, 0f, 0f, 0f, 1f, 0f))
            paint.colorFilter = ColorMatrixColorFilter(matrix)
            canvas.drawBitmap(result, 0f, 0f, paint)
            result = bitmap
        }
        if (contrast != 1f) {
            val bitmap = Bitmap.createBitmap(result.width, result.height, result.config ?: Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            val matrix = ColorMatrix()
            // Offset keeps mid-grey fixed while scaling around it
            val scale = (contrast * -0.5f + 0.5f) * 255f
            matrix.set(floatArrayOf(contrast, 0f, 0f, 0f, scale, 0f, contrast, 0f, 0f, scale, 0f, 0f, contrast, 0f, scale, 0f, 0f, 0f, 1f, 0f))
            paint.colorFilter = ColorMatrixColorFilter(matrix)
            canvas.drawBitmap(result, 0f, 0f, paint)
            result = bitmap
        }
        if (activeFilter != EditorFilter.NONE) {
            val bitmap = Bitmap.createBitmap(result.width, result.height, result.config ?: Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            val matrix = ColorMatrix()
            // The case is chosen by the enum's ordinal position. Ordinals without a case leave new
            // ColorMatrix() as the identity, so the copy is drawn unchanged.
            when (activeFilter.ordinal) {
                1 -> matrix.setSaturation(0f)
                2 -> {
                    val satM = ColorMatrix(); satM.setSaturation(1.3f)
                    val conM = ColorMatrix(); conM.setScale(1.1f, 1.1f, 1.1f, 1f)
                    // setConcat(a, b) applies b first: channels are scaled by 1.1 and the result
                    // is then saturated by 1.3.
                    matrix.setConcat(satM, conM)
                }
                3 -> matrix.set(floatArrayOf(1f, -0.2f, 0.2f, 0f, 0f, 0f, 1f, 0.3f, 0f, 0f, 0.2f, -0.2f, 1.5f, 0f, 0f, 0f, 0f, 0f, 1f, 0f))
                4 -> matrix.set(floatArrayOf(0.8f, 0f, 0f, 0f, 0f, 0f, 0.9f, 0f, 0f, 0f, 0f, 0f, 1.2f, 0f, 0f, 0f, 0f, 0f, 1f, 0f))
                5 -> matrix.set(floatArrayOf(1.2f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 0.8f, 0f, 0f, 0f, 0f, 0f, 1f, 0f))
            }
            paint.colorFilter = ColorMatrixColorFilter(matrix)
            canvas.drawBitmap(result, 0f, 0f, paint)
            result = bitmap
        }
        // A size of 0 or 1 would leave the picture unchanged, so the stage is skipped for both.
        if (pixelSize > 1) {
            val mutable = result.copy(result.config ?: Bitmap.Config.ARGB_8888, true)
            result = ImageEffects.pixelate(mutable, pixelSize)
        }
        // Unlike the neighbouring effect stages, glass receives the current result directly rather
        // than a mutable copy.
        if (glassEnabled && glassBlur > 0) {
            result = ImageEffects.glass(result, glassBlur, glassReed, glassDistortion, glassLighting)
        }
        if (vignetteAmount > 0f) {
            val mutable = result.copy(result.config ?: Bitmap.Config.ARGB_8888, true)
            result = ImageEffects.vignette(mutable, vignetteAmount)
        }
        if (colorGrade != ColorGrade.NONE) {
            val bitmap = Bitmap.createBitmap(result.width, result.height, result.config ?: Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            val matrix = ColorMatrix()
            // Chosen by ColorGrade's ordinal, like the filter; offsets are in 0–255 channel units.
            when (colorGrade.ordinal) {
                1 -> matrix.set(floatArrayOf(0.85f, 0.05f, 0f, 0f, 5f, 0f, 0.88f, 0.05f, 0f, 2f, 0f, 0f, 0.95f, 0f, 0f, 0f, 0f, 0f, 1f, 0f))
                2 -> matrix.set(floatArrayOf(1.2f, 0f, -0.1f, 0f, 10f, 0f, 0.9f, 0f, 0f, -5f, -0.1f, 0.1f, 1.1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f))
                3 -> matrix.set(floatArrayOf(0.9f, 0f, 0f, 0f, 20f, 0f, 0.9f, 0f, 0f, 15f, 0f, 0f, 0.9f, 0f, 15f, 0f, 0f, 0f, 1f, 0f))
                4 -> matrix.set(floatArrayOf(1.3f, 0.05f, 0f, 0f, 10f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 0.75f, 0f, -10f, 0f, 0f, 0f, 1f, 0f))
                5 -> matrix.set(floatArrayOf(0.7f, 0f, 0.1f, 0f, 0f, 0f, 0.75f, 0.1f, 0f, 0f, 0.1f, 0.05f, 1.2f, 0f, 10f, 0f, 0f, 0f, 1f, 0f))
                6 -> matrix.set(floatArrayOf(0.9f, 0.05f, 0.05f, 0f, 10f, 0.05f, 0.85f, 0.05f, 0f, 5f, 0f, 0f, 0.7f, 0f, -10f, 0f, 0f, 0f, 1f, 0f))
            }
            paint.colorFilter = ColorMatrixColorFilter(matrix)
            canvas.drawBitmap(result, 0f, 0f, paint)
            result = bitmap
        }
        if (glitchIntensity > 0) {
            val mutable = result.copy(result.config ?: Bitmap.Config.ARGB_8888, true)
            result = ImageEffects.glitch(mutable, glitchIntensity)
        }
        // Published on the main thread because both the view and displayedBitmap are read there
        // and by the export paths.
        withContext(Dispatchers.Main) {
            displayedBitmap = result
            previewImage?.setImageBitmap(result)
        }
    }

    /**
     * Returns the edited picture, cut to the crop selection when the crop overlay is showing.
     */
    private fun getCroppedBitmap(): Bitmap? {
        val orig = displayedBitmap ?: originalBitmap ?: return null
        val overlay = cropOverlay
        val pv = previewImage
        // Without a visible crop overlay, the whole edited picture is returned uncropped.
        if (overlay == null || overlay.visibility != View.VISIBLE || pv == null) return orig
        val selection = overlay.getSelectionRect()
        // imageMatrix maps bitmap pixels to view coordinates, so its inverse maps the overlay's
        // view-space selection back to bitmap pixels. For a 2000 px wide bitmap fitted into a 1000
        // px view with no offset, a selection left of 100 maps to 200.
        val matrix = Matrix(); pv.imageMatrix.invert(matrix)
        val pts = floatArrayOf(selection.left, selection.top, selection.right, selection.bottom)
        matrix.mapPoints(pts)
        val oW = orig.width; val oH = orig.height
        // The clamps keep the rectangle inside the bitmap and at least 1 px on each side; if right
        // maps onto left, right becomes left + 1.
        val left = pts[0].toInt().coerceIn(0, oW - 1); val top = pts[1].toInt().coerceIn(0, oH - 1)
        val right = pts[2].toInt().coerceIn(left + 1, oW); val bottom = pts[3].toInt().coerceIn(top + 1, oH)
        // If createBitmap rejects the rectangle, the uncropped picture is used.
        return try { Bitmap.createBitmap(orig, left, top, right - left, bottom - top) } catch (e: Exception) { orig }
    }

    /**
     * Non-PRO users with PRO effects active get the PRO dialog instead of the sheet.
     */
    private fun showExportSheet() {
        if (isExporting) return
        if (hasUnsavedEdits()) {
            showProDialog(0)
            return
        }
        supportFragmentManager.showSheet(SaveOptionsSheet.newInstance())
    }

    /**
     * Hides every panel first, so at most one is visible; null, as used for crop, leaves all of
     * them hidden.
     */
    private fun showControls(view: View?) {
        blurControls?.visibility = View.GONE; grainControls?.visibility = View.GONE
        saturationControls?.visibility = View.GONE; filterControls?.visibility = View.GONE
        glassControls?.visibility = View.GONE; brightnessControls?.visibility = View.GONE
        contrastControls?.visibility = View.GONE; pixelArtControls?.visibility = View.GONE
        vignetteControls?.visibility = View.GONE; colorGradeControls?.visibility = View.GONE
        glitchControls?.visibility = View.GONE; bgRemoveControls?.visibility = View.GONE
        view?.visibility = View.VISIBLE
    }

    /**
     * Saves the cropped edit as PNG when the background is removed and as JPEG otherwise, gated by
     * the PRO check.
     */
    private fun applyChanges() {
        if (isExporting) return
        if (hasUnsavedEdits()) {
            showProDialog(0)
            return
        }
        setExporting(true)
        // The format is fixed when the save starts, so toggling the background during the save
        // does not change it.
        val transparent = usePng
        val mimeType = if (transparent) "image/png" else "image/jpeg"
        val extension = if (transparent) "png" else "jpg"
        lifecycleScope.launch(Dispatchers.IO) {
            // Cropping and export run on IO, after the last render. If there is no bitmap, nothing
            // is written, but the loading state is still cleared.
            previewJob?.join()
            val bitmap = getCroppedBitmap()
            // Any Throwable from the exporter becomes a failure. A null bitmap gives a success
            // holding null, which shows no message.
            val saved = runCatching { bitmap?.let { BitmapExporter.export(this@WallpaperEditorActivity, it, extension, mimeType, transparent) } }
            withContext(Dispatchers.Main) {
                saved.onSuccess { if (it != null) showWallpaperSaved() }
                    .onFailure { showWallpaperSaveError(it as? Exception ?: Exception(it)) }
                finishWallpaperExport()
            }
        }
    }

    /** Sets the edited (and cropped) picture as the home and lock screen wallpaper. */
    private fun applyAsWallpaper() {
        // Uses the same gate and exporting state as applyChanges. The join below makes the
        // wallpaper match the last slider change.
        if (isExporting) return
        if (hasUnsavedEdits()) {
            showProDialog(0)
            return
        }
        setExporting(true)
        lifecycleScope.launch(Dispatchers.IO) {
            previewJob?.join()
            val bitmap = getCroppedBitmap()
            // The && stops before the applier when there is no bitmap, which counts as a failure.
            val applied = bitmap != null &&
                StaticWallpaperApplier.applyBitmap(this@WallpaperEditorActivity, bitmap, StaticWallpaperApplier.TARGET_BOTH)
            withContext(Dispatchers.Main) {
                if (applied) applyWallpaperSuccess() else applyWallpaperFailure()
                applyWallpaperDone()
            }
        }
    }

    private fun loadFromGallery(uri: Uri) {
        lifecycleScope.launch(Dispatchers.IO) {
            // Non-Exception throwables are wrapped below, so the failure handler always receives
            // an Exception.
            val loaded = runCatching { BitmapLoader.fromUri(this@WallpaperEditorActivity, uri) }
            withContext(Dispatchers.Main) {
                loaded.onSuccess { loadFromGalleryUriSuccess(it) }
                    .onFailure { loadFromGalleryUriFailure(it as? Exception ?: Exception(it)) }
            }
        }
    }

    internal fun updateUndoButton() {
        undoButton?.isEnabled = history.isNotEmpty()
    }

    /** Moves sliders, chips and blur buttons to the values held in [state]. */
    private fun syncControls(state: EditorState) {
        // The value is clamped into the slider's range first, because a Material Slider rejects
        // values outside valueFrom..valueTo.
        fun setSlider(id: Int, v: Float) { findViewById<Slider?>(id)?.let { it.value = v.coerceIn(it.valueFrom, it.valueTo) } }
        setSlider(R.id.blur_slider, state.blurRadius.toFloat())
        setSlider(R.id.grain_slider, state.grainAmount)
        setSlider(R.id.saturation_slider, state.saturation)
        setSlider(R.id.brightness_slider, state.brightness)
        setSlider(R.id.contrast_slider, state.contrast)
        setSlider(R.id.pixel_art_slider, state.pixelSize.toFloat())
        setSlider(R.id.glass_blur_slider, state.glassBlur.toFloat())
        setSlider(R.id.glass_reed_slider, state.glassReed.toFloat())
        setSlider(R.id.glass_distortion_slider, state.glassDistortion.toFloat())
        setSlider(R.id.glass_lighting_slider, state.glassLighting.toFloat())
        setSlider(R.id.vignette_slider, state.vignetteAmount)
        setSlider(R.id.glitch_slider, state.glitchIntensity.toFloat())
        val filterChip = when (state.activeFilter) {
            EditorFilter.BW -> R.id.filter_bw
            EditorFilter.VIVID -> R.id.filter_vivid
            EditorFilter.CYBERPUNK -> R.id.filter_cp
            EditorFilter.COOL -> R.id.filter_cool
            EditorFilter.WARM -> R.id.filter_warm
            else -> View.NO_ID
        }
        // NONE has no chip, so the group is cleared instead; either path fires the group's
        // listener, which honours historyLocked.
        findViewById<ChipGroup?>(R.id.filter_chip_group)?.let { if (filterChip == View.NO_ID) it.clearCheck() else it.check(filterChip) }
        val gradeChip = when (state.colorGrade) {
            ColorGrade.CINEMATIC -> R.id.grade_cinematic
            ColorGrade.TEAL_ORANGE -> R.id.grade_teal_orange
            ColorGrade.MATTE -> R.id.grade_matte
            ColorGrade.GOLDEN_HOUR -> R.id.grade_golden_hour
            ColorGrade.MOONLIGHT -> R.id.grade_moonlight
            ColorGrade.VINTAGE -> R.id.grade_vintage
            else -> View.NO_ID
        }
        findViewById<ChipGroup?>(R.id.color_grade_chip_group)?.let { if (gradeChip == View.NO_ID) it.clearCheck() else it.check(gradeChip) }
        val blurButton = when (state.blurType) {
            BlurType.MOTION -> R.id.btn_blur_motion
            BlurType.ZOOM -> R.id.btn_blur_zoom
            BlurType.TILT_SHIFT -> R.id.btn_blur_tiltshift
            else -> R.id.btn_blur_gaussian
        }
        listOf(R.id.btn_blur_gaussian, R.id.btn_blur_motion, R.id.btn_blur_zoom, R.id.btn_blur_tiltshift).forEach { id ->
            findViewById<MaterialButton?>(id)?.isChecked = id == blurButton
        }
        // Restyles because the checked blur button may have changed.
        colorScheme?.let { applyThemeColors(it) }
    }

    /** Every setting back to its start value, the background back, and the preview re-rendered. */
    internal fun resetEditorState() {
        // The fields go back to the neutral values that renderPreview skips, so the next render
        // shows the plain source.
        blurRadius = 0; blurType = BlurType.GAUSSIAN; grainAmount = 0f; saturation = 1f
        brightness = 0f; contrast = 1f; activeFilter = EditorFilter.NONE; pixelSize = 0
        glassEnabled = false; vignetteAmount = 0f; colorGrade = ColorGrade.NONE; glitchIntensity = 0
        // Dropping the cut-out means the next background removal runs segmentation again.
        usePng = false; bgRemovedBitmap = null
        btnToggleBgRemove?.setText(R.string.editor_remove_background)
        schedulePreviewRender()
    }

    /** The picture's palette colours the tools (applyThemeColors). */
    internal fun extractPalette(bitmap: Bitmap) {
        // The palette is generated asynchronously and the callback runs on the main thread. A null
        // palette, or a screen that is closing, leaves the colours as they were.
        Palette.from(bitmap).generate { palette ->
            if (palette == null || isFinishing) return@generate
            colorScheme = palette
            applyThemeColors(palette)
        }
    }

    /** Cuts the subject out of the source through ML Kit subject segmentation. */
    private fun runBackgroundRemoval() {
        // The original is segmented, not the displayed edit, so the cut-out carries no effects and
        // renderPreview can apply them on top.
        val source = originalBitmap ?: return
        bgRemoveLoading?.visibility = View.VISIBLE
        btnToggleBgRemove?.isEnabled = false
        // lifecycleScope runs on the main thread; the segmentation call is suspended and the pixel
        // scan below moves to Default.
        lifecycleScope.launch {
            try {
                val cutout = SegmentationModelInstaller.segmentForeground(this@WallpaperEditorActivity, source)
                // A cut-out counts as having a subject only if at least one pixel is not fully
                // transparent; the && skips the scan when segmentation returns null.
                val hasSubject = cutout != null && withContext(Dispatchers.Default) {
                    IntArray(cutout.width * cutout.height).also { cutout.getPixels(it, 0, cutout.width, 0, 0, cutout.width, cutout.height) }
                        .any { Color.alpha(it) != 0 }
                }
                if (hasSubject) runBackgroundRemovalSuccess(cutout!!) else runBackgroundRemovalNoSubjects()
            } catch (e: OutOfMemoryError) {
                showBackgroundRemovalTooLarge(this@WallpaperEditorActivity)
            } catch (e: Exception) {
                // Cancellation is rethrown so that leaving the screen is not reported as a
                // segmentation failure.
                if (e is kotlinx.coroutines.CancellationException) throw e
                val code = if (SegmentationModelInstaller.isUnsupportedDevice(e)) 12 else null
                showBackgroundRemovalFailure(this@WallpaperEditorActivity, SegmentationModelInstaller.isModelUnavailable(e), code, e)
            }
        }
    }

    /** Hands the edited picture to the text brush through a cache file. */
    private fun openTextBrush() {
        // With nothing rendered yet, the text brush does not open.
        val bitmap = displayedBitmap ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            // A fixed name in the cache directory, overwritten on each use.
            val file = File(cacheDir, "editor_text_brush.png")
            // The quality argument has no effect for PNG, which is lossless and keeps alpha.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            withContext(Dispatchers.Main) { launchTextBrush(file.path, Intent(this@WallpaperEditorActivity, TextBrushActivity::class.java)) }
        }
    }

    /**
     * Shows the export spinner and disables save and apply together, so only one export runs at a
     * time.
     */
    internal fun setExporting(exporting: Boolean) {
        isExporting = exporting
        exportLoadingView?.visibility = if (exporting) View.VISIBLE else View.GONE
        saveButton?.isEnabled = !exporting
        applyButton?.isEnabled = !exporting
    }

    /** True when PRO-only effects are in use without a PRO license. */
    private fun hasUnsavedEdits(): Boolean =
        !getViewModel().isPro() && (
            glassEnabled ||
                grainAmount > 0f ||
                activeFilter == EditorFilter.VIVID ||
                activeFilter == EditorFilter.CYBERPUNK ||
                pixelSize > 0 ||
                colorGrade != ColorGrade.NONE ||
                glitchIntensity > 0
            )
}
