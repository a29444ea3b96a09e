/*
 * Hosts the DIY picker: a two-column grid of templates under a full-width header, plus the user's
 * saved designs. onResume reloads the designs, renders thumbnails for any that lack one, and
 * reloads again if any were saved. A template is opened through showVariants or
 * ensureTemplateReady, which downloads missing remote assets first; openWallpaper then starts the
 * editor with the template id and its sample photo URLs. The design menu renames, duplicates or
 * deletes a design through DiyDesignStore.update and then shows the refreshed list.
 */
package dev.ralvirex.frames.ui.diy

import android.content.Intent
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.PremiumActivity
import assets.PremiumManager
import core.RemoteAssetCache
import dev.ralvirex.frames.R
import dev.ralvirex.frames.ui.Analytics
import dev.ralvirex.frames.ui.diy.DiyTemplates.DiyTemplate
import dev.ralvirex.frames.ui.decorations.GridSpacingItemDecoration
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.ArrayList
import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sheets.VariantSheet

class DiyTemplatePickerActivity : PremiumActivity() {

    /**
     * Computed once, on the first call to getAspectRatio.
     */
    val aspectValue: Lazy<Float> = lazy { DiyCanvasView.screenAspect(this) }

    /**
     * Held as Any? and cast back to PremiumManager in premium().
     */
    val premiumManager: Lazy<Any?> = lazy { PremiumManager(this) }

    var adapter: DiyTemplatesAdapter? = null

    val designsAdapter: DiyDesignsAdapter = DiyDesignsAdapter(this)

    /**
     * The current design-loading coroutine, cancelled before each relaunch in onResume and again
     * in onDestroy.
     */
    var loadJob: Job? = null

    /**
     * When set, showDesigns toggles the designs section on this view directly instead of asking
     * the adapter to rebind the header.
     */
    @JvmField var rootView: View? = null

    val templateRepository: Lazy<Any?> = lazy { DiyTemplates }

    /** The sample photos (extra "diy_sample_urls") dealt out over the templates' slots, in turn. */
    val slotUrlsByTemplate: Lazy<Map<String, List<String>>> = lazy {
        val urls = intent.getStringArrayListExtra("diy_sample_urls").orEmpty()
        var next = 0
        // One counter runs across all templates in the order of DiyTemplates.all, so with three
        // URLs and two templates of two slots each, the first gets u0,u1 and the second u2,u0;
        // with no URLs every template maps to an empty list.
        DiyTemplates.all.associate { t -> t.id to if (urls.isEmpty()) emptyList() else List(t.slots.size) { urls[next++ % urls.size] } }
    }

    /**
     * Only one download runs at a time; ensureTemplateReady returns early while this job is
     * active.
     */
    var downloadJob: Job? = null

