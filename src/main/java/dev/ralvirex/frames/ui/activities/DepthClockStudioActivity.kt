/*
 * Edits a depth clock drawn between a background and a segmented foreground layer and applies it
 * as the live wallpaper. Layers come from the companion's static bitmaps or the depth clock cache;
 * the screen finishes when either is missing. Every edit from the font, colour and auto tools goes
 * through setConfig, which cancels the previous render and starts a new one on downscaled copies
 * of the layers. Apply checks premium, saves the layers and config as pending on the IO
 * dispatcher, and the system picker's return is finalised by pickerLauncher.
 */
package dev.ralvirex.frames.ui.activities

import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette
import com.google.android.material.button.MaterialButton
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.DepthStyleExporter
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.databinding.ActivityDepthClockStudioBinding
import dev.ralvirex.frames.ui.ProBadgeDrawable
import dev.ralvirex.frames.ui.live.DepthClockApplyCoordinator
import dev.ralvirex.frames.ui.live.DepthClockAutoStyler
import dev.ralvirex.frames.ui.live.DepthClockCache
import dev.ralvirex.frames.ui.live.DepthClockConfig
import dev.ralvirex.frames.ui.live.DepthClockRenderer
import dev.ralvirex.frames.ui.live.DepthClockWallpaperService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Depth Clock Studio: a live preview of the clock over the segmented wallpaper, with font chips,
 * colours, auto-style and style export; Apply saves the pending depth clock and opens the
 * live-wallpaper chooser. The layers come from [staticBg]/[staticFg], or else from the current
 * depth clock cache.
 */
class DepthClockStudioActivity : AppCompatActivity() {

    /**
     * onCreate writes the resolved layers back here so a recreated activity finds them again;
     * onDestroy clears them only when the screen is really finishing.
     */
    companion object {
        // Set by the caller before starting the screen, like the style sheet's preview bitmaps.
        var staticBg: Bitmap? = null
        var staticFg: Bitmap? = null
    }

    private lateinit var binding: ActivityDepthClockStudioBinding
    private var sourceBg: Bitmap? = null
    private var sourceFg: Bitmap? = null
    /**
     * Downscaled copies made off the main thread; while they are null refreshPreview does nothing.
     */
    private var previewBg: Bitmap? = null
    private var previewFg: Bitmap? = null
    private var config = DepthClockConfig()
    /**
     * Increases on each auto tap, so repeated taps ask the styler for variant 0, 1, 2 and so on.
     */
    private var autoVariant = 0
    /**
     * Only the latest render may run; each refresh cancels the one before it.
     */
    private var previewJob: Job? = null
    // Read from the render and font-chip threads too.
    private val typefaceCache = java.util.Collections.synchronizedMap(mutableMapOf<String, Typeface?>())

    /**
     * Vibrant swatch of the background, else its dominant swatch, else white; also offered as the
     * third colour swatch.
     */
    internal var autoColor: Int = Color.WHITE
    internal val lastClockBounds = RectF()
    internal val lastLine1Bounds = RectF()
    internal val lastLine2Bounds = RectF()
    internal var lastRenderedPositionX = 0f
    internal var lastRenderedPositionY = 0f
    internal var lastRenderedLine2PosX = 0f
    internal var lastRenderedLine2PosY = 0f
    internal var currentPreviewBitmap: Bitmap? = null
    internal var previewImage: ImageView? = null

