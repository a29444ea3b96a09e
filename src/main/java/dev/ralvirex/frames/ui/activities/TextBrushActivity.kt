/*
 * Lets the user paint a typed phrase along finger-drawn strokes over a photo, then saves the
 * flattened image as a JPEG in the shared Pictures collection. The photo comes either from a
 * file-path extra or from a gallery picker. Both routes decode on the IO dispatcher, cap the
 * longer side at MAX_DIMENSION, and hand the bitmap to applyLoadedBitmap on the main thread. Tool
 * buttons open one tray at a time, and the font, color, style and slider choices in those trays
 * are pushed straight into TextBrushView. Saving replays every stroke onto a copy of the source
 * bitmap and closes the screen only on success, while the saving flag blocks overlapping saves.
 */
package dev.ralvirex.frames.ui.activities

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette

import assets.AssetChangeRegistry
import assets.FontPreviewBinder
import assets.PremiumManager

import base.BasePremiumActivity

import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputEditText

import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.BrandKit
import dev.ralvirex.frames.extensions.views.applyContainerTransformEnter
import dev.ralvirex.frames.ui.Analytics
import dev.ralvirex.frames.ui.ProBadgeDrawable
import dev.ralvirex.frames.ui.editor.TextBrushView
import dev.ralvirex.frames.ui.live.DepthClockConfig
import dev.ralvirex.frames.ui.live.DepthClockConfig.FontCategory

import dialogs.UNLOCK_RESULT_KEY
import dialogs.createUnlockDialog
import dialogs.showDialog

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import text.FontLoader

class TextBrushActivity : BasePremiumActivity() {

    override val premiumManager: PremiumManager by lazy { PremiumManager(this) }

    override val isFullScreen: Boolean = true

    private var previewImage: ImageView? = null
    private var brushView: TextBrushView? = null
    private var previewHint: View? = null
    private var undoButton: MaterialButton? = null
    private var doneButton: MaterialButton? = null

    private var trayView: View? = null
    private var fontTray: View? = null
    private var colorTray: View? = null
    private var styleTray: View? = null

    private var sizeSlider: Slider? = null
    private var opacitySlider: Slider? = null
    private var spacingSlider: Slider? = null

    private var sourceBitmap: Bitmap? = null
    private var pickedUri: android.net.Uri? = null
    /**
     * Set when a save starts and cleared once its coroutine is back on the main thread. The done
     * button, updateControls and showUnlockDialog all read it.
     */
    private var saving = false
    /**
     * Holds the view id of the visible tray or slider, or 0 when none is open. toggleTray compares
     * it to decide between closing and switching.
     */
    private var selectedTrayId: Int = 0
    /**
     * The control buttons that are present in the layout. toggleTray unchecks all of them before
     * checking the tapped one.
     */
    private val toolButtons = mutableListOf<MaterialButton>()

    /**
     * Mirrors the buttons currently in the font row. It is cleared and refilled by
     * populateFontButtons and walked on each tap to move the checked state.
     */
    private val fontButtons = mutableListOf<MaterialButton>()

    /**
     * A null result from a cancelled document picker does nothing. A picked file is imported off
     * the main thread.
     */
    private val pickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { result ->
        if (result != null) {
            lifecycleScope.launch {
                // The picked file is copied into the Brand Kit, and the new font becomes the brush font.
                val font = withContext(Dispatchers.IO) { importFont(result) }
                // On failure a toast is shown and the current font is kept. Either way the font
                // row is rebuilt so a newly added Brand Kit font shows up.
                if (font == null) {
                    Toast.makeText(this@TextBrushActivity, R.string.brand_kit_font_failed, Toast.LENGTH_SHORT).show()
                } else {
                    currentFont = font.fontKey
                    applyBrushTypeface()
                }
                populateFontButtons()
            }
        }
    }

    /**
     * A font key handed to FontLoader. It also decides isLockedFont and which font button starts
     * checked.
     */
    private var currentFont: String = "dcf_satisfy_regular"
    private var brushColor: Int = Color.WHITE

