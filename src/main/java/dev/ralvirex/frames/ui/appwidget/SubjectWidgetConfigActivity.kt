/*
 * Lets the user build the content of one home-screen widget from a stack of subject cutouts. It
 * reads the widget id from the launching intent and collects bitmaps from three sources: the
 * cutout library sheet, the system image picker (segmented off the main thread and cleaned up by
 * the companion's mask helpers), or typed text. Each bitmap becomes a sticker layer in the preview
 * view, and chips, a depth slider and outline swatches edit the selected sticker. A crop mode
 * swaps the preview for a crop stage. The fields currentBitmap, sourceBitmap and bitmapHistory
 * track the selected layer's bitmaps alongside the preview. The result stays RESULT_CANCELED until
 * saveWidget writes the stack, redraws the widget and sets bitmapsHandedOff, so that onDestroy
 * skips recycling the bitmaps it saved.
 */
package dev.ralvirex.frames.ui.appwidget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.doOnLayout
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.google.android.material.R as MaterialR
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.slider.Slider
import dev.ralvirex.frames.data.cutouts.CutoutLibrary
import dev.ralvirex.frames.ui.live.DepthMaskProcessor
import dev.ralvirex.frames.ui.widgets.CropOverlayView
import dev.ralvirex.frames.R
import dev.ralvirex.frames.extensions.context.getMainAccentColor
import dev.ralvirex.frames.extensions.context.resolveColor
import dev.ralvirex.frames.extensions.resources.sanitizeError
import dev.ralvirex.frames.extensions.resources.withAlpha
import com.google.mlkit.common.MlKitException
import imaging.applyExifRotation
import imaging.decodeSampledBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dev.ralvirex.frames.data.Preferences
import segmentation.SubjectSegmenter
import segmentation.mixedColor
import stats.CutoutMetrics
import subject.CutoutLibrarySheet
import subject.CutoutTextSheet
import sticker.Sticker
import subject.StickerStack
import subject.SubjectCutout
import subject.stageBackground
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Configuration screen for a single widget id; the preview view owns the layer list, and the
 * fields below mirror its selected layer.
 */
class SubjectWidgetConfigActivity : BaseActivity() {

    /**
     * Set in onCreate from the launching intent; 0 means no id was supplied, and the activity then
     * finishes at once.
     */
    private var appWidgetId = 0

    private var preview: SubjectCutoutPreviewView? = null
    private var liftReveal: CutoutLiftRevealView? = null
    private var progressIndicator: CircularProgressIndicator? = null
    private var loadingLabel: TextView? = null
    private var loadingOverlay: View? = null
    private var doneButton: MaterialButton? = null

    private var emptyHintView: TextView? = null
    private var hintView: TextView? = null
    private var controlsRowView: View? = null

    private var stickerCountView: TextView? = null
    private var stickerAddButton: MaterialButton? = null
    private var stickerRemoveButton: MaterialButton? = null

    private var orderRowView: View? = null
    private var orderBackButton: MaterialButton? = null
    private var orderForwardButton: MaterialButton? = null

    private var cropButton: MaterialButton? = null
    private var cropStage: View? = null
    private var cropImage: ImageView? = null
    private var cropOverlay: CropOverlayView? = null
    private var cropActions: View? = null
    private var backCallback: OnBackPressedCallback? = null

    /**
     * Bitmap of the selected layer as currently shown; after a crop it is a cropped copy that
     * differs from sourceBitmap.
     */
    private var currentBitmap: Bitmap? = null
    /**
     * Uncropped bitmap of the selected layer; crop mode shows it and scales the normalised
     * selection against its size.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * Last applied crop selection in 0..1 coordinates of sourceBitmap, used to seed the overlay;
     * reset to null whenever a new bitmap arrives or the selection changes.
     */
    private var cropRect: RectF? = null

    private var pendingUri: Uri? = null
    /**
     * A new pick cancels the previous job, so an older segmentation result is not added after a
     * newer one has started.
     */
    private var decodeJob: Job? = null
    /**
     * Guards against a second tap on done while a save is running.
     */
    private var saving = false
    private var cropping = false
    /**
     * True when the next picked or library cutout should become a new layer instead of replacing
     * the selected one; it is cleared once consumed.
     */
    private var addingLayer = false
    /**
     * Whether the source chooser has already been opened automatically; it is kept across
     * recreation through onSaveInstanceState so the chooser is not reopened.
     */
    private var offeredSource = false
    /**
     * Short code for why the last segmentation failed, set by segmentSubject on each failure path.
     */
    private var errorReason: String? = null
    /**
     * Set on the main thread after the save's IO work completes; onDestroy reads it to leave the
     * saved bitmaps alone.
     */
    @Volatile private var bitmapsHandedOff = false

    /**
     * addCutoutLayer appends to this list, while removals and reorders go through the preview, so
     * refreshCounts prefers the preview's count when the view exists.
     */
    private var layers = StickerStack.EMPTY
    private var selectedIndex: Int = 0
    /**
     * One bitmap per layer in stack order, kept parallel to the preview's layers: appended by
     * addCutoutLayer, swapped by moveSelectedLayer, removed by the remove button and replaced by
     * applyCroppedBitmap.
     */
    private val bitmapHistory = ArrayList<Bitmap>()

    private var sourceMode = "existing"