    /**
     * Runs on any return from the picker, whatever the result code; the toast is skipped only
     * while the outcome is AWAITING_SYSTEM.
     */
    private val pickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        lifecycleScope.launch {
            val result = DepthClockApplyCoordinator.finalizePendingApply(this@DepthClockStudioActivity)
            if (result.outcome != DepthClockApplyCoordinator.Outcome.AWAITING_SYSTEM) {
                Toast.makeText(
                    this@DepthClockStudioActivity,
                    DepthClockApplyCoordinator.appliedMessageRes(result), Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDepthClockStudioBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val bg = staticBg ?: DepthClockCache.loadBg(this)
        val fg = staticFg ?: DepthClockCache.loadFg(this)
        // Both layers are needed; without either the screen closes before any view is wired.
        if (bg == null || fg == null) {
            finish()
            return
        }
        sourceBg = bg
        sourceFg = fg
        staticBg = bg
        staticFg = fg
        // With no saved config the clock starts centred horizontally, at a height derived from the
        // foreground.
        config = DepthClockCache.loadConfig(this)
            ?: DepthClockConfig(clockPositionX = 0.5f, clockPositionY = DepthClockCache.computeClockPositionY(fg))
        // Palette generation can throw on a bad bitmap, which falls back to white like a missing
        // swatch.
        autoColor = runCatching {
            Palette.from(bg).generate().let { it.vibrantSwatch?.rgb ?: it.dominantSwatch?.rgb }
        }.getOrNull() ?: Color.WHITE
        // MATRIX scale type is required for the matrix set by applyTopFillMatrix to take effect.
        previewImage = binding.studioPreview.apply { scaleType = ImageView.ScaleType.MATRIX }
        binding.studioToolCard.setBackgroundColor(tintedSurfaceColor())
        binding.studioCardTitle.setTextColor(Color.WHITE)
        binding.btnStudioClose.setOnClickListener { finish() }
        binding.btnStudioApply.setOnClickListener { onApplyClicked() }
        binding.btnStudioInfo.visibility = View.GONE
        binding.btnStudioExportStyle.visibility = if (DepthStyleExporter.isEnabled(this)) View.VISIBLE else View.GONE
        binding.btnStudioExportStyle.setOnClickListener { exportStyle() }
        // Toggles the tool panel open or closed without changing which tool it holds.
        binding.studioCardClose.setOnClickListener {
            binding.studioCardContent.visibility =
                if (binding.studioCardContent.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        // Font and Color open their panels; Auto applies a style at once without changing the
        // panel.
        listOf("Font" to ::showFontTool, "Color" to ::showColorTool, "Auto" to ::autoStyle).forEach { (label, open) ->
            binding.studioIconCarousel.addView(MaterialButton(this).apply {
                text = label
                setOnClickListener { open() }
            })
        }
        showFontTool()
        // The first preview appears only after scaling finishes on the Default dispatcher.
        lifecycleScope.launch {
            val (pBg, pFg) = withContext(Dispatchers.Default) { scalePreviewBitmaps(bg, fg) }
            previewBg = pBg
            previewFg = pFg
            refreshPreview()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // On a configuration change the static layers stay for the new instance.
        if (isFinishing) {
            staticBg = null
            staticFg = null
        }
    }

    private fun refreshPreview() {
        val bg = previewBg ?: return
        val fg = previewFg ?: return
        previewJob?.cancel()
        previewJob = lifecycleScope.launch { updatePreviewWith(config, bg, fg) }
    }

    /**
     * The one path for edits, so the preview always follows the current config.
     */
    private fun setConfig(newConfig: DepthClockConfig) {
        config = newConfig
        refreshPreview()
    }

    // ── Tools ───────────────────────────────────────────────────────────

    private fun showTool(title: String, content: View) {
        // Replaces the panel's content and forces it visible, even if the user had collapsed it.
        binding.studioCardTitle.text = title
        binding.studioCardContent.removeAllViews()
        binding.studioCardContent.addView(content)
        binding.studioCardContent.visibility = View.VISIBLE
    }

    /**
     * The scroll view is what gets shown; the row inside it is where chips are added.
     */
    private fun chipRow(): Pair<View, LinearLayout> {
        val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        val scroll = android.widget.HorizontalScrollView(this).apply { addView(row) }
        return scroll to row
    }

    private fun showFontTool() {
        val (scroll, row) = chipRow()
        val premium = Preferences(this).isPremium
        val labels = mutableMapOf<String, TextView>()
        DepthClockConfig.FONTS_BY_CATEGORY.forEach { (category, keys) ->
            keys.forEach { key ->
                val label = DepthClockConfig.FONT_LABELS[key] ?: key
                val chip = TextView(this).apply {
                    text = label
                    tag = key
                    textSize = 18f
                    setTextColor(Color.WHITE)
                    setPadding(24, 16, 24, 16)
                    alpha = if (key == config.fontFamily) 1f else 0.6f
                    // Premium fonts only get a badge and can still be chosen for preview;
                    // onApplyClicked is where premium is enforced.
                    if (!premium && key in DepthClockConfig.PREMIUM_FONT_KEYS) {
                        setCompoundDrawablesWithIntrinsicBounds(null, null, ProBadgeDrawable.create(context, 10f), null)
                    }
                    setOnClickListener {
                        DepthStudioAnalytics.logFontSelect(context, label, category.name)
                        // Every chip in the row is dimmed and the tapped one lit, so exactly one
                        // reads as selected.
                        for (i in 0 until row.childCount) row.getChildAt(i).alpha = 0.6f
                        alpha = 1f
                        setConfig(config.copy(fontFamily = key))
                    }
                }
                // Maps each font key to its chip so applyFontChipTypefaces can set each chip's
                // typeface later.
                labels[key] = chip
                row.addView(chip)
            }
        }
        showTool("Font", scroll)
        // Posted so the chips are attached when their fonts arrive.
        scroll.post { lifecycleScope.launch { applyFontChipTypefaces(labels) } }
    }

    private fun showColorTool() {
        val (scroll, row) = chipRow()
        // distinct drops a duplicate, so when autoColor is white or black only two swatches
        // appear.
        listOf(Color.WHITE, Color.BLACK, autoColor).distinct().forEach { color ->
            row.addView(View(this).apply {
                // Sizes are raw pixels, not dp, so swatches shrink on denser screens.
                layoutParams = ViewGroup.MarginLayoutParams(96, 96).apply { marginEnd = 24 }
                setBackgroundColor(color)
                setOnClickListener {
                    // One tap sets the clock, hour, minute and date colours to the same value.
                    setConfig(config.copy(clockColor = color, hourColor = color, minuteColor = color, dateColor = color))
                }
            })
        }
        showTool("Color", scroll)
    }

    /** Each tap picks the next of the auto-styler's looks for this wallpaper. */
    private fun autoStyle() {
        val bg = sourceBg ?: return
        val fg = sourceFg
        val premium = Preferences(this).isPremium
        // The variant is read before the increment, so the first tap uses 0.
        val variant = autoVariant++
        lifecycleScope.launch {
            val r = withContext(Dispatchers.Default) {
                DepthClockAutoStyler.analyze(bg, fg, variant, premium, DepthClockConfig.PREMIUM_FONT_KEYS)
            }
            // The size is the styler's multiplier on the default fraction, not the current one:
            // 1.2 always gives 1.2 times the default. The copy is taken from config when the
            // result arrives, so edits made meanwhile are kept for the fields the styler does not
            // set.
            setConfig(config.copy(
                fontFamily = r.fontKey, clockColor = r.hourColor, hourColor = r.hourColor,
                minuteColor = r.minuteColor, dateColor = r.hourColor, strokeWidth = r.strokeWidth,
                strokeColor = r.strokeColor, clockOpacity = r.opacity,
                clockSizeFraction = DepthClockConfig().clockSizeFraction * r.fontSizeMultiplier,
                clockHeightScale = r.heightScale, verticalLayout = r.vertical, clockPositionX = r.positionX,
                clockPositionY = r.positionY, showDate = r.showDate, hourLetterSpacing = r.letterSpacing,
                minuteLetterSpacing = r.letterSpacing,
            ))
        }
    }

    /**
     * Shares the current style as JSON text through a chooser titled with the font's label; the
     * preset's id is the slug of that label.
     */
    private fun exportStyle() {
        val name = DepthClockConfig.FONT_LABELS[config.fontFamily] ?: config.fontFamily
        val preset = DepthStyleExporter.buildPreset(config, DepthStyleExporter.slugify(name), name)
        val send = Intent(Intent.ACTION_SEND).setType("application/json")
            .putExtra(Intent.EXTRA_TEXT, DepthStyleExporter.format(preset))
        startActivity(Intent.createChooser(send, name))
    }

    // ── Apply ───────────────────────────────────────────────────────────

    private fun onApplyClicked() {
        // Paid style features need premium, as the style sheet's fonts do.
        if (!Preferences(this).isPremium && DepthStyleExporter.requiresPremium(config)) {
            Toast.makeText(this, R.string.pro_feature_required, Toast.LENGTH_SHORT).show()
            return
        }
        val bg = sourceBg ?: return
        val fg = sourceFg ?: return
        // The button is disabled so a second tap cannot start another save while this one runs.
        binding.btnStudioApply.isEnabled = false
        DepthStudioAnalytics.logFontApplied(
            this, DepthClockConfig.FONT_LABELS[config.fontFamily] ?: config.fontFamily,
            DepthClockConfig.categoryOf(config.fontFamily).name,
        )
        // The hash is taken from the full-size background, not the preview copy.
        val toSave = config.copy(sourceHash = DepthClockCache.hashBitmap(bg))
        lifecycleScope.launch {
            val saved = withContext(Dispatchers.IO) { DepthClockCache.savePending(this@DepthClockStudioActivity, bg, fg, toSave) }
            finishApplyFlow(saved)
        }
    }

    /** Opens the system chooser on the depth clock; the result is read back on return. */
    internal fun launchDepthClockPicker() {
        // The apply session starts before the picker opens, so finalizePendingApply can find it on
        // return.
        DepthClockCache.beginApplySession(this)
        val component = ComponentName(this, DepthClockWallpaperService::class.java)
        try {
            pickerLauncher.launch(
                Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                    .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component)
            )
        } catch (e: ActivityNotFoundException) {
            // The generic live wallpaper chooser is the fallback when no activity handles the
            // direct change intent.
            pickerLauncher.launch(Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER))
        }
    }

    // ── Preview helpers ─────────────────────────────────────────────────

    internal fun resolveTypefaceCachedByKey(fontKey: String): Typeface? =
        typefaceCache.getOrPut(fontKey) {
            // Kotlin's getOrPut treats a stored null as absent, so a font that resolves to null is
            // resolved again on every call.
            DepthClockRenderer.resolveTypeface(this, DepthClockConfig(fontFamily = fontKey))
        }

    /** Dashed frame around the selected element, a little larger than its bounds. */
    internal fun drawClockSelectionOutline(canvas: Canvas, bounds: RectF, width: Int, height: Int) {
        if (bounds.isEmpty) return
        // Padding, stroke and dashes scale with width: at 1080 px the pad is 21.6, the stroke 4.32
        // and the dashes 21.6 on and 12.96 off.
        val pad = width * 0.02f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = width * 0.004f
            color = Color.argb(200, 255, 255, 255)
            pathEffect = DashPathEffect(floatArrayOf(width * 0.02f, width * 0.012f), 0f)
        }
        val frame = RectF(bounds).apply { inset(-pad, -pad) }
        // RectF.intersect clips the frame to the canvas; if the two do not overlap it returns
        // false and leaves the frame unchanged.
        frame.intersect(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(frame, pad, pad, paint)
    }

    /** Fills the view's width (and height), keeping the top of the frame in view. */
    internal fun applyTopFillMatrix(imageView: ImageView, bitmap: Bitmap) {
        // The larger ratio fills both sides: a 1080 by 1920 view over a 540 by 1200 bitmap gives
        // 2.0 and 1.6, so 2.0; the image becomes 1080 by 2400, x offset 0, and the bottom 480 px
        // are cut off.
        val scale = maxOf(imageView.width.toFloat() / bitmap.width, imageView.height.toFloat() / bitmap.height)
        imageView.imageMatrix = Matrix().apply {
            setScale(scale, scale)
            postTranslate((imageView.width - bitmap.width * scale) / 2f, 0f)
        }
    }

    /**
     * True only for a bitmap that is not recycled and has both sides non-zero.
     */
    internal fun isPaletteSafe(bitmap: Bitmap): Boolean =
        !bitmap.isRecycled && bitmap.width > 0 && bitmap.height > 0
}
