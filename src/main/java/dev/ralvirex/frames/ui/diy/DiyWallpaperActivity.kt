/*
 * Runs the DIY editor around one DiyCanvasView. onCreate sizes the canvas to the screen, wires
 * every tool, then loads one source: a template id first, else the resume-draft flag, else a
 * design id; with none the canvas stays empty. Tools swap the visible panel and edit the selected
 * layer. They either call notifyLayerChanged or rebuild photos through a replaceable job. Save
 * writes the draft, then the saved design under designId. Apply exports a static image or stages a
 * live wallpaper and finishes when the system chooser returns.
 */
package dev.ralvirex.frames.ui.diy

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.BrandKit
import dev.ralvirex.frames.databinding.ActivityDiyWallpaperBinding
import dev.ralvirex.frames.ui.Analytics
import dev.ralvirex.frames.ui.live.DepthClockConfig
import dev.ralvirex.frames.ui.live.DepthClockRenderer
import dev.ralvirex.frames.ui.live.SegmentationModelInstaller
import dev.ralvirex.frames.utils.StaticWallpaperApplier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max

/**
 * The DIY editor. Opens a template ("diy_template_id", slots filled from "diy_slot_urls"), the
 * draft ("diy_resume_draft"), a saved design ("diy_design_id"), or an empty canvas. Tools add
 * photos, text, clocks and stickers and style the selected layer; Save keeps the draft and the
 * design, Apply sets the design as a static or a live wallpaper.
 */
class DiyWallpaperActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDiyWallpaperBinding
    var loading: View? = null
    var canvas: DiyCanvasView? = null
    var currentTemplateId: String? = null
    /**
     * A background swatch sets this; it keeps the empty hint hidden even when the canvas has no
     * layers.
     */
    var userTouchedBackground = false
    /**
     * The saved design this session writes to; null until the first Save creates one, after which
     * Save overwrites that same design.
     */
    private var designId: String? = null
    /**
     * The last chosen font and color; new text and clock layers use them even when nothing was
     * selected at the time of choosing.
     */
    private var fontKey = FONTS[0]
    private var color = Color.WHITE
    /**
     * The pending photo re-render; a new edit cancels it, so only the latest change is rebuilt.
     */
    private var rebuildJob: Job? = null

    /**
     * A cancelled picker returns a null uri, and nothing happens.
     */
    private val pickPhoto = registerForActivityResult(ActivityResultContracts.GetContent()) { it?.let(::onPhotoPicked) }
    private val pickBackgroundImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { lifecycleScope.launch { pickBackground(it) } }
    }
    private val pickFont = registerForActivityResult(ActivityResultContracts.OpenDocument()) { it?.let(::onFontPicked) }
    /**
     * Runs whatever the result code; whether the wallpaper was committed is read from
     * finalizeApply instead.
     */
    private val liveChooser = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onLiveChooserClosed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDiyWallpaperBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val view = binding.diyCanvas
        canvas = view
        loading = binding.diyLoading
        // The aspect is set before any source is loaded, so the content lays out for this screen's
        // proportions.
        view.setCanvasAspect(DiyCanvasView.screenAspect(this))
        view.onLayersChanged = { updateEmptyHint() }
        setUpTools(view)

        val template = DiyTemplates.findById(intent.getStringExtra("diy_template_id"))
        designId = intent.getStringExtra("diy_design_id")
        loading?.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Priority: a template beats the draft flag, which beats a design id; when none is
            // given the canvas stays empty.
            when {
                template != null -> {
                    currentTemplateId = template.id
                    loadTemplate(view, template)
                }
                intent.getBooleanExtra("diy_resume_draft", false) -> {
                    // Resuming the draft also adopts the design it was last saved as, so the next
                    // Save updates that design instead of creating a new one.
                    designId = DiyDesignStore.draftDesignId(this@DiyWallpaperActivity)
                    withContext(Dispatchers.IO) { loadDraft() }?.applyTo(view)
                }
                // Finds the design by listing all saved designs; an id that no longer exists gives
                // null and leaves the canvas empty.
                designId != null -> withContext(Dispatchers.IO) {
                    DiyDesignStore.loadAll(this@DiyWallpaperActivity).firstOrNull { it.id == designId }
                        ?.let { DiyDesignStore.loadContent(this@DiyWallpaperActivity, it) }
                }?.applyTo(view)
            }
            // Hidden after whichever branch ran, including the empty one.
            loading?.visibility = View.GONE
            updateEmptyHint()
        }
    }

    private fun setUpTools(view: DiyCanvasView) {
        binding.idBtnCloseTop.setOnClickListener { finish() }
        binding.btnDiyLayersFab.setOnClickListener { LayersSheet(this, view).show() }
        binding.btnDiySave.setOnClickListener { saveDraft(view) }
        binding.btnDiyApply.setOnClickListener { showApplyChoices(view) }

        binding.btnDiyToolPhoto.setOnClickListener { showPanel(binding.diyPhotoControls) }
        binding.btnDiyAddPhoto.setOnClickListener { pickPhoto.launch("image/*") }

        binding.btnDiyToolText.setOnClickListener {
            showPanel(binding.diyTextControls)
            buildFontPicker(R.id.diy_font_container)
        }
        binding.btnDiyAddText.setOnClickListener {
            val text = binding.diyTextInput.text.toString().trim()
            // Blank or whitespace-only input adds nothing.
            if (text.isEmpty()) return@setOnClickListener
            view.addLayer(DiyLayer.TextLayer(text, fontKey, color).apply { typeface = typefaceFor(fontKey) })
            binding.diyTextInput.text = null
        }
        binding.btnDiyAddDepthText.setOnClickListener {
            // Empty input falls back to the default depth text string.
            val text = binding.diyDepthTextInput.text.toString().trim().ifEmpty { getString(R.string.diy_layer_depth_text) }
            view.addLayer(DiyLayer.ClockLayer(fontKey, color, false, true, text).apply {
                centerY = 0.3f
                typeface = typefaceFor(fontKey)
            })
        }
        // Puts the typed text on the selected clock, which turns it into depth text.
        binding.btnDiyDepthText.setOnClickListener {
            // Does nothing unless a clock is selected.
            val clock = view.selectedLayer as? DiyLayer.ClockLayer ?: return@setOnClickListener
            clock.isCustomText = true
            clock.customText = binding.diyDepthTextInput.text.toString().trim()
            view.notifyLayerChanged()
        }

        // The clock tool adds a clock when the design has none, else selects it.
        binding.btnDiyToolClock.setOnClickListener {
            showPanel(binding.diyClockControls)
            buildFontPicker(R.id.diy_clock_fonts)
            // Only clocks without custom text count, so a depth text layer does not stop a real
            // clock from being added.
            val clock = view.layers.firstOrNull { it is DiyLayer.ClockLayer && !it.isCustomText }
            if (clock != null) view.selectLayer(clock)
            else view.addLayer(DiyLayer.ClockLayer(CLOCK_FONT, color).apply {
                centerY = 0.15f
                typeface = typefaceFor(CLOCK_FONT)
            })
        }
        binding.btnDiyClockDate.setOnClickListener {
            val clock = view.selectedLayer as? DiyLayer.ClockLayer ?: return@setOnClickListener
            clock.showDate = !clock.showDate
            view.notifyLayerChanged()
        }
        // The same palette is built in both panels. A pick always becomes the color for new
        // layers, even when no text or clock is selected.
        for (container in listOf(binding.diyTextColors, binding.diyClockColors)) {
            swatches(container, COLORS) { c ->
                color = c
                // Any other selection keeps the new default color but skips the redraw.
                when (val layer = view.selectedLayer) {
                    is DiyLayer.TextLayer -> layer.color = c
                    is DiyLayer.ClockLayer -> layer.color = c
                    else -> return@swatches
                }
                view.notifyLayerChanged()
            }
        }

        binding.btnDiyToolStickers.setOnClickListener {
            StickerPickerSheet(
                this,
                onEmoji = { addStickerLayer(emojiBitmap(it)) },
                onGiphy = { sticker ->
                    lifecycleScope.launch {
                        // A sticker that fails to load gives null, and no layer is added; one that
                        // loads is copied into an ARGB_8888 bitmap first.
                        DiySampleImages.loadUrlBitmap(this@DiyWallpaperActivity, sticker.downloadUrl)
                            ?.let { addStickerLayer(it.copy(Bitmap.Config.ARGB_8888, false)) }
                    }
                },
                onLogo = { file -> lifecycleScope.launch { addStickerFromFile(this@DiyWallpaperActivity, file) } },
            ).show()
        }

        binding.btnDiyToolMask.setOnClickListener { showPanel(binding.diyMaskControls) }
        // The mask, frame and crop chips are built once here; labels come from enum names through
        // label().
        MaskShape.entries.forEach { shape -> chip(binding.diyMaskContainer, label(shape.name)) { editImage { it.maskShape = shape } } }
        FrameStyle.entries.forEach { style ->
            chip(binding.diyMaskContainer, getString(R.string.diy_frame_label, label(style.name))) { editImage { it.frameStyle = style } }
        }
        // Crop opens only for a real photo; placeholders and other layer types are ignored.
        chip(binding.diyMaskContainer, getString(R.string.diy_crop)) {
            (view.selectedLayer as? DiyLayer.ImageLayer)?.takeIf { !it.isPlaceholder }?.let(::showCrop)
        }

        binding.btnDiyToolEffects.setOnClickListener { showPanel(binding.diyEffectsControls) }
        DiyEffect.entries.forEach { effect ->
            chip(binding.diyEffectsContainer, label(effect.name)) {
                // With nothing selected the chip does nothing; any layer type takes an effect.
                val layer = view.selectedLayer ?: return@chip
                layer.effect = effect
                // Restarting lets the new entrance animation play at once.
                view.restartEffects()
            }
        }

        binding.btnDiyToolOutline.setOnClickListener {
            showPanel(binding.diyOutlineControls)
            (view.selectedLayer as? DiyLayer.ImageLayer)?.let {
                // Shows the current width in slider steps, e.g. fraction 0.025 × 400 = 10, clamped
                // to the slider's 0..20.
                binding.diyOutlineSlider.value = (it.outlineWidthFraction * OUTLINE_STEPS).coerceIn(0f, 20f)
            }
        }
        // fromUser skips the value set programmatically when the panel opens, which would
        // otherwise rebuild the photo just by opening it.
        binding.diyOutlineSlider.addOnChangeListener { _, value, fromUser ->
            if (fromUser) editImage(debounceMs = 150) { it.outlineWidthFraction = value / OUTLINE_STEPS }
        }
        swatches(binding.diyOutlineColors, COLORS) { c -> editImage { it.outlineColor = c } }

        binding.btnDiyToolBackground.setOnClickListener { showPanel(binding.diyBackgroundControls) }
        binding.btnDiyBgGallery.setOnClickListener { pickBackgroundImage.launch("image/*") }
        swatches(binding.diyBgSwatches, BACKGROUNDS) { c ->
            view.setBackgroundColorValue(c)
            userTouchedBackground = true
            updateEmptyHint()
        }
    }

    private fun showPanel(panel: View) {
        // Only one panel stays visible at a time; panels are matched by identity.
        for (i in 0 until binding.controlsContainer.childCount) {
            val child = binding.controlsContainer.getChildAt(i)
            child.visibility = if (child === panel) View.VISIBLE else View.GONE
        }
    }

    /** Changes the selected photo, then renders it again (after [debounceMs], when given). */
    private fun editImage(debounceMs: Long = 0, change: (DiyLayer.ImageLayer) -> Unit) {
        // Does nothing unless a photo layer is selected.
        val layer = canvas?.selectedLayer as? DiyLayer.ImageLayer ?: return
        change(layer)
        // The change is already on the layer; only the rebuild is replaced.
        rebuildJob?.cancel()
        rebuildJob = lifecycleScope.launch { rebuildLayer(debounceMs, layer, this@DiyWallpaperActivity) }
    }

    private fun chip(container: LinearLayout, text: String, onClick: () -> Unit) {
        container.addView(Chip(this).apply {
            this.text = text
            setOnClickListener { onClick() }
        })
    }

    private fun swatches(container: LinearLayout, colors: List<Int>, onPick: (Int) -> Unit) {
        // Squares of 36 dp (108 px at density 3), with a quarter-size gap of 27 px.
        val size = (36 * resources.displayMetrics.density).toInt()
        for (c in colors) {
            container.addView(View(this).apply {
                setBackgroundColor(c)
                layoutParams = LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 4 }
                setOnClickListener { onPick(c) }
            })
        }
    }

    /**
     * Turns enum and font names into labels, e.g. "SLIDE_LEFT" becomes "slide left".
     */
    private fun label(name: String) = name.lowercase().replace('_', ' ')

    private fun onPhotoPicked(uri: Uri) {
        // A template slot that is selected takes the photo in place.
        val slot = (canvas?.selectedLayer as? DiyLayer.ImageLayer)?.takeIf { it.isSlot }
        loading?.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Without a selected slot the photo is imported instead.
            if (slot == null) return@launch importPhoto(uri)
            val bitmap = withContext(Dispatchers.IO) { decodeImportedPhoto(uri) }
            loading?.visibility = View.GONE
            if (bitmap == null) return@launch
            slot.replaceBitmap(bitmap)
            // Marks the slot as no longer holding a sample image.
            slot.isSample = false
            rebuildLayer(0, slot, this@DiyWallpaperActivity)
        }
    }

    fun addPhotoLayer(bitmap: Bitmap, cutOut: Boolean) {
        lifecycleScope.launch { addPhotoLayerFromBitmap(bitmap, cutOut) }
    }

    fun addStickerLayer(bitmap: Bitmap) {
        // Stickers start at half scale.
        canvas?.addLayer(DiyLayer.ImageLayer(bitmap).apply {
            isSticker = true
            scale = 0.5f
        })
    }

    /** The subject of [bitmap] on a transparent ground, or null when segmentation fails. */
    suspend fun runCutout(bitmap: Bitmap): Bitmap? =
        runCatching { SegmentationModelInstaller.segmentForeground(this, bitmap) }.getOrNull()

    /** Decodes [uri], subsampled so that its longest edge is at most about [maxEdge]. */
    suspend fun decodeUri(uri: Uri, maxEdge: Int): Bitmap? = withContext(Dispatchers.IO) {
        runCatching {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // The first pass reads only the dimensions. If they can't be read, outWidth and
            // outHeight stay zero or negative and sample stays 1.
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            // Doubles the power-of-two sample while the halved edge still reaches maxEdge. A 4000
            // px edge with maxEdge 1000 gives 4 (1000 px), while maxEdge 1200 gives 2 (2000 px).
            while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxEdge) sample *= 2
            val opts = BitmapFactory.Options().apply {
                inSampleSize = sample
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            // The stream is opened again because the first decode consumed it.
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
        }.getOrNull()
    }

    fun updateEmptyHint() {
        // The hint shows only when there are no layers and no background was picked by hand; a
        // null canvas counts as empty.
        val empty = canvas?.layers.isNullOrEmpty() && !userTouchedBackground
        binding.diyEmptyHint.visibility = if (empty) View.VISIBLE else View.GONE
    }

    private fun typefaceFor(key: String): Typeface? =
        if (BrandKit.isBrandFontKey(key)) BrandKit.resolveFontTypeface(this, key)
        else runCatching { DepthClockRenderer.resolveTypeface(this, DepthClockConfig(fontFamily = key)) }.getOrNull()

    fun applyFontKeyToSelection(fontKey: String) {
        // Kept even with nothing selected, so the next text or clock uses it.
        this.fontKey = fontKey
        when (val layer = canvas?.selectedLayer) {
            is DiyLayer.TextLayer -> layer.apply { this.fontKey = fontKey; typeface = typefaceFor(fontKey) }
            is DiyLayer.ClockLayer -> layer.apply { this.fontKey = fontKey; typeface = typefaceFor(fontKey) }
            else -> return
        }
        canvas?.notifyLayerChanged()
    }

    /** Font chips in [containerId]: the app's fonts, then Brand Kit fonts and import when unlocked. */
    fun buildFontPicker(containerId: Int) {
        val container = findViewById<LinearLayout>(containerId)
        // Cleared first because the picker is rebuilt each time the tool opens.
        container.removeAllViews()
        val unlocked = BrandKit.isUnlocked(this)
        val brand = if (unlocked) BrandKit.fonts(this).map { it.fontKey to it.name } else emptyList()
        // App fonts are labelled by their key without "dcf_", e.g. "dcf_bebas_neue" becomes "bebas
        // neue"; Brand Kit fonts use their own names.
        for ((key, name) in FONTS.map { it to label(it.removePrefix("dcf_")) } + brand) {
            chip(container, name) { applyFontKeyToSelection(key) }
            (container.getChildAt(container.childCount - 1) as Chip).typeface = typefaceFor(key)
        }
        if (unlocked) chip(container, getString(R.string.diy_import_font)) { pickFont.launch(arrayOf("*/*")) }
    }

    private fun onFontPicked(uri: Uri) {
        // The display name comes from the provider; no row or no name falls back to "font".
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: "font"
        // Takes the text after the last dot, e.g. "Logo.TTF" gives "TTF"; a name without a dot
        // gives null.
        val ext = name.substringAfterLast('.', "").ifEmpty { null }
        lifecycleScope.launch { pickBrandFont(uri, name, ext) }
    }

    /**
     * Switches to Main, so callers running on IO can show toasts.
     */
    suspend fun showToastOnMain(message: String) = withContext(Dispatchers.Main) {
        Toast.makeText(this@DiyWallpaperActivity, message, Toast.LENGTH_SHORT).show()
    }

    private fun emojiBitmap(emoji: String): Bitmap {
        val bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 200f
            textAlign = Paint.Align.CENTER
        }
        // Centers the glyph vertically at 128: ascent is negative, so subtracting half of ascent
        // plus descent moves the baseline down by half the glyph height.
        Canvas(bitmap).drawText(emoji, 128f, 128f - (paint.ascent() + paint.descent()) / 2f, paint)
        return bitmap
    }

    private fun showCrop(layer: DiyLayer.ImageLayer) {
        val cropView = DiyCropView(this, null).apply {
            bitmap = layer.bitmap
            // Slots crop at their slot aspect; other photos pass 0.
            aspect = if (layer.isSlot) layer.slotAspect else 0f
            // Transparent images (cutouts and stickers) get a checkerboard behind them.
            showChecker = layer.isCutout || layer.isSticker
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (360 * resources.displayMetrics.density).toInt())
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.diy_crop)
            .setView(FrameLayout(this).apply { addView(cropView) })
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val src = layer.bitmap
                // The crop comes as fractions of the bitmap, e.g. 0.25..0.75 on a 1000 px width
                // gives left 250 and width 500.
                val r = cropView.getCrop()
                val left = (r.left * src.width).toInt().coerceIn(0, src.width - 1)
                val top = (r.top * src.height).toInt().coerceIn(0, src.height - 1)
                // The clamps keep the rectangle inside the bitmap and at least 1 px in size, as
                // createBitmap requires.
                val w = (r.width() * src.width).toInt().coerceIn(1, src.width - left)
                val h = (r.height() * src.height).toInt().coerceIn(1, src.height - top)
                layer.replaceBitmap(Bitmap.createBitmap(src, left, top, w, h))
                rebuildJob = lifecycleScope.launch { rebuildLayer(0, layer, this@DiyWallpaperActivity) }
            }
            .show()
    }

    /** Keeps the design as the draft and in the saved designs. */
    private fun saveDraft(view: DiyCanvasView) {
        lifecycleScope.launch {
            val design = withContext(Dispatchers.IO) {
                // The design is saved only after the draft save succeeds; either failure gives
                // null and the error toast.
                if (!DiyComposition.save(this@DiyWallpaperActivity, view, DiyComposition.DIR_DRAFT)) null
                else DiyDesignStore.save(this@DiyWallpaperActivity, view, designId)
            }
            // Keeps the existing id when the save fails.
            designId = design?.id ?: designId
            Toast.makeText(this@DiyWallpaperActivity,
                if (design != null) R.string.diy_draft_saved else R.string.unexpected_error_occurred, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showApplyChoices(view: DiyCanvasView) {
        // Indexes 0 to 2 map to static targets; the fourth item applies the live wallpaper.
        val items = arrayOf(getString(R.string.diy_apply_home), getString(R.string.diy_apply_lock),
            getString(R.string.diy_apply_both), getString(R.string.diy_apply_live))
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.diy_apply_title)
            .setItems(items) { _, which ->
                when (which) {
                    0 -> applyStatic(view, StaticWallpaperApplier.TARGET_HOME)
                    1 -> applyStatic(view, StaticWallpaperApplier.TARGET_LOCK)
                    2 -> applyStatic(view, StaticWallpaperApplier.TARGET_BOTH)
                    else -> applyLive(view)
                }
            }
            .show()
    }

    private fun applyStatic(view: DiyCanvasView, target: Int) {
        loading?.visibility = View.VISIBLE
        val metrics = resources.displayMetrics
        // The screen size in pixels is read here, before the export moves to IO.
        val screen = Point(metrics.widthPixels, metrics.heightPixels)
        lifecycleScope.launch(Dispatchers.IO) { applyStaticExport(view, screen, target) }
    }

    /** Stages the design, then lets the system chooser set the DIY live wallpaper. */
    private fun applyLive(view: DiyCanvasView) {
        loading?.visibility = View.VISIBLE
        lifecycleScope.launch {
            // The apply session is opened before the live design is staged.
            DiyComposition.beginApplySession(this@DiyWallpaperActivity)
            val saved = withContext(Dispatchers.IO) { savePendingLiveWallpaper(view) }
            val chooser = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                ComponentName(this@DiyWallpaperActivity, DiyLiveWallpaperService::class.java),
            )
            // If staging or launching the chooser fails, loading is hidden and an error shown; on
            // success loading stays until the chooser closes.
            if (!saved || runCatching { liveChooser.launch(chooser) }.isFailure) {
                hideLoading()
                showToastOnMain(getString(R.string.error_applying_wallpaper))
            }
        }
    }

    private fun onLiveChooserClosed() {
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { finalizeApply() }
            hideLoading()
            // An apply that was not committed ends silently, with no analytics and no toast.
            if (!result.committed) return@launch
            Analytics.logDiyApplied("live", currentTemplateId)
            showAppliedToast()
            // The live wallpaper was set, but the result reports the lock screen as blocked, so a
            // second notice follows.
            if (result.samsungLockBlocked) showToastOnMain(getString(R.string.diy_live_lock_blocked))
        }
    }

    companion object {
        /**
         * The first entry is the default font for new text layers.
         */
        private val FONTS = listOf("dcf_satisfy_regular", "roboto_flex", "dcf_bebas_neue", "dcf_rubik")
        private const val CLOCK_FONT = "dcf_bebas_neue"

        /** Slider steps per unit of outline width (the slider's 0..20 is 0..5 % of the photo). */
        private const val OUTLINE_STEPS = 400f
        private val COLORS = listOf(Color.WHITE, Color.BLACK, Color.parseColor("#D9483F"), Color.parseColor("#F2A9BE"),
            Color.parseColor("#EFC44E"), Color.parseColor("#6E9FD1"), Color.parseColor("#4E6B3C"), Color.parseColor("#4A3B36"))
        private val BACKGROUNDS = listOf(Color.WHITE, Color.parseColor("#FAF7F2"), Color.parseColor("#C4D8E8"),
            Color.parseColor("#F2E1AE"), Color.parseColor("#E8899B"), Color.parseColor("#4E6B3C"), Color.parseColor("#211E19"), Color.BLACK)
    }
}