    /**
     * Fixed swatches shown first in the color tray, ahead of colors taken from the photo and from
     * the Brand Kit.
     */
    private val colorPalette = listOf(
        Color.WHITE,
        0xFF1C1C1E.toInt(),
        0xFFFF453A.toInt(),
        0xFFFF9F0A.toInt(),
        0xFFFFD60A.toInt(),
        0xFF32D74B.toInt(),
        0xFF64D2FF.toInt(),
        0xFF0A84FF.toInt(),
        0xFF6E6EF7.toInt(),
        0xFFBF5AF2.toInt(),
        0xFFFF375F.toInt()
    )

    // Colors extracted from the loaded photo
    private var paletteColors: List<Int> = emptyList()

    /**
     * Used when no path extra is given. Cancelling the picker closes the activity, since there is
     * nothing to draw on.
     */
    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) {
            finish()
        } else {
            loadPickedImage(uri)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this call comes before
        // super.onCreate and setContentView.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_text_brush)
        applyContainerTransformEnter()

        // Whenever the registry reports a change, the font and color rows are rebuilt so added
        // Brand Kit fonts and colors appear.
        AssetChangeRegistry.register(this) {
            populateFontButtons()
            populateColorPalette()
        }

        // After the unlock dialog reports back, the font row is rebuilt so the pro badges follow
        // the new premium state.
        supportFragmentManager.setFragmentResultListener(UNLOCK_RESULT_KEY, this) { _, _ -> populateFontButtons() }

        previewImage = findViewById(R.id.tb_photo)
        brushView = findViewById(R.id.tb_brush_view)
        previewHint = findViewById(R.id.tb_preview_hint)
        undoButton = findViewById(R.id.tb_btn_undo)
        doneButton = findViewById(R.id.tb_btn_done)

        trayView = findViewById(R.id.tb_tray)
        fontTray = findViewById(R.id.tb_tray_font)
        colorTray = findViewById(R.id.tb_tray_color)
        styleTray = findViewById(R.id.tb_tray_style)

        sizeSlider = findViewById(R.id.tb_size_slider)
        opacitySlider = findViewById(R.id.tb_opacity_slider)
        spacingSlider = findViewById(R.id.tb_spacing_slider)

        findViewById<MaterialButton>(R.id.tb_btn_close)?.setOnClickListener { finish() }

        // Starting sizes are in sp and dp converted to pixels. With scaledDensity and density both
        // 2, the text size becomes 56 px and the spacing 24 px.
        brushView?.let { view ->
            view.currentText = ""
            view.brushColor = brushColor
            view.brushTextSize = 28f * resources.displayMetrics.scaledDensity
            view.brushAlpha = 255
            view.brushStyle = Paint.Style.FILL
            view.brushSpacing = 12f * resources.displayMetrics.density
            applyBrushTypeface()
            // onMatrixChanged copies the brush view's pan and zoom onto the photo so the image and
            // the strokes stay aligned.
            view.onStrokesChanged = { updateControls() }
            view.onEmptyTextAttempt = { findViewById<View>(R.id.tb_input)?.requestFocus() }
            view.onMatrixChanged = { previewImage?.imageMatrix = it }

            // The typed text updates live, and every stroke is rendered with this one shared text
            // when saving.
            findViewById<TextInputEditText>(R.id.tb_input)?.doAfterTextChanged {
                view.currentText = it?.toString().orEmpty()
            }

            populateFontButtons()
            populateColorPalette()

            val fontControl = findViewById<MaterialButton>(R.id.tb_ctrl_font)
            val colorControl = findViewById<MaterialButton>(R.id.tb_ctrl_color)
            val styleControl = findViewById<MaterialButton>(R.id.tb_ctrl_style)
            val sizeControl = findViewById<MaterialButton>(R.id.tb_ctrl_size)
            val opacityControl = findViewById<MaterialButton>(R.id.tb_ctrl_opacity)
            val spacingControl = findViewById<MaterialButton>(R.id.tb_ctrl_spacing)
            // filterNotNull drops any control missing from the layout, so toggleTray only touches
            // real buttons.
            toolButtons.addAll(
                arrayOf(
                    fontControl,
                    colorControl,
                    styleControl,
                    sizeControl,
                    opacityControl,
                    spacingControl
                ).filterNotNull()
            )

            fontControl?.setOnClickListener {
                toggleTray(it as MaterialButton, R.id.tb_tray_font)
            }
            colorControl?.setOnClickListener {
                toggleTray(it as MaterialButton, R.id.tb_tray_color)
            }
            styleControl?.setOnClickListener {
                toggleTray(it as MaterialButton, R.id.tb_tray_style)
            }
            // The size, opacity and spacing controls pass a slider id as the tray id, and
            // toggleTray shows and hides those sliders exactly like trays.
            sizeControl?.setOnClickListener {
                toggleTray(it as MaterialButton, R.id.tb_size_slider)
            }
            opacityControl?.setOnClickListener {
                toggleTray(it as MaterialButton, R.id.tb_opacity_slider)
            }
            spacingControl?.setOnClickListener {
                toggleTray(it as MaterialButton, R.id.tb_spacing_slider)
            }

            // The keyboard action opens the font tray, or closes it if it is already open.
            // Returning false leaves the default action handling in place.
            findViewById<TextInputEditText>(R.id.tb_input)?.setOnEditorActionListener { _, _, _ ->
                fontControl?.performClick()
                false
            }

            findViewById<MaterialButton>(R.id.tb_ctrl_clear)?.setOnClickListener {
                view.clearAllStrokes()
                updateControls()
            }

            // Fill and outline behave as a hand-made exclusive pair: each click checks itself and
            // unchecks the other.
            val fillBtn = findViewById<MaterialButton>(R.id.tb_style_fill)
            val outlineBtn = findViewById<MaterialButton>(R.id.tb_style_outline)
            fillBtn?.setOnClickListener {
                fillBtn.isChecked = true
                outlineBtn?.isChecked = false
                view.brushStyle = Paint.Style.FILL
            }
            outlineBtn?.setOnClickListener {
                outlineBtn.isChecked = true
                fillBtn?.isChecked = false
                view.brushStyle = Paint.Style.STROKE
            }

            // Slider values are in sp, raw alpha and dp. Opacity is truncated to an int, and the
            // other two are converted to pixels.
            sizeSlider?.addOnChangeListener { _, value, _ ->
                view.brushTextSize = value * resources.displayMetrics.scaledDensity
            }
            opacitySlider?.addOnChangeListener { _, value, _ ->
                view.brushAlpha = value.toInt()
            }
            spacingSlider?.addOnChangeListener { _, value, _ ->
                view.brushSpacing = value * resources.displayMetrics.density
            }

            undoButton?.setOnClickListener {
                view.undoLastAction()
                updateControls()
            }
            doneButton?.setOnClickListener {
                // With a premium font and no premium access, the tap opens the unlock dialog
                // instead of saving.
                if (isLockedFont()) {
                    showUnlockDialog()
                    return@setOnClickListener
                }
                val bitmap = sourceBitmap
                // Nothing is saved without a photo, with no strokes, or while another save is
                // still running.
                if (bitmap == null || !view.hasStrokes || saving) return@setOnClickListener

                saving = true
                updateControls()

                // runCatching turns any rendering or writing failure into a failed Result, so the
                // flag below is always reset. The rendered copy is recycled whether or not writing
                // succeeded, and the source bitmap stays for further editing. On failure the
                // screen stays open without a message.
                lifecycleScope.launch {
                    val result = withContext(Dispatchers.IO) {
                        runCatching {
                            val rendered = renderTextOnBitmap(bitmap, view)
                            try {
                                saveToGallery(this@TextBrushActivity, rendered)
                            } finally {
                                rendered.recycle()
                            }
                        }
                    }

                    saving = false
                    updateControls()

                    if (result.isSuccess) {
                        finish()
                    }
                }
            }
            updateControls()
        }

        Analytics.track(1, "text_brush")

        // A path extra takes priority. Otherwise the first launch opens the picker, and a
        // recreated activity reloads the saved picker URI instead of asking again. If it was
        // recreated without a saved URI, nothing is loaded.
        val imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH)
        if (!imagePath.isNullOrEmpty()) {
            lifecycleScope.launch(Dispatchers.IO) {
                val bitmap = decodeScaledBitmap(imagePath)
                withContext(Dispatchers.Main) {
                    applyLoadedBitmap(bitmap)
                }
            }
        } else if (savedInstanceState == null) {
            galleryLauncher.launch("image/*")
        } else {
            savedInstanceState.getParcelable<android.net.Uri>(STATE_PICKED_URI)?.let { loadPickedImage(it) }
        }
    }

    /**
     * Only the picker URI needs saving, because the path extra stays in the intent across
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        pickedUri?.let { outState.putParcelable(STATE_PICKED_URI, it) }
    }

    /**
     * Decode exceptions and a null stream both yield null, which applyLoadedBitmap turns into a
     * toast and finish.
     */
    private fun loadPickedImage(uri: android.net.Uri) {
        pickedUri = uri
        lifecycleScope.launch(Dispatchers.IO) {
            val bitmap = runCatching {
                contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            }.getOrNull()?.let { downscaleBitmap(it) }
            withContext(Dispatchers.Main) {
                applyLoadedBitmap(bitmap)
            }
        }
    }

    /**
     * Runs on the main thread. The previous bitmap is recycled before being replaced, and the
     * brush view gets the new dimensions and is refitted.
     */
    private fun applyLoadedBitmap(bitmap: Bitmap?) {
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.editor_failed_to_load_image), Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        sourceBitmap?.recycle()
        sourceBitmap = bitmap
        previewImage?.setImageBitmap(bitmap)
        brushView?.sourceBitmap = bitmap
        brushView?.let { view ->
            view.bitmapWidth = bitmap.width
            view.bitmapHeight = bitmap.height
            view.fitted = false
            view.fitToView()
            view.invalidate()
        }
        // Swatches are generated asynchronously, and the callback replaces paletteColors and
        // rebuilds the color row. Errors starting generation are ignored.
        if (!bitmap.isRecycled) {
            runCatching {
                Palette.Builder(bitmap).generate { palette ->
                    paletteColors = palette?.swatches?.map { it.rgb }.orEmpty()
                    populateColorPalette()
                }
            }
        }
    }

    /**
     * If the font cannot be loaded, the brush falls back to the bold default typeface.
     */
    private fun applyBrushTypeface() {
        val typeface = runCatching {
            FontLoader.load(this, currentFont)
        }.getOrNull() ?: Typeface.DEFAULT_BOLD
        brushView?.brushTypeface = typeface
    }

    /**
     * Rebuilds the row from scratch. The order is the "+" import button and Brand Kit fonts (only
     * when the Brand Kit is unlocked), then built-in fonts category by category in enum order.
     * Duplicate keys are not removed.
     */
    private fun populateFontButtons() {
        val container = findViewById<LinearLayout>(R.id.tb_font_container) ?: return
        container.removeAllViews()
        fontButtons.clear()
        val inflater = LayoutInflater.from(this)
        val customAssetsEnabled = BrandKit.isUnlocked(this)

        if (customAssetsEnabled) {
            val plusBtn = inflater.inflate(R.layout.item_text_brush_font, container, false) as MaterialButton
            plusBtn.text = "+"
            plusBtn.setOnClickListener {
                pickerLauncher.launch(arrayOf("*/*"))
            }
            container.addView(plusBtn)
        }

        val fontIds = mutableListOf<String>()
        if (customAssetsEnabled) {
            fontIds.addAll(BrandKit.fonts(this).map { it.fontKey })
        }
        FontCategory.values().forEach { category ->
            DepthClockConfig.FONTS_BY_CATEGORY[category]?.let { fontIds.addAll(it) }
        }

        fontIds.forEach { fontId ->
            val btn = inflater.inflate(R.layout.item_text_brush_font, container, false) as MaterialButton
            // Every button shows the same sample word in its own typeface, and FontPreviewBinder
            // runs after the typeface is set.
            btn.text = "Sample"
            runCatching {
                FontLoader.load(this, fontId)
            }.getOrNull()?.let { btn.typeface = it }
            FontPreviewBinder.bind(btn, fontId)
            btn.tag = fontId
            btn.isChecked = fontId == currentFont
            // Premium fonts get a pro badge only for non-premium users. They stay selectable, and
            // the lock is enforced when saving.
            if (specialFonts.contains(fontId)) {
                val icon = if (premiumManager.isPremium()) null else ProBadgeDrawable.create(this, 12f)
                if (icon != null) {
                    btn.icon = icon
                    btn.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_END
                    btn.iconSize = dpToPx(12f)
                    btn.iconTint = null
                }
            }
            // The tag holds the font key, so a tap checks only the button whose tag matches.
            btn.setOnClickListener {
                currentFont = fontId
                fontButtons.forEach { fontButton ->
                    fontButton.isChecked = fontButton.tag == fontId
                }
                applyBrushTypeface()
            }
            fontButtons.add(btn)
            container.addView(btn)
        }
    }

    /**
     * Rebuilt on every swatch tap so the selection ring moves. The order is the fixed palette,
     * then photo colors, then Brand Kit colors. Because of distinct, a color found in several
     * sources appears once, at its first position. Each swatch is 40 dp with a 10 dp gap.
     */
    private fun populateColorPalette() {
        val container = findViewById<LinearLayout>(R.id.tb_color_container) ?: return
        container.removeAllViews()
        val size = dpToPx(40f)
        val gap = dpToPx(10f)

        val customColors = if (BrandKit.isUnlocked(this)) {
            BrandKit.colors(this)
        } else {
            emptyList()
        }

        val allColors = ((colorPalette + paletteColors).distinct() + customColors).distinct()

        allColors.forEach { color ->
            val view = View(this).apply {
                layoutParams = LinearLayout.LayoutParams(size, size).apply {
                    marginEnd = gap
                }
                background = createSwatchDrawable(color, color == brushColor)
                tag = color
                setOnClickListener {
                    brushColor = color
                    brushView?.brushColor = color
                    populateColorPalette()
                }
            }
            container.addView(view)
        }
    }

    override fun onDestroy() {
        sourceBitmap?.recycle()
        sourceBitmap = null
        super.onDestroy()
    }

    /**
     * True only for a non-premium user whose current font is in the premium set.
     */
    fun isLockedFont(): Boolean {
        return !premiumManager.isPremium() && currentFont in specialFonts
    }

    /**
     * No dialog appears when nothing is drawn or a save is running, so a locked font with no
     * strokes does nothing on done.
     */
    fun showUnlockDialog() {
        if (brushView?.hasStrokes != true || saving) return
        showDialog(supportFragmentManager, createUnlockDialog())
    }

    /**
     * Truncates toward zero: 2.5 dp at density 1.5 gives 3.75, which becomes 3 px.
     */
    private fun dpToPx(value: Float): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * The selected swatch gets a thicker white ring, and the others get a thin translucent one.
     */
    private fun createSwatchDrawable(color: Int, selected: Boolean): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
            setStroke(
                dpToPx(if (selected) 2.5f else 1f),
                if (selected) Color.WHITE else Color.parseColor("#40FFFFFF")
            )
        }
    }

    /**
     * Tapping the button of the open tray closes the tray. Any other tap opens that tray and hides
     * the rest. isCurrent also requires the tray container to be visible, so a hidden container
     * reopens rather than toggling off.
     */
    private fun toggleTray(button: MaterialButton, trayId: Int) {
        button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        val isCurrent = selectedTrayId == trayId && trayView?.visibility == View.VISIBLE

        toolButtons.forEach { it.isChecked = false }

        if (isCurrent) {
            trayView?.visibility = View.GONE
            selectedTrayId = 0
        } else {
            button.isChecked = true
            selectedTrayId = trayId

            listOf(R.id.tb_tray_font, R.id.tb_tray_color, R.id.tb_tray_style, R.id.tb_size_slider, R.id.tb_opacity_slider, R.id.tb_spacing_slider).forEach { id ->
                findViewById<View>(id)?.visibility = if (id == trayId) View.VISIBLE else View.GONE
            }
            trayView?.visibility = View.VISIBLE
        }
    }

    /**
     * Undo needs strokes, and done also needs no save in progress. The hint shows only while the
     * canvas is empty.
     */
    private fun updateControls() {
        val hasContent = brushView?.hasStrokes == true
        undoButton?.isEnabled = hasContent
        doneButton?.isEnabled = hasContent && !saving
        previewHint?.visibility = if (hasContent) View.GONE else View.VISIBLE
    }

    /**
     * Two-pass decode. The first pass reads bounds only. The sample size then doubles while
     * halving would still keep the longer side at or above MAX_DIMENSION. For 12000 px: 6000 gives
     * 2, 3000 gives 4, 1500 stops, so the decode is 3000 px. For 7000 px the sample is 2, giving
     * 3500 px, which downscaleBitmap then brings to 3000.
     */
    private fun decodeScaledBitmap(imagePath: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imagePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

        val options = BitmapFactory.Options().apply {
            var sampleSize = 1
            val maxDim = max(bounds.outWidth, bounds.outHeight)
            while (maxDim / sampleSize / 2 >= MAX_DIMENSION) {
                sampleSize *= 2
            }
            inSampleSize = sampleSize
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        return BitmapFactory.decodeFile(imagePath, options)?.let { downscaleBitmap(it) }
    }

    /** Copies a picked font file into the Brand Kit; null when it is no loadable font. */
    private fun importFont(uri: android.net.Uri): BrandKit.BrandFont? {
        // Uses the display name, or "font" when none is available. "Brand.otf" splits into "Brand"
        // and "otf", while "font" has no dot and becomes "font" with extension "ttf".
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: "font"
        return BrandKit.addFont(this, uri, name.substringBeforeLast('.'), name.substringAfterLast('.', "ttf"))
    }

    override fun licenseKey(): String {
        return "YOUR_PLAY_LICENSE_KEY"
    }

    companion object {
        private const val MAX_DIMENSION = 3000
        private const val STATE_PICKED_URI = "tb_picked_uri"
        /**
         * The premium font keys. They drive both the badges and the lock check.
         */
        private val specialFonts = DepthClockConfig.PREMIUM_FONT_KEYS

        /**
         * Draws onto a mutable copy and leaves the source untouched, using ARGB_8888 when the
         * source config is null. It walks a copy of the stroke list, and each stroke's paint and
         * spacing are scaled by its drawScale. Spacing of 24 px at drawScale 2 becomes 12.
         */
        internal fun renderTextOnBitmap(
            sourceBitmap: Bitmap,
            brushView: TextBrushView
        ): Bitmap {
            val resultBitmap = sourceBitmap.copy(
                sourceBitmap.config ?: Bitmap.Config.ARGB_8888,
                true
            )
            val canvas = Canvas(resultBitmap)
            try {
                val text = brushView.currentText
                ArrayList(brushView.strokes).forEach { stroke ->
                    val paint = brushView.createBrushPaint(stroke.drawScale)
                    TextBrushView.drawWrappedTextOnPath(
                        canvas, stroke.path, text, paint,
                        brushView.brushSpacing / stroke.drawScale
                    )
                }
            } catch (e: Throwable) {
                // A partly drawn copy is released and the error is passed on
                resultBitmap.recycle()
                throw e
            }
            return resultBitmap
        }

        /**
         * On Android Q and later, the entry is inserted into Pictures as pending and the flag is
         * cleared after writing. Older versions insert without a relative path. A failed insert
         * throws, which the caller's runCatching catches. The file name carries the current time
         * in milliseconds.
         */
        internal fun saveToGallery(context: Context, bitmap: Bitmap) {
            val displayName = "text_brush_${System.currentTimeMillis()}.jpg"
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
            }
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                ?: error("Failed to create media entry")
            resolver.openOutputStream(uri)?.use { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, contentValues, null, null)
            }
        }

        /**
         * Returns the same bitmap when it is within the limit. Otherwise the longer side becomes
         * exactly MAX_DIMENSION and the original is recycled. For example, 4000x3000 scales by
         * 0.75 to 3000x2250. coerceAtLeast keeps a thin side from collapsing: 6000x1 gives 3000x1
         * instead of 3000x0.
         */
        private fun downscaleBitmap(bitmap: Bitmap): Bitmap {
            val maxDim = max(bitmap.width, bitmap.height)
            if (maxDim <= MAX_DIMENSION) return bitmap
            val scale = MAX_DIMENSION / maxDim.toFloat()
            val scaledWidth = (bitmap.width * scale).toInt().coerceAtLeast(1)
            val scaledHeight = (bitmap.height * scale).toInt().coerceAtLeast(1)
            return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
                .also { if (it != bitmap) bitmap.recycle() }
        }

        /**
         * Intent extra carrying a file path. When present, the gallery picker is skipped.
         */
        const val EXTRA_IMAGE_PATH = "tb_image_path"
    }

}