    fun getAspectRatio(): Float = aspectValue.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diy_template_picker)

        Analytics.firebase().logEvent("diy_picker_opened", Bundle())

        // Prepares the cache entry for every template that has remote assets, before any template
        // is opened.
        RemoteTemplateAssets.templateAssets.keys.forEach { id -> RemoteAssetCache.prepare(this, id) }

        findViewById<View>(R.id.id_btn_close_top).setOnClickListener { finish() }

        val list = findViewById<RecyclerView>(R.id.diy_picker_recycler)
        val layoutManager = GridLayoutManager(this, 2)
        // The header spans both columns.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) = if (position == 0) 2 else 1
        }
        list.setLayoutManager(layoutManager)
        val spacing = resources.getDimensionPixelSize(R.dimen.grids_spacing)
        list.addItemDecoration(GridSpacingItemDecoration(2, spacing))
        adapter = DiyTemplatesAdapter(this)
        list.setAdapter(adapter)
        // Keeps no detached item views in the cache, so items scrolled off screen go straight to
        // the recycled pool.
        list.setItemViewCacheSize(0)

        // Only on first creation, so a recreated activity does not reopen the template requested
        // in the intent; an unknown id is ignored.
        if (savedInstanceState == null) {
            getIntent().getStringExtra("diy_open_template_id")?.let { id ->
                DiyTemplates.findById(id)?.let { ensureTemplateReady(it) }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a design load that is still running so it cannot touch views after destruction.
        loadJob?.cancel(null)
        rootView = null
        adapter?.let { templatesAdapter ->
            val holders = templatesAdapter.boundHolders
            // Releases every bound holder from a snapshot of the collection, then empties it.
            holders.toList().forEach { DiyTemplatesAdapter.releaseHolder(it) }
            holders.clear()
        }
    }

    override fun onResume() {
        super.onResume()
        // Cancels any earlier load so two loads cannot race to fill the list.
        loadJob?.cancel(null)
        loadJob = lifecycleScope.launch {
            val designs = DiyDesignStore.loadAll(this@DiyTemplatePickerActivity)
            showDesigns(designs)
            // The second load only happens when at least one thumbnail was saved, so the list
            // picks up the new thumbnail paths.
            if (renderMissingThumbnails(designs)) {
                showDesigns(DiyDesignStore.loadAll(this@DiyTemplatePickerActivity))
            }
        }
    }

    /** Renders and stores a thumbnail for every design that has none yet.
     *  Returns true when at least one thumbnail was saved. */
    suspend fun renderMissingThumbnails(designs: List<DiyDesign>): Boolean {
        var rendered = false
        for (design in designs) {
            if (design.thumbnailPath != null) continue
            // Content is read on the IO dispatcher; a design whose content loads as null is
            // skipped.
            val content = withContext(Dispatchers.IO) {
                DiyDesignStore.loadContent(this@DiyTemplatePickerActivity, design)
            } ?: continue
            // Stops here if the load job was cancelled while content was loading, before any
            // canvas is built.
            coroutineContext.ensureActive()
            // Designs without a stored aspect fall back to the screen's short/long side ratio
            val aspect = design.aspect.takeIf { it > 0f } ?: run {
                val metrics = resources.displayMetrics
                val shortSide = min(metrics.widthPixels, metrics.heightPixels).toFloat()
                val longSide = max(metrics.widthPixels, metrics.heightPixels).toFloat()
                // Example: a 1080×2400 display gives 1080 / 2400 = 0.45; the constant is used only
                // when either side reads as zero.
                if (shortSide > 0f && longSide > 0f) shortSide / longSide else 0.46153846f
            }
            val canvas = DiyCanvasView(this, null)
            canvas.setCanvasAspect(aspect)
            canvas.setPreviewOnly(true)
            content.applyTo(canvas)
            val previewWidth = 270
            // Width is fixed at 270 px; at aspect 0.45 the height is 270 / 0.45 = 600 px, and it
            // never drops below 1.
            val previewHeight = (previewWidth / aspect).roundToInt().coerceAtLeast(1)
            val bitmap = withContext(Dispatchers.Default) {
                canvas.renderPreview(previewWidth, previewHeight)
            }
            // Free the bitmaps held by the throwaway preview canvas
            for (layer in canvas.layers) {
                val imageLayer = layer as? DiyLayer.ImageLayer ?: continue
                // The render cache is captured before releaseCache so it can still be recycled
                // after the release.
                val editedBitmap = imageLayer.renderCache
                imageLayer.releaseCache()
                if (!imageLayer.bitmap.isRecycled) {
                    imageLayer.bitmap.recycle()
                }
                editedBitmap?.takeIf { !it.isRecycled }?.recycle()
            }
            canvas.backgroundBitmap?.takeIf { !it.isRecycled }?.recycle()
            if (bitmap != null) {
                val saved = withContext(Dispatchers.IO) {
                    DiyDesignStore.saveThumbnail(this@DiyTemplatePickerActivity, design, bitmap)
                }
                // A failed save does not clear a true result from an earlier design.
                rendered = saved || rendered
                // The thumbnail bitmap is recycled only after the save has finished with it.
                bitmap.recycle()
            }
        }
        return rendered
    }

    fun showVariants(template: DiyTemplate) {
        // A template without variants skips the sheet and opens directly.
        if (template.variants.isEmpty()) {
            ensureTemplateReady(template)
            return
        }
        // Choosing a variant runs ensureTemplateReady; the second callback only shows the
        // pro-required toast.
        val sheet = VariantSheet(this, template, { ensureTemplateReady(it) }, {
            Toast.makeText(this, R.string.pro_feature_required, Toast.LENGTH_SHORT).show()
        })
        // The variants come first and the base template is placed last in the row.
        val templates = template.variants + listOf(template)
        val content = LayoutInflater.from(this).inflate(R.layout.sheet_diy_variants, null)
        content.findViewById<TextView>(R.id.diy_variants_title).text = getString(template.nameRes)
        val row = content.findViewById<LinearLayout>(R.id.diy_variants_row)
        for (variant in templates) {
            val item = LayoutInflater.from(this).inflate(R.layout.item_diy_template, row, false)
            (item.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
                params.weight = 1f
                // A 4 dp margin; at density 2.75 it is 11 px after truncation.
                val margin = (4 * resources.displayMetrics.density).toInt()
                params.setMargins(margin, margin, margin, margin)
            }
            // A shortNameRes of 0 means no short name, so the full name is shown.
            val labelRes = if (variant.shortNameRes != 0) variant.shortNameRes else variant.nameRes
            item.findViewById<TextView>(R.id.diy_template_name).text = getString(labelRes)
            // The pro badge shows only for pro variants when the user is not premium.
            item.findViewById<TextView>(R.id.diy_template_pro_badge)?.visibility =
                if (variant.isPro && !sheet.premiumManager.isPremium()) View.VISIBLE else View.GONE
            item.findViewById<View>(R.id.diy_template_live_container)?.visibility = View.GONE
            val preview = item.findViewById<ImageView>(R.id.diy_template_preview)
            sheet.previews.add(preview)
            item.setOnClickListener { sheet.choose(variant) }
            row.addView(item)
            // Each preview loads in its own coroutine, kept in the sheet so release() on dismiss
            // can handle it.
            sheet.jobs.add(lifecycleScope.launch { sheet.loadPreview(variant, preview) })
        }
        val dialog = sheet.dialog
        dialog.setContentView(content)
        dialog.setOnDismissListener { sheet.release() }
        dialog.show()
    }

    fun showDesignMenu(anchor: View, design: DiyDesign) {
        anchor.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        val popup = PopupMenu(this, anchor)
        // Item ids 1, 2 and 3 are the operation codes onDesignMenuItem passes on to DesignEdit.
        popup.menu.add(0, 1, 0, R.string.diy_design_rename)
        popup.menu.add(0, 2, 1, R.string.diy_action_duplicate)
        popup.menu.add(0, 3, 2, R.string.diy_action_delete)
        popup.setOnMenuItemClickListener { item -> onDesignMenuItem(item.itemId, design) }
        popup.show()
    }

    fun showDesigns(designs: List<DiyDesign>) {
        designsAdapter.items = designs
        designsAdapter.notifyDataSetChanged()
        val header = rootView
        // With the header view held, only the section's visibility changes: it is hidden when
        // there are no designs.
        if (header != null) {
            header.findViewById<View>(R.id.diy_designs_section).visibility =
                if (designs.isEmpty()) View.GONE else View.VISIBLE
            return
        }
        // Otherwise position 0, the header, is rebound so it reflects the new list.
        adapter?.notifyItemChanged(0)
    }

    override fun premium(): PremiumManager = premiumManager.value as PremiumManager

    /**
     * An empty name falls back to the untitled string.
     */
    fun displayName(design: DiyDesign): String =
        design.name.ifEmpty { getString(R.string.diy_design_untitled) }

    fun openWallpaper(template: DiyTemplate) {
        val analytics = Analytics.firebase()
        val params = Bundle()
        params.putString("template_id", template.id)
        analytics.logEvent("diy_template_selected", params)
        @Suppress("UNCHECKED_CAST")
        val slotUrls = slotUrlsByTemplate.value[template.id]
        startActivity(
            Intent(this, DiyWallpaperActivity::class.java)
                .putExtra("diy_template_id", template.id)
                .putStringArrayListExtra(
                    "diy_slot_urls",
                    ArrayList(slotUrls ?: emptyList()),
                ),
        )
    }

    /** Opens [template], first downloading the remote assets it is still missing.
     *  Opens it directly when nothing is missing. */
    fun ensureTemplateReady(template: DiyTemplate) {
        // If nothing is missing, the template opens at once with no dialog.
        if (RemoteTemplateAssets.missingAssets(this, template).isEmpty()) {
            openWallpaper(template)
            return
        }
        if (downloadJob?.isActive == true) return
        val dialog = MaterialAlertDialogBuilder(this)
            .setMessage(R.string.remote_template_downloading)
            .setNegativeButton(android.R.string.cancel) { _, _ -> downloadJob?.cancel(null) }
            .setOnCancelListener { downloadJob?.cancel(null) }
            .create()
        downloadJob = lifecycleScope.launch {
            dialog.show()
            val ready = try {
                RemoteTemplateAssets.download(this@DiyTemplatePickerActivity, template)
            } finally {
                // The dialog is dismissed even when the download throws or the job is cancelled.
                dialog.dismiss()
            }
            // The editor opens only when the download reports every asset ready.
            if (ready) openWallpaper(template)
        }
    }

    fun renameDesign(design: DiyDesign, raw: String) {
        val name = raw.trim()
        // Names that are blank after trimming, or equal to the current name, cause no update.
        if (name.isEmpty() || name == design.name) return
        Analytics.log("design_rename")
        // Operation 1 is rename, matching the menu id.
        val edit = DesignEdit(design, name, 1)
        lifecycleScope.launch {
            DiyDesignStore.update(this@DiyTemplatePickerActivity, edit)
            // The list is reloaded from the store after the update so the new name appears.
            showDesigns(DiyDesignStore.loadAll(this@DiyTemplatePickerActivity))
        }
    }

    /** The design menu: 1 rename (asks for the name), 2 duplicate, 3 delete. */
    private fun onDesignMenuItem(id: Int, design: DiyDesign): Boolean {
        // Rename needs user input, so it opens a dialog instead of updating at once.
        if (id == DesignEdit.RENAME) {
            val input = EditText(this).apply { setText(design.name) }
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.diy_design_rename)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { _, _ -> renameDesign(design, input.text.toString()) }
                .show()
            return true
        }
        lifecycleScope.launch {
            // Other ids go straight to the store as the operation code, with the name unchanged.
            DiyDesignStore.update(this@DiyTemplatePickerActivity, DesignEdit(design, design.name, id))
            showDesigns(DiyDesignStore.loadAll(this@DiyTemplatePickerActivity))
        }
        return true
    }

    companion object {
        const val initialCount: Int = 0
    }
}