    /**
     * Registered as a field initializer, which runs before the activity starts, as the result API
     * requires. A picked uri goes to segmentation; cancelling with nothing loaded shows the empty
     * state again.
     */
    private val photoPicker: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                startSegmentation(uri)
            } else if (currentBitmap == null) {
                showEmptyState()
            }
        }

    /**
     * Called after a segmentation with whether the lift reveal started. True fades a running
     * reveal to zero over 240 ms, hides it and restores the hint; false only takes down the
     * loading overlay.
     */
    private fun setPreviewVisible(visible: Boolean) {
        if (visible) {
            preview?.hideSelected = false
            liftReveal?.also { reveal ->
                if (reveal.isRevealing) {
                    reveal.animate()
                        .alpha(0f)
                        .setDuration(240L)
                        .withEndAction { reveal.visibility = View.GONE }
                        .start()
                }
            }
            showEmptyHint()
        } else {
            setLoadingState(message = null, active = false)
        }
    }

    /**
     * Marks the source as offered so onCreate does not open the chooser again by itself after
     * recreation.
     */
    private fun pickNewPhoto() {
        offeredSource = true
        photoPicker.launch("image/*")
    }

    /**
     * Loads a library cutout on IO, and a failed load is dropped silently. It becomes a new layer
     * when the user asked to add one or the stack is empty; otherwise it replaces the selected
     * layer's bitmap, keeping that sticker's style and recording the library id.
     */
    private fun useStoredCutout(cutout: CutoutLibrary.Cutout) {
        lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                runCatching { CutoutLibrary.loadBitmap(this@SubjectWidgetConfigActivity, cutout) }.getOrNull()
            } ?: return@launch
            if (addingLayer || layers.stickers.isEmpty()) {
                addingLayer = false
                addCutoutLayer(bitmap, cutout.id)
            } else {
                applyStickerResult(bitmap, (preview?.selectedSticker ?: Sticker.DEFAULT).copy(cutoutId = cutout.id))
            }
        }
    }

    /**
     * Renders the text in bold at a 160 px text size into a bitmap sized to its glyph bounds, then
     * adds it as a layer with a blank library id, so saving will add it to the library.
     */
    private fun onTextComposed(text: String, fontFamily: String, color: Int) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            textSize = 160f
            typeface = Typeface.create(fontFamily, Typeface.BOLD)
        }
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        // Text with no visible glyphs gives empty bounds, and a bitmap needs a positive size, so
        // nothing is added.
        if (bounds.width() <= 0 || bounds.height() <= 0) return
        val bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888)
        // Shifting by the bounds' left and top puts the glyphs at the bitmap's corner; bounds.top
        // is negative above the baseline, so a top of -120 draws the baseline at y 120.
        Canvas(bitmap).drawText(text, -bounds.left.toFloat(), -bounds.top.toFloat(), paint)
        addCutoutLayer(bitmap, "")
    }

    /**
     * Only the selected sticker is checked. Clearing its id makes saveWidget add the bitmap to the
     * library again instead of keeping a reference to the deleted entry.
     */
    private fun onLibraryEntryDeleted(id: String) {
        val sticker = preview?.selectedSticker ?: return
        if (sticker.cutoutId == id) {
            preview?.selectedSticker = sticker.copy(cutoutId = "")
        }
    }

    /**
     * Asks for a decode bounded by 2048 by 2048, then applies the EXIF orientation; any exception,
     * or a failed decode, yields null.
     */
    private fun decodeBitmap(uri: Uri): Bitmap? = runCatching {
        decodeSampledBitmap(contentResolver, uri, 2048, 2048)?.let { b -> applyExifRotation(contentResolver, b, uri) }
    }.getOrNull()

    /**
     * Shows the spinner, segments on Dispatchers.Default, starts the lift reveal with the result
     * and only then adds or replaces the layer; setPreviewVisible finally receives whether the
     * reveal ran.
     */
    private fun startSegmentation(uri: Uri) {
        pendingUri = uri
        errorReason = null
        decodeJob?.cancel()
        decodeJob = lifecycleScope.launch {
            setLoadingState(null, true)
            // A null cutout means segmentSubject has already shown its error inside the overlay,
            // so the coroutine returns with that message left on screen.
            val cutout = withContext(Dispatchers.Default) { segmentSubject(uri, null) } ?: return@launch
            setLoadingState(null, false)
            val revealed = playLiftReveal(cutout.source)
            // Uses the same new-layer-or-replace rule as useStoredCutout, with a blank id because
            // a fresh segmentation has no library entry yet.
            if (addingLayer || layers.stickers.isEmpty()) {
                addingLayer = false
                addCutoutLayer(cutout.source, "")
            } else {
                applyStickerResult(cutout.source, (preview?.selectedSticker ?: Sticker.DEFAULT).copy(cutoutId = ""))
            }
            setPreviewVisible(revealed)
        }
    }

    private fun showEmptyHint() {
        loadingOverlay?.visibility = View.GONE
        hintView?.setText(R.string.subject_widget_hint)
    }

    /**
     * Reuses the loading overlay without its dim background to show the message in hintView, with
     * the spinner and label hidden; a null message leaves the hint text as it was.
     */
    private fun showErrorMessage(message: String?) {
        loadingOverlay?.let {
            it.background = null
            it.visibility = View.VISIBLE
        }
        progressIndicator?.visibility = View.GONE
        loadingLabel?.visibility = View.GONE
        if (message != null) hintView?.text = message
    }

    /**
     * segmentSubject runs on Dispatchers.Default, so the views are touched only after switching
     * back to Main.
     */
    private suspend fun showFailure(message: String) {
        withContext(Dispatchers.Main) { showErrorMessage(message) }
    }

    /**
     * Puts a new bitmap into the selected layer, making it both current and source, then recycles
     * the previous current and source bitmaps. The identity checks skip the new bitmap itself, and
     * skip the old source when it was the same object as the old current, so nothing is recycled
     * twice.
     */
    private fun applyStickerResult(bitmap: Bitmap, sticker: Sticker) {
        val oldCurrent = currentBitmap
        val oldSource = sourceBitmap
        currentBitmap = bitmap
        sourceBitmap = bitmap
        cropRect = null
        emptyHintView?.visibility = View.GONE
        preview?.replaceSelectedBitmap(bitmap)
        preview?.selectedSticker = sticker
        doneButton?.isEnabled = true
        cropButton?.isEnabled = true
        oldCurrent?.takeIf { it !== bitmap && !it.isRecycled }?.recycle()
        oldSource?.takeIf { it !== bitmap && it !== oldCurrent && !it.isRecycled }?.recycle()
    }

    /**
     * Decodes the photo (or reuses a live pre-decoded bitmap), gets per-pixel confidences from
     * SubjectSegmenter, turns them into a mask bitmap with DepthMaskProcessor, then crops the mask
     * to its content and refines it. Each failure sets errorReason, shows a message and returns
     * null. The source is recycled in finally on every path, so a caller must not use preDecoded
     * afterwards.
     */
    private suspend fun segmentSubject(
        fallbackUri: Uri,
        preDecoded: Bitmap?,
    ): SubjectCutout? {
        // A recycled pre-decoded bitmap is treated as missing, and the uri is decoded instead.
        val source = preDecoded?.takeIf { !it.isRecycled } ?: decodeBitmap(fallbackUri)
        if (source == null) {
            errorReason = "decode_failed"
            showFailure(getString(R.string.unexpected_error_occurred))
            return null
        }
        try {
            val detected = SubjectSegmenter.segment(this, source, null)
            if (detected == null) {
                errorReason = "no_subject"
                showFailure(getString(R.string.editor_no_subjects_detected))
                return null
            }

            val processor = DepthMaskProcessor(this)
            processor.rejectFullFrameMask = false
            processor.skylineFallback = false
            val mask = processor.process(
                detected.confidences, detected.width, detected.height, source, source.width, source.height,
            )
            // The full mask size is read before cropping because cropToContent may recycle the
            // mask and return a smaller copy.
            val fullW = mask.width
            val fullH = mask.height
            val contentRect = Rect()
            // contentRect receives the kept area's position in mask coordinates; refineCutoutMask
            // shifts it again if it trims further.
            val cropped = cropToContent(mask, contentRect)
            if (cropped == null) {
                errorReason = "empty_mask"
                // cropToContent returns null only when the mask has no opaque pixel, and in that
                // case it has not recycled the mask, so it is recycled here.
                if (!mask.isRecycled) mask.recycle()
                showFailure(getString(R.string.editor_no_subjects_detected))
                return null
            }
            return SubjectCutout(refineCutoutMask(cropped, contentRect), contentRect, fullW, fullH)
        } catch (e: Exception) {
            errorReason = "error"
            showFailure(describeError(e))
            return null
        } finally {
            if (!source.isRecycled) source.recycle()
        }
    }

    /**
     * Prepares the reveal view with a copy of the cutout scaled to fit inside it, never enlarged,
     * and starts the animation. It returns false, restoring the hint, when there is no reveal view
     * or preparing the copy throws.
     */
    private suspend fun playLiftReveal(bitmap: Bitmap): Boolean {
        val reveal = liftReveal ?: return false
        emptyHintView?.visibility = View.GONE
        // For a 1000×500 cutout in a 400×400 view, the scale is min(1, 0.4, 0.8) = 0.4, giving a
        // 400×200 copy; the max(1, …) below keeps each side at least 1 px even when the view is
        // not laid out yet.
        val scale = min(
            1f,
            min(reveal.width.toFloat() / bitmap.width, reveal.height.toFloat() / bitmap.height),
        )
        val prepared: Pair<Bitmap, IntArray>? = withContext(Dispatchers.Default) {
            runCatching {
                val scaled = Bitmap.createScaledBitmap(
                    bitmap,
                    max(1, (bitmap.width * scale).toInt()),
                    max(1, (bitmap.height * scale).toInt()),
                    true,
                )
                // Samples three colours along the middle row at a quarter, half and three quarters
                // of the width; for a width of 400 these are x 100, 200 and 300.
                val colors = IntArray(3) { index -> scaled.getPixel(scaled.width * (index + 1) / 4, scaled.height / 2) }
                scaled to colors
            }.getOrNull()
        }
        if (prepared == null) {
            showEmptyHint()
            return false
        }
        val (revealBitmap, colors) = prepared
        // Stops any running fade before the view's previous state is released and replaced.
        reveal.animate().cancel()
        reveal.release()
        reveal.bitmap = revealBitmap
        revealBitmap.prepareToDraw()
        // CLAMP is used for the bitmap shader and for both gradients.
        val mode = Shader.TileMode.CLAMP
        val shader = BitmapShader(revealBitmap, mode, mode)
        reveal.bitmapShader = shader
        reveal.bitmapPaint.shader = shader
        reveal.sparkles.setPalette(colors)
        // The mixed sample colour drives the halo, whose alpha falls from 0.9 at the centre
        // through 0.35 to nothing at radius 1.
        val glow = mixedColor(colors, 0.45f)
        reveal.haloGradient = RadialGradient(
            0f, 0f, 1f,
            intArrayOf(withAlpha(glow, 0.9f), withAlpha(glow, 0.35f), withAlpha(glow, 0f)),
            floatArrayOf(0f, 0.35f, 1f),
            mode,
        )
        val rimInner = withAlpha(mixedColor(intArrayOf(colors[0]), 0.35f), 0.3f)
        // 1 % colors.size is 1 for the three sampled colours; the modulo keeps the index valid if
        // the palette ever had a single colour.
        val rimOuter = withAlpha(mixedColor(intArrayOf(colors[1 % colors.size]), 0.35f), 0.5f)
        reveal.rimGradient = RadialGradient(
            0f, 0f, 1f,
            intArrayOf(0, 0, rimInner, rimOuter, 0),
            floatArrayOf(0f, 0.42f, 0.7f, 0.86f, 1f),
            mode,
        )
        reveal.updateBounds()
        // All timing and state flags are reset together, so a reveal started while a previous one
        // is fading begins from its start at full alpha.
        reveal.startTime = SystemClock.uptimeMillis()
        reveal.progress = -1f
        reveal.finished = false
        reveal.fadingOut = false
        reveal.alpha = 1f
        reveal.isRevealing = true
        reveal.visibility = View.VISIBLE
        reveal.postInvalidateOnAnimation()
        return true
    }

    /**
     * The new sticker copies only shadow, outline, outline colour and depth from the selected one;
     * every other field takes Sticker's constructor defaults. The bitmap joins bitmapHistory and
     * becomes current and source, and selectedIndex follows the preview's selection after the add,
     * falling back to the last layer.
     */
    private fun addCutoutLayer(bitmap: Bitmap, cutoutId: String) {
        val template = preview?.selectedSticker ?: Sticker.DEFAULT
        val sticker = Sticker(
            cutoutId = cutoutId,
            shadow = template.shadow,
            outline = template.outline,
            outlineColor = template.outlineColor,
            depth = template.depth,
        )
        bitmapHistory.add(bitmap)
        layers = StickerStack(layers.stickers + sticker)
        currentBitmap = bitmap
        sourceBitmap = bitmap
        cropRect = null
        emptyHintView?.visibility = View.GONE
        preview?.addLayer(bitmap, sticker)
        selectedIndex = preview?.selectedIndex ?: layers.stickers.lastIndex
        doneButton?.isEnabled = true
        cropButton?.isEnabled = true
        syncStickerControls()
        refreshCounts()
    }

    /**
     * Only acts while no bitmap is loaded; tapping the message opens the library, or the photo
     * picker when the sheet cannot be shown.
     */
    private fun showEmptyMessage(message: String) {
        if (currentBitmap == null) {
            emptyHintView?.also {
                it.text = message
                it.visibility = View.VISIBLE
                it.isClickable = true
                it.setOnClickListener { if (!showCutoutLibrary()) pickNewPhoto() }
            }
        }
    }

    /**
     * Tapping the hint opens the library sheet, or the photo picker when the sheet cannot be
     * shown; done and crop stay disabled until a bitmap arrives.
     */
    private fun showEmptyState() {
        emptyHintView?.also {
            it.setText(R.string.subject_widget_empty_hint)
            it.visibility = View.VISIBLE
            it.isClickable = true
            it.setOnClickListener { if (!showCutoutLibrary()) pickNewPhoto() }
        }
        doneButton?.isEnabled = false
        cropButton?.isEnabled = false
        refreshCounts()
    }

    /**
     * Returns false, so callers fall back to the photo picker, when state is already saved (a
     * fragment transaction would then throw), when the manager is destroyed, when a sheet with
     * this tag already exists, or when showing throws.
     */
    private fun showCutoutLibrary(): Boolean {
        val fragmentManager = supportFragmentManager
        val selectedId = preview?.selectedSticker?.cutoutId ?: ""
        val onPicked = this::useStoredCutout
        val onPickNew = this::pickNewPhoto
        val onDeleted = this::onLibraryEntryDeleted
        if (fragmentManager.isStateSaved || fragmentManager.isDestroyed ||
            fragmentManager.findFragmentByTag("cutout_library") != null
        ) {
            return false
        }
        return runCatching {
            val sheet = CutoutLibrarySheet()
            sheet.selectedId = selectedId
            sheet.onCutoutPicked = onPicked
            sheet.onPickNew = onPickNew
            sheet.onEntryDeleted = onDeleted
            sheet.isCancelable = true
            sheet.show(fragmentManager, "cutout_library")
            true
        }.getOrDefault(false)
    }

    /**
     * Keeps the loading overlay up while it works on IO: cutouts without a library id are added to
     * the library, the stack is saved under this widget id, and the widget is redrawn. Only then
     * are the result set to OK and the activity finished.
     */
    private fun saveWidget() {
        if (saving) return
        saving = true
        lifecycleScope.launch {
            setLoadingState(null, true)
            // Pairs each preview layer's bitmap with its sticker in stack order; without a preview
            // view an empty stack is saved.
            val stack = preview?.layers?.map { it.cutout to it.sticker }.orEmpty()
            val context = applicationContext
            withContext(Dispatchers.IO) {
                // Cutouts with no library entry join the library, to be picked again and shared.
                stack.forEach { (bitmap, sticker) -> if (sticker.cutoutId.isBlank()) CutoutLibrary.add(context, bitmap) }
                SubjectWidgetData.save(context, appWidgetId, stack)
                SubjectWidgetUpdater.update(context, AppWidgetManager.getInstance(context), intArrayOf(appWidgetId))
            }
            // Set before finish, so the onDestroy that follows skips recycling currentBitmap and
            // the history bitmaps that were just saved.
            bitmapsHandedOff = true
            setResult(RESULT_OK, buildResultIntent())
            finish()
        }
    }

    /** Moves the selected layer in the stack; its bitmap moves with it. */
    private fun moveSelectedLayer(delta: Int) {
        // The index is read before and after the move, so bitmapHistory is swapped only when the
        // preview's selection actually changed position; an unchanged index swaps nothing.
        val from = preview?.selectedIndex ?: return
        preview?.moveSelectedLayer(delta)
        val to = preview?.selectedIndex ?: return
        if (from != to && from in bitmapHistory.indices && to in bitmapHistory.indices) {
            java.util.Collections.swap(bitmapHistory, from, to)
        }
        refreshCounts()
    }

    /**
     * Reverses everything the crop button toggled and disables the back callback, so back closes
     * the activity again; clearing the image drops the crop view's hold on the bitmap.
     */
    private fun exitCropMode() {
        cropping = false
        backCallback?.isEnabled = false
        cropStage?.visibility = View.GONE
        cropActions?.visibility = View.GONE
        preview?.visibility = View.VISIBLE
        controlsRowView?.visibility = View.VISIBLE
        doneButton?.visibility = View.VISIBLE
        hintView?.setText(R.string.subject_widget_hint)
        cropImage?.setImageDrawable(null)
    }

    /**
     * Only stickers with a library id can be shared. The library supplies the uri on IO, and a
     * null uri ends quietly; the read grant lets the chosen app open the stream.
     */
    private fun shareSelectedCutout() {
        val sticker = preview?.selectedSticker ?: return
        if (sticker.cutoutId.isBlank()) return
        lifecycleScope.launch {
            val uri = withContext(Dispatchers.IO) {
                CutoutLibrary.shareableUri(this@SubjectWidgetConfigActivity, sticker.cutoutId)
            } ?: return@launch
            val send = Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(send, null))
        }
    }

    /**
     * The widget host expects the widget id back in the result, for a cancel as well as for a
     * success.
     */
    private fun buildResultIntent(): Intent = Intent().putExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        appWidgetId,
    )

    private fun describeError(error: Exception): String {
        // Walks the cause chain for the first MlKitException. Only that error code gets its own
        // message; any other code falls through to the checks below.
        generateSequence<Throwable>(error) { it.cause }
            .filterIsInstance<MlKitException>()
            .firstOrNull()
            ?.let { if (it.errorCode == 12) return getString(R.string.ml_feature_not_supported) }
        // Otherwise an unavailable model gets its own message, and any other error is shown inside
        // the generic removal-failed text, using the sanitized error message or, when that is
        // null, the generic error text.
        return when {
            SubjectSegmenter.isModelUnavailable(error) -> getString(R.string.subject_widget_model_failed)
            else -> getString(
                R.string.editor_background_removal_failed,
                sanitizeError(error.message, this) ?: getString(R.string.unexpected_error_occurred),
            )
        }
    }

    /**
     * Activating sets the overlay's background again because showErrorMessage clears it; the label
     * shows only when active with a message, and a null message keeps the previous label text.
     */
    private fun setLoadingState(message: String?, active: Boolean) {
        if (active) {
            loadingOverlay?.setBackgroundColor(0x99000000.toInt())
        }
        loadingOverlay?.visibility = if (active) View.VISIBLE else View.GONE
        progressIndicator?.visibility = if (active) View.VISIBLE else View.GONE
        loadingLabel?.visibility = if (active && message != null) View.VISIBLE else View.GONE
        if (message != null) loadingLabel?.text = message
    }

    /**
     * Makes a cropped copy the selected layer's bitmap while sourceBitmap stays the uncropped
     * original, so cropping again starts from the full image. The library id is cleared because
     * the bitmap no longer matches that entry, so saving adds it as a new one.
     */
    private fun applyCroppedBitmap(bitmap: Bitmap) {
        val previous = currentBitmap
        if (previous === bitmap) return
        currentBitmap = bitmap
        sourceMode = "crop"
        preview?.replaceSelectedBitmap(bitmap)
        preview?.selectedSticker?.let { sticker ->
            preview?.selectedSticker = sticker.copy(cutoutId = "")
        }
        // After a second crop the history slot holds the first crop, which is recycled here; the
        // original source is never recycled, so later crops can still use it.
        val replaced = bitmapHistory.getOrNull(selectedIndex)
        if (replaced != null && replaced !== bitmap && replaced !== sourceBitmap && !replaced.isRecycled) {
            replaced.recycle()
        }
        if (selectedIndex >= 0 && selectedIndex < bitmapHistory.size) {
            bitmapHistory[selectedIndex] = bitmap
        }
        doneButton?.isEnabled = true
        // previous is often the same object as the history slot just handled, and the isRecycled
        // check keeps it from being recycled twice.
        if (previous != null && previous !== sourceBitmap && !previous.isRecycled) {
            previous.recycle()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID, so this reads the id
        // the widget host sends.
        val widgetId = intent?.extras?.getInt("appWidgetId", 0) ?: 0
        appWidgetId = widgetId
        // 0 equals AppWidgetManager.INVALID_APPWIDGET_ID, so a launch without a real id ends at
        // once with a cancelled result.
        if (widgetId == 0) {
            setResult(RESULT_CANCELED, buildResultIntent())
            finish()
            return
        }
        // A cancelled result is set up front, so leaving by close or back before a save makes the
        // host drop the new widget; only saveWidget replaces it with OK.
        setResult(RESULT_CANCELED, buildResultIntent())
        setContentView(R.layout.activity_subject_widget_config)
        preview = findViewById(R.id.subject_widget_preview)
        liftReveal = findViewById(R.id.subject_widget_lift_reveal)
        progressIndicator = findViewById(R.id.subject_widget_progress)
        loadingLabel = findViewById(R.id.subject_widget_loading_label)
        loadingOverlay = findViewById(R.id.subject_widget_loading_overlay)
        doneButton = findViewById(R.id.subject_widget_done)
        emptyHintView = findViewById(R.id.subject_widget_empty_hint)
        hintView = findViewById(R.id.subject_widget_hint)
        controlsRowView = findViewById(R.id.subject_widget_controls)
        // Gives the preview the widget cell's width-to-height ratio, so the layout matches the
        // widget.
        preview?.cellAspect = cellAspect()
        preview?.onStickerChanged = { _, _ -> syncStickerControls() }
        findViewById<MaterialButton>(R.id.subject_widget_close)?.setOnClickListener { finish() }
        findViewById<MaterialButton>(R.id.subject_widget_share)?.setOnClickListener { shareSelectedCutout() }
        // Clearing addingLayer makes the chosen cutout replace the selected layer rather than add
        // one.
        findViewById<MaterialButton>(R.id.subject_widget_change_photo)?.setOnClickListener {
            addingLayer = false
            if (!showCutoutLibrary()) pickNewPhoto()
        }
        // Resets every style field to the defaults but keeps the library id, so the sticker still
        // refers to its entry.
        findViewById<MaterialButton>(R.id.subject_widget_reset)?.setOnClickListener {
            preview?.selectedSticker?.let { sticker ->
                preview?.selectedSticker = Sticker.DEFAULT.copy(cutoutId = sticker.cutoutId)
            }
            syncStickerControls()
        }
        stickerCountView = findViewById(R.id.subject_widget_sticker_count)
        // With addingLayer set, the next cutout from the library or the picker becomes a new
        // layer.
        stickerAddButton = findViewById<MaterialButton>(R.id.subject_widget_sticker_add)?.also {
            it.setOnClickListener {
                addingLayer = true
                if (!showCutoutLibrary()) pickNewPhoto()
            }
        }
        stickerRemoveButton = findViewById<MaterialButton>(R.id.subject_widget_sticker_remove)?.also {
            it.setOnClickListener {
                // The index is read before removal so the matching bitmapHistory entry can be
                // dropped; refreshCounts enables this button only when more than one layer exists.
                val removed = preview?.selectedIndex ?: -1
                preview?.removeSelectedLayer()
                if (removed in bitmapHistory.indices) bitmapHistory.removeAt(removed)
                syncStickerControls()
                refreshCounts()
            }
        }
        findViewById<MaterialButton>(R.id.subject_widget_sticker_text)?.setOnClickListener {
            val fragmentManager = supportFragmentManager
            // Uses the same guard as showCutoutLibrary: no transaction after state is saved, and
            // no second sheet with this tag.
            if (!fragmentManager.isStateSaved && fragmentManager.findFragmentByTag("cutout_text") == null) {
                val sheet = CutoutTextSheet()
                sheet.onTextComposed = this::onTextComposed
                sheet.show(fragmentManager, "cutout_text")
            }
        }
        orderRowView = findViewById(R.id.subject_widget_order_row)
        orderBackButton = findViewById<MaterialButton>(R.id.subject_widget_order_back)?.also {
            it.setOnClickListener { moveSelectedLayer(-1) }
        }
        orderForwardButton = findViewById<MaterialButton>(R.id.subject_widget_order_forward)?.also {
            it.setOnClickListener { moveSelectedLayer(1) }
        }
        // Keeps selectedIndex and the working bitmaps on the newly selected layer, with its crop
        // selection reset.
        preview?.onSelectionChanged = { index ->
            selectedIndex = index
            // The working bitmap (crop, replace) follows the selected layer.
            preview?.layers?.getOrNull(index)?.cutout?.let {
                currentBitmap = it
                sourceBitmap = it
                cropRect = null
            }
            syncStickerControls()
            refreshCounts()
        }
        cropStage = findViewById(R.id.subject_widget_crop_stage)
        cropImage = findViewById(R.id.subject_widget_crop_image)
        cropOverlay = findViewById(R.id.subject_widget_crop_overlay)
        cropActions = findViewById(R.id.subject_widget_crop_actions)
        // A rounded outline with clipToOutline clips the crop stage's content to 28 dp corners.
        cropStage?.let { stage ->
            stage.background = stageBackground(stage.resources)
            stage.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, CORNER_RADIUS_PX)
                }
            }
            stage.clipToOutline = true
        }
        // Starts disabled until a bitmap exists. Crop mode shows the uncropped source when there
        // is one, hides the preview and controls, and enables the back callback so back leaves
        // crop mode instead of the activity.
        cropButton = findViewById<MaterialButton>(R.id.subject_widget_crop)?.also {
            it.isEnabled = false
            it.setOnClickListener {
                val bitmap = sourceBitmap ?: currentBitmap
                if (bitmap != null) {
                    cropping = true
                    backCallback?.isEnabled = true
                    preview?.visibility = View.GONE
                    controlsRowView?.visibility = View.GONE
                    doneButton?.visibility = View.GONE
                    cropImage?.setImageBitmap(bitmap)
                    cropStage?.visibility = View.VISIBLE
                    cropActions?.visibility = View.VISIBLE
                    // The selection starts once the image has its place on screen.
                    cropOverlay?.doOnLayout { cropOverlay?.updateImageBounds(cropImage, cropRect) }
                }
            }
        }
        findViewById<MaterialButton>(R.id.subject_widget_crop_cancel)?.setOnClickListener { exitCropMode() }
        // Scales the normalised selection to source pixels, clamped so the crop is at least 1 px
        // each way. For a 1000×800 source with left 0.25 and right 0.75, the crop spans x 250 to
        // 750; a selection collapsed at the right edge gives left 999 and right 1000.
        findViewById<MaterialButton>(R.id.subject_widget_crop_apply)?.setOnClickListener {
            val source = sourceBitmap
            val bounds = cropOverlay?.getNormalizedSelection()
            if (source != null && bounds != null && !source.isRecycled) {
                cropRect = RectF(bounds)
                val left = (bounds.left * source.width).toInt().coerceIn(0, source.width - 1)
                val top = (bounds.top * source.height).toInt().coerceIn(0, source.height - 1)
                val right = (bounds.right * source.width).toInt().coerceIn(left + 1, source.width)
                val bottom = (bounds.bottom * source.height).toInt().coerceIn(top + 1, source.height)
                // If the copy fails, the current bitmap stays; crop mode closes either way.
                runCatching { Bitmap.createBitmap(source, left, top, right - left, bottom - top) }
                    .getOrNull()
                    ?.let { applyCroppedBitmap(it) }
            }
            exitCropMode()
        }
        // Starts disabled, and the crop button enables it, so back only leaves crop mode while
        // that mode is open.
        val callback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                exitCropMode()
            }
        }
        backCallback = callback
        onBackPressedDispatcher.addCallback(this, callback)
        // Shadow and outline use checked-change listeners, so when syncStickerControls sets them
        // they write the same value back to the sticker.
        findViewById<Chip>(R.id.subject_widget_shadow)?.let { chip ->
            chip.isChecked = Sticker.DEFAULT.shadow
            chip.setOnCheckedChangeListener { _, checked ->
                preview?.selectedSticker?.let { preview?.selectedSticker = it.copy(shadow = checked) }
            }
        }
        // Flip, depth and puffy react to clicks instead of checked changes, so syncStickerControls
        // setting isChecked does not write back to the sticker.
        flipChip = findViewById<Chip>(R.id.subject_widget_flip)?.also { chip ->
            chip.isChecked = Sticker.DEFAULT.flipped
            chip.setOnClickListener {
                preview?.selectedSticker?.let { preview?.selectedSticker = it.copy(flipped = !it.flipped) }
            }
        }
        depthChip = findViewById<Chip>(R.id.subject_widget_depth)?.also { chip ->
            chip.isChecked = Sticker.DEFAULT.depth > 0f
            // Turning depth on takes the slider's value, or 0.55 without a slider; turning it off
            // stores 0, which syncStickerControls reads as off.
            chip.setOnClickListener {
                val enabled = chip.isChecked
                depthRowView?.visibility = if (enabled) View.VISIBLE else View.GONE
                preview?.selectedSticker?.let {
                    preview?.selectedSticker = it.copy(depth = if (enabled) depthSliderView?.value ?: 0.55f else 0f)
                }
            }
        }
        puffyChip = findViewById<Chip>(R.id.subject_widget_puffy)?.also { chip ->
            chip.isChecked = Sticker.DEFAULT.puffy
            chip.setOnClickListener {
                preview?.selectedSticker?.let { preview?.selectedSticker = it.copy(puffy = chip.isChecked) }
            }
        }
        depthRowView = findViewById(R.id.subject_widget_depth_row)
        stackHintView = findViewById(R.id.subject_widget_stack_hint)
        depthSliderView = findViewById<Slider>(R.id.subject_widget_depth_slider)?.also { slider ->
            slider.value = 0.55f
            // Only user drags update the sticker; values set by syncStickerControls arrive with
            // fromUser false.
            slider.addOnChangeListener { _, value, fromUser ->
                if (fromUser) {
                    preview?.selectedSticker?.let { preview?.selectedSticker = it.copy(depth = value) }
                }
            }
        }
        outlineColorsScroll = findViewById(R.id.subject_widget_outline_colors_scroll)
        outlineColorsLayout = findViewById(R.id.subject_widget_outline_colors)
        val defaults = Sticker.DEFAULT
        // The swatch row and the outline chip start from Sticker.DEFAULT until a layer is selected
        // and syncStickerControls takes over.
        populateOutlineColors(defaults.outlineColor)
        val outlineOn = defaults.outline
        outlineChip = findViewById<Chip>(R.id.subject_widget_outline)?.also { chip ->
            chip.isChecked = outlineOn
            chip.setOnCheckedChangeListener { _, checked ->
                outlineColorsScroll?.visibility = if (checked) View.VISIBLE else View.GONE
                preview?.selectedSticker?.let { preview?.selectedSticker = it.copy(outline = checked) }
            }
        }
        outlineColorsScroll?.visibility = if (outlineOn) View.VISIBLE else View.GONE
        doneButton?.setOnClickListener { saveWidget() }
        doneButton?.isEnabled = false
        lifecycleScope.launch { refreshCounts() }

        val selectedId = preview?.selectedSticker?.cutoutId ?: ""
        val onPicked = this::useStoredCutout
        val onPickNew = this::pickNewPhoto
        val onDeleted = this::onLibraryEntryDeleted
        // A library or text sheet restored by the fragment manager after recreation still holds
        // callbacks bound to the old activity, so they are rebound to this one here.
        val restoredLibrary = runCatching {
            supportFragmentManager.findFragmentByTag("cutout_library") as? CutoutLibrarySheet
        }.getOrNull()
        val libraryRestored = if (restoredLibrary == null) {
            false
        } else {
            restoredLibrary.selectedId = selectedId
            restoredLibrary.onCutoutPicked = onPicked
            restoredLibrary.onPickNew = onPickNew
            restoredLibrary.onEntryDeleted = onDeleted
            true
        }
        val onComposed = this::onTextComposed
        runCatching {
            supportFragmentManager.findFragmentByTag("cutout_text") as? CutoutTextSheet
        }.getOrNull()?.onTextComposed = onComposed
        // A first launch has no saved state, so it reads as not yet offered.
        offeredSource = savedInstanceState != null && savedInstanceState.getBoolean("offered_source")
        // With nothing loaded, the empty hint shows; the chooser opens automatically only when no
        // library sheet came back from recreation and it has not been offered before.
        lifecycleScope.launch {
            if (layers.stickers.isEmpty() && currentBitmap == null) {
                showEmptyState()
                if (!libraryRestored && !offeredSource) {
                    offeredSource = true
                    if (!showCutoutLibrary()) pickNewPhoto()
                }
            }
        }
    }

    /**
     * Tears down the reveal and the preview's layers, then recycles the bitmaps still owned here:
     * sourceBitmap when it differs from currentBitmap, and, unless a save handed them off,
     * currentBitmap and every history bitmap that is neither of those. The fields are nulled
     * afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        liftReveal?.let { reveal ->
            reveal.animate().cancel()
            reveal.release()
        }
        preview?.onStickerChanged = null
        preview?.onSelectionChanged = null
        preview?.let { view ->
            view.cancelAnimations()
            view.layers.forEach { it.release() }
            view.layers.clear()
            view.selectedIndex = 0
            view.invalidate()
        }
        cropImage?.setImageDrawable(null)
        sourceBitmap?.takeIf { it !== currentBitmap && !it.isRecycled }?.recycle()
        if (!bitmapsHandedOff) {
            currentBitmap?.takeIf { !it.isRecycled }?.recycle()
            bitmapHistory.forEach { bmp ->
                if (bmp !== currentBitmap && bmp !== sourceBitmap && !bmp.isRecycled) bmp.recycle()
            }
        }
        bitmapHistory.clear()
        currentBitmap = null
        sourceBitmap = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the offered flag survives recreation; layers and bitmaps are not saved.
        outState.putBoolean("offered_source", offeredSource)
    }

    private var depthRowView: View? = null

    private var puffyChip: Chip? = null

    private var outlineColorsScroll: View? = null
    private var outlineColorsLayout: LinearLayout? = null

    private val outlineColors = ArrayList<View>()

    /**
     * Rebuilds the swatch row from OUTLINE_PALETTE as 36 dp squares spaced 6 dp apart, using the
     * system display density, each tagged with its colour; a tap sets the selected sticker's
     * outline colour and moves the highlight.
     */
    private fun populateOutlineColors(selectedColor: Int) {
        val layout = outlineColorsLayout ?: return
        layout.removeAllViews()
        outlineColors.clear()
        val swatchSize = (36 * Resources.getSystem().displayMetrics.density).toInt()
        val spacing = (6 * Resources.getSystem().displayMetrics.density).toInt()
        OUTLINE_PALETTE.forEach { color ->
            val swatch = View(this)
            swatch.layoutParams = LinearLayout.LayoutParams(swatchSize, swatchSize).apply {
                marginEnd = spacing
            }
            swatch.contentDescription = getString(R.string.subject_widget_outline)
            swatch.tag = color
            swatch.setOnClickListener {
                preview?.selectedSticker?.let { preview?.selectedSticker = it.copy(outlineColor = color) }
                updateSwatchSelection(color)
            }
            layout.addView(swatch)
            outlineColors.add(swatch)
        }
        updateSwatchSelection(selectedColor)
    }

    /**
     * Repaints every swatch as an oval: the selected colour gets a 3 dp accent stroke, the rest a
     * 1 dp stroke in colorOutlineVariant, falling back to the given constant when the attribute is
     * not resolved. Views whose tag is not an Int are skipped.
     */
    private fun updateSwatchSelection(selectedColor: Int) {
        val highlightColor = getMainAccentColor()
        val idleColor = resolveColor(
            this,
            MaterialR.attr.colorOutlineVariant,
            -7829368,
        )
        outlineColors.forEach { v ->
            val color = v.tag as? Int ?: return@forEach
            val isSelected = color == selectedColor
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(color)
                setStroke(
                    ((if (isSelected) 3f else 1f) * Resources.getSystem().displayMetrics.density).toInt(),
                    if (isSelected) highlightColor else idleColor,
                )
            }
            v.background = drawable
        }
    }

    /**
     * Pushes the selected sticker's style into the controls, and does nothing without a selection.
     * Depth above 0 counts as on, and the slider shows it clamped to 0.15..1, so 0.05 shows as
     * 0.15; the swatch row is rebuilt on each call to move the highlight.
     */
    private fun syncStickerControls() {
        val sticker = preview?.selectedSticker ?: return
        findViewById<Chip>(R.id.subject_widget_shadow)?.isChecked = sticker.shadow
        outlineChip?.isChecked = sticker.outline
        flipChip?.isChecked = sticker.flipped

        val isDepthOn = sticker.depth > 0f
        depthChip?.isChecked = isDepthOn
        depthRowView?.visibility = if (isDepthOn) View.VISIBLE else View.GONE
        if (isDepthOn) {
            depthSliderView?.value = sticker.depth.coerceIn(0.15f, 1f)
        }

        puffyChip?.isChecked = sticker.puffy

        val showSwatches = sticker.outline
        outlineColorsScroll?.visibility = if (showSwatches) View.VISIBLE else View.GONE
        populateOutlineColors(sticker.outlineColor)
    }

    private var outlineChip: Chip? = null

    private var flipChip: Chip? = null
    private var depthChip: Chip? = null
    private var depthSliderView: Slider? = null

    private fun refreshCounts() {
        // The count string gets the 1-based selection, at least 1, and the total, so an empty
        // stack passes 1 and 0. Remove needs more than one layer, and add allows at most 6.
        val total = preview?.layerCount ?: layers.stickers.size
        val current = (preview?.selectedIndex ?: selectedIndex) + 1
        stickerCountView?.text = getString(R.string.subject_widget_sticker_count, current.coerceAtLeast(1), total)
        stickerRemoveButton?.isEnabled = total > 1
        stickerAddButton?.isEnabled = total < 6
        orderRowView?.visibility = if (total > 1) View.VISIBLE else View.GONE
        // API 31 and later use the first stack hint; older versions use the alternative text.
        stackHintView?.setText(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) R.string.subject_widget_stack_hint
            else R.string.subject_widget_stack_hint_add,
        )
        // With 3 layers and index 0, back is disabled and forward is enabled; at index 2 it is the
        // reverse.
        val sel = preview?.selectedIndex ?: selectedIndex
        orderBackButton?.isEnabled = sel > 0
        orderForwardButton?.isEnabled = sel < total - 1
        hintView?.setText(R.string.subject_widget_hint)
    }

    private var stackHintView: TextView? = null

    /**
     * Width over height of the widget cell, e.g. 300×150 px gives 2; a height of 0 or less returns
     * 1 instead of dividing by zero.
     */
    private fun cellAspect(): Float {
        val size = SubjectWidgetRenderer.cellSizeFor(this, AppWidgetManager.getInstance(this), appWidgetId)
        if (size.heightPx <= 0) return 1f
        return size.widthPx.toFloat() / size.heightPx
    }

    override val preferences: Preferences by lazy { Preferences(this) }

    companion object {
        /**
         * 28 dp in pixels, based on the system display density rather than this activity's
         * resources.
         */
        val CORNER_RADIUS_PX = Resources.getSystem().displayMetrics.density * 28f

        /**
         * ARGB swatch colours in the order they are shown.
         */
        val OUTLINE_PALETTE = intArrayOf(
            -1, -16777216, -45747, -24804, -11264, -12723068, -13787941, -6598176, -36939,
        )

        /**
         * Keys out a uniform border colour from a cutout, drops small stray islands and
         * trims the result; [rect] is shifted to the trimmed bounds. Returns [bitmap]
         * unchanged when the cleanup does not apply.
         */
        private fun refineCutoutMask(bitmap: Bitmap, rect: Rect): Bitmap {
            val width = bitmap.width
            val height = bitmap.height
            if (width <= 0 || height <= 0) return bitmap
            val count = width * height
            val pixels = IntArray(count)
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            var opaque = 0
            for (index in 0 until count) {
                // Alpha of 8 or more counts as opaque, here and in cropToContent.
                if (pixels[index] ushr 24 >= 8) opaque++
            }
            val total = count.toFloat()
            // Cleanup runs only when at least 90% of pixels are opaque; for a 100×100 cutout,
            // fewer than 9000 opaque pixels returns the input unchanged.
            if (opaque / total < 0.9f) return bitmap

            // Mean colour of the opaque border band.
            val border = max(2, (min(width, height) * 0.04f).toInt())
            var borderCount = 0
            var sumR = 0L
            var sumG = 0L
            var sumB = 0L
            for (y in 0 until height) {
                val edgeRow = y < border || y >= height - border
                val rowStart = y * width
                for (x in 0 until width) {
                    if (edgeRow || x < border || x >= width - border) {
                        val pixel = pixels[rowStart + x]
                        if (pixel ushr 24 >= 8) {
                            sumR += (pixel shr 16 and 0xff)
                            sumG += (pixel shr 8 and 0xff)
                            sumB += (pixel and 0xff)
                            borderCount++
                        }
                    }
                }
            }
            if (borderCount == 0) return bitmap
            val meanR = (sumR / borderCount).toInt()
            val meanG = (sumG / borderCount).toInt()
            val meanB = (sumB / borderCount).toInt()
            // Sums each opaque border pixel's per-channel distance from the mean; divided by
            // borderCount × 3 this is the average channel deviation tested below.
            var deviation = 0L
            for (y in 0 until height) {
                val edgeRow = y < border || y >= height - border
                val rowStart = y * width
                for (x in 0 until width) {
                    if (edgeRow || x < border || x >= width - border) {
                        val pixel = pixels[rowStart + x]
                        if (pixel ushr 24 >= 8) {
                            deviation += abs((pixel shr 16 and 0xff) - meanR) +
                                abs((pixel shr 8 and 0xff) - meanG) +
                                abs((pixel and 0xff) - meanB)
                        }
                    }
                }
            }
            // The border is not a uniform background.
            if (deviation.toFloat() / (borderCount * 3) > 26f) return bitmap

            // Starts zeroed, so pixels below the opacity threshold stay fully transparent in the
            // keyed result.
            val keyed = IntArray(count)
            for (index in 0 until count) {
                val pixel = pixels[index]
                var alpha = pixel ushr 24
                if (alpha >= 8) {
                    val dr = ((pixel shr 16 and 0xff) - meanR).toFloat()
                    val dg = ((pixel shr 8 and 0xff) - meanG).toFloat()
                    val db = ((pixel and 0xff) - meanB).toFloat()
                    // Within distance 52 of the border mean (2704 = 52²) the pixel is cleared;
                    // between 52 and 104 (10816 = 104²) its alpha is scaled linearly; beyond that
                    // it keeps its alpha.
                    val distSq = db * db + (dg * dg + dr * dr)
                    if (distSq <= 2704f) {
                        alpha = 0
                    } else if (distSq < 10816f) {
                        // At distance 78 the factor is (78 − 52) / 52 = 0.5, so an alpha of 255
                        // becomes 127.
                        alpha = (alpha * ((sqrt(distSq) - 52f) / 52f)).toInt()
                    }
                    keyed[index] = pixel and 0xffffff or (alpha shl 24)
                }
            }

            // Label 8-connected opaque regions and clear the ones far from the main subject.
            run islands@{
                // Labels and the explicit stack cost one int each per pixel; if they cannot be
                // allocated, the island step is skipped and only the keying applies.
                val (labels, stack) = try {
                    IntArray(count) { -1 } to IntArray(count)
                } catch (e: OutOfMemoryError) {
                    return@islands
                }
                val sizes = ArrayList<Int>()
                val minXs = ArrayList<Int>()
                val minYs = ArrayList<Int>()
                val maxXs = ArrayList<Int>()
                val maxYs = ArrayList<Int>()
                for (start in 0 until count) {
                    // -1 marks unvisited pixels, -2 transparent ones, and values of 0 or more are
                    // region indexes into the lists above.
                    if (labels[start] != -1) continue
                    if (keyed[start] ushr 24 < 8) {
                        labels[start] = -2
                        continue
                    }
                    val label = sizes.size
                    // Each pixel is labelled when it is pushed, so it enters the stack at most
                    // once, and count slots always suffice.
                    stack[0] = start
                    labels[start] = label
                    var minX = start % width
                    var minY = start / width
                    var stackSize = 1
                    var maxY = minY
                    var area = 0
                    var maxX = minX
                    while (stackSize > 0) {
                        stackSize--
                        val current = stack[stackSize]
                        area++
                        val cx = current % width
                        val cy = current / width
                        if (cx < minX) minX = cx
                        if (cx > maxX) maxX = cx
                        if (cy < minY) minY = cy
                        if (cy > maxY) maxY = cy
                        for (dy in -1..1) {
                            val ny = cy + dy
                            if (ny >= 0 && ny < height) {
                                for (dx in -1..1) {
                                    if (dx != 0 || dy != 0) {
                                        val nx = cx + dx
                                        if (nx >= 0 && nx < width) {
                                            val neighbor = ny * width + nx
                                            if (labels[neighbor] == -1) {
                                                if (keyed[neighbor] ushr 24 < 8) {
                                                    labels[neighbor] = -2
                                                } else {
                                                    labels[neighbor] = label
                                                    stack[stackSize] = neighbor
                                                    stackSize++
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    sizes.add(area)
                    minXs.add(minX)
                    minYs.add(minY)
                    maxXs.add(maxX)
                    maxYs.add(maxY)
                }
                if (sizes.isEmpty()) return@islands
                val largest = sizes.max()
                // Regions smaller than 3% of the largest, and never below 24 px, are dropped: with
                // a largest region of 10000 the cut is 300, and with 500 it is 24.
                val minArea = max(24, (0.03f * largest).toInt())
                // The condition holds only when the largest region has 24 pixels or fewer; the
                // island step is then skipped.
                if (largest <= minArea) return@islands
                val keep = BooleanArray(sizes.size) { sizes[it] >= minArea }
                // Regions of at least a quarter of the largest size define the subject's bounding
                // box.
                val majorArea = largest * 0.25f
                var unionMaxX = Int.MIN_VALUE
                var unionMinX = Int.MAX_VALUE
                var unionMinY = Int.MAX_VALUE
                var unionMaxY = Int.MIN_VALUE
                for (index in sizes.indices) {
                    if (sizes[index] < majorArea) continue
                    if (minXs[index] < unionMinX) unionMinX = minXs[index]
                    if (minYs[index] < unionMinY) unionMinY = minYs[index]
                    if (maxXs[index] > unionMaxX) unionMaxX = maxXs[index]
                    if (maxYs[index] > unionMaxY) unionMaxY = maxYs[index]
                }
                if (unionMaxX >= unionMinX && unionMaxY >= unionMinY) {
                    // The box grows by 12% of its size on each side, so a box 200 px wide gets 24
                    // px on each side; kept regions lying entirely outside it are dropped.
                    val padX = ((unionMaxX - unionMinX + 1) * 0.12f).toInt()
                    val padY = ((unionMaxY - unionMinY + 1) * 0.12f).toInt()
                    val left = unionMinX - padX
                    val top = unionMinY - padY
                    val right = unionMaxX + padX
                    val bottom = unionMaxY + padY
                    for (index in sizes.indices) {
                        if (keep[index] && (maxXs[index] < left || minXs[index] > right ||
                                maxYs[index] < top || minYs[index] > bottom)
                        ) {
                            keep[index] = false
                        }
                    }
                }
                for (index in 0 until count) {
                    val label = labels[index]
                    if (label >= 0 && !keep[label]) keyed[index] = 0
                }
            }

            var kept = 0
            for (index in 0 until count) {
                if (keyed[index] ushr 24 >= 8) kept++
            }
            val coverage = kept / total
            // If fewer than 0.4% or more than 65% of pixels remain opaque, the keyed result is
            // discarded and the input returned; for 100×100 that accepts 40 to 6500 opaque pixels.
            if (coverage < 0.004f || coverage > 0.65f) {
                CutoutMetrics.recordBackgroundCleanup(false)
                return bitmap
            }
            // If the keyed bitmap cannot be allocated, the input is returned unrefined.
            val keyedBitmap = runCatching {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                    it.setPixels(keyed, 0, width, 0, 0, width, height)
                }
            }.getOrNull() ?: return bitmap
            val trimRect = Rect()
            // cropToContent may recycle keyedBitmap and return a smaller copy.
            val trimmed = cropToContent(keyedBitmap, trimRect)
            if (trimmed != null) {
                val left = rect.left
                val top = rect.top
                // trimRect is relative to the input bitmap, and rect already places the input
                // within the full mask, so the two add up: a rect left of 40 and a trim left of 10
                // give 50.
                rect.set(trimRect.left + left, trimRect.top + top, left + trimRect.right, top + trimRect.bottom)
                CutoutMetrics.recordBackgroundCleanup(true)
                // The input is replaced by the trimmed result, so it is recycled.
                if (!bitmap.isRecycled) bitmap.recycle()
                return trimmed
            }
            // Null from cropToContent means the keyed bitmap has no opaque pixel, so it is
            // discarded.
            CutoutMetrics.recordBackgroundCleanup(false)
            if (!keyedBitmap.isRecycled) keyedBitmap.recycle()
            return bitmap
        }

        /**
         * Crops [bitmap] to its opaque content plus a small margin, writing the bounds to [rect].
         * Returns null when the bitmap has no opaque pixels.
         */
        private fun cropToContent(bitmap: Bitmap, rect: Rect?): Bitmap? {
            val width = bitmap.width
            val height = bitmap.height
            // rect starts as the whole bitmap, so callers get full bounds whenever nothing is
            // cropped.
            rect?.set(0, 0, width, height)
            // An empty bitmap comes back as is, not null.
            if (width <= 0 || height <= 0) return bitmap
            val row = IntArray(width)
            var minX = width
            var minY = -1
            var maxX = -1
            var maxY = -1
            for (y in 0 until height) {
                // Reads one row at a time, so only a buffer of one row's width is needed.
                bitmap.getPixels(row, 0, width, 0, y, width, 1)
                var first = -1
                var last = -1
                for (x in 0 until width) {
                    if (row[x] ushr 24 >= 8) {
                        if (first < 0) first = x
                        last = x
                    }
                }
                if (first >= 0) {
                    if (minY < 0) minY = y
                    if (first < minX) minX = first
                    maxY = y
                    if (last > maxX) maxX = last
                }
            }
            if (minY < 0 || maxX < minX) return null
            // The margin is 2% of the longer content span on each side, clamped to the bitmap;
            // content from x 100 to 600 (a span of 500) gets 10 px.
            val pad = (max(maxX - minX, maxY - minY) * 0.02f).toInt()
            val left = (minX - pad).coerceAtLeast(0)
            val top = (minY - pad).coerceAtLeast(0)
            val right = (maxX + 1 + pad).coerceAtMost(width)
            val bottom = (maxY + 1 + pad).coerceAtMost(height)
            val cropWidth = right - left
            val cropHeight = bottom - top
            // A copy is made only when the padded box is smaller than the bitmap; otherwise the
            // same bitmap is returned with rect left at full bounds.
            if (cropWidth > 0 && cropHeight > 0 &&
                (left != 0 || top != 0 || cropWidth != width || cropHeight != height)
            ) {
                return runCatching {
                    val cropped = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight)
                    // Once the copy exists the input is recycled, so callers must switch to the
                    // returned bitmap.
                    if (cropped !== bitmap) bitmap.recycle()
                    rect?.set(left, top, right, bottom)
                    cropped
                }.getOrDefault(bitmap)
            }
            return bitmap
        }
    }
}
