/*
 * Fills the template picker grid: position 0 is the header, and each later position maps to
 * DiyTemplates.all at position minus one. A template cell renders its template off-screen into the
 * preview through a job kept on its holder. Binding the holder again or recycling it cancels that
 * job and clears the image. boundHolders tracks the cells that currently hold a preview so they
 * can be freed together. Locked pro templates show badges and a toast instead of opening their
 * variants.
 */
package dev.ralvirex.frames.ui.diy

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.ralvirex.frames.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * The picker grid: a header (start from scratch, resume the draft, saved designs) and then one
 * cell per template with a rendered preview.
 */
class DiyTemplatesAdapter(private val activity: DiyTemplatePickerActivity) : RecyclerView.Adapter<DiyTemplatesAdapter.VH>() {

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The preview render in flight for this cell; null once released.
         */
        var previewJob: Job? = null
    }

    /** Template cells that are bound now; their previews are freed when released. */
    val boundHolders: MutableCollection<VH> = LinkedHashSet()

    private val templates get() = DiyTemplates.all

    /**
     * One extra item for the header at position 0.
     */
    override fun getItemCount() = templates.size + 1

    override fun getItemViewType(position: Int) = if (position == 0) TYPE_HEADER else TYPE_TEMPLATE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val layout = if (viewType == TYPE_HEADER) R.layout.item_diy_picker_header else R.layout.item_diy_template
        return VH(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The header starts no preview job and is never added to boundHolders.
        if (position == 0) return bindHeader(holder.itemView)
        val template = templates[position - 1]
        val view = holder.itemView
        // Locked only for a pro template without premium; this is read at bind time, so a purchase
        // shows once the cell binds again.
        val locked = template.isPro && !activity.premium().isPremium()
        view.findViewById<TextView>(R.id.diy_template_name).text = activity.getString(template.nameRes)
        view.findViewById<View>(R.id.diy_template_pro_badge).visibility = if (locked) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.diy_template_lock_badge).visibility = if (locked) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.diy_template_live_container).visibility =
            if (template.hasEffects) View.VISIBLE else View.GONE
        view.setOnClickListener {
            if (locked) Toast.makeText(activity, R.string.pro_feature_required, Toast.LENGTH_SHORT).show()
            else activity.showVariants(template)
        }
        // Cancels the render left from the holder's previous template; otherwise an older, slower
        // render could finish last and show the wrong template in the reused cell.
        releaseHolder(holder)
        val preview = view.findViewById<ImageView>(R.id.diy_template_preview)
        // Runs in the activity's lifecycle scope, so it is also cancelled when the activity is
        // destroyed.
        holder.previewJob = activity.lifecycleScope.launch { loadPreview(activity, template, preview) }
        boundHolders.add(holder)
    }

    override fun onViewRecycled(holder: VH) {
        releaseHolder(holder)
        boundHolders.remove(holder)
    }

    private fun bindHeader(view: View) {
        view.findViewById<View>(R.id.btn_diy_scratch).setOnClickListener {
            activity.startActivity(Intent(activity, DiyWallpaperActivity::class.java))
        }
        val resume = view.findViewById<View>(R.id.btn_diy_resume_draft)
        // Recomputed on every header bind, so rebinding the header refreshes the button.
        resume.visibility = if (DiyComposition.hasDraft(activity)) View.VISIBLE else View.GONE
        resume.setOnClickListener {
            activity.startActivity(Intent(activity, DiyWallpaperActivity::class.java).putExtra("diy_resume_draft", true))
        }
        val list = view.findViewById<RecyclerView>(R.id.diy_designs_recycler)
        // Set up only once; later binds reuse the same layout manager and the activity's shared
        // designs adapter.
        if (list.adapter == null) {
            list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            list.adapter = activity.designsAdapter
        }
        // Read from the designs adapter's items at bind time; with no saved designs the whole
        // section is hidden.
        view.findViewById<View>(R.id.diy_designs_section).visibility =
            if (activity.designsAdapter.items.isEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_TEMPLATE = 1

        /** Stops the cell's preview render and clears its image. */
        fun releaseHolder(holder: VH) {
            // On a header holder findViewById finds no preview and returns null, so the clear is
            // skipped.
            holder.previewJob?.cancel()
            holder.previewJob = null
            holder.itemView.findViewById<ImageView>(R.id.diy_template_preview)?.setImageDrawable(null)
        }

        /** Renders [template] as it opens (background, slots, decors, texts) into [target]. */
        suspend fun loadPreview(context: Context, template: DiyTemplates.DiyTemplate, target: ImageView) {
            val aspect = DiyCanvasView.screenAspect(context)
            // A fixed 270 px preview width; the height follows the screen aspect, e.g. aspect 0.45
            // gives 270 / 0.45 = 600 px.
            val width = 270
            val height = (width / aspect).roundToInt()
            // The background and layers are built off the main thread. The canvas view is then
            // created and configured back on the launching dispatcher, which for lifecycleScope is
            // the main thread.
            val (bg, layers) = withContext(Dispatchers.Default) {
                DiyTemplates.buildBackgroundBitmap(context, template, width, height) to DiyTemplates.createLayers(context, template)
            }
            val canvas = DiyCanvasView(context, null)
            canvas.setCanvasAspect(aspect)
            canvas.setPreviewOnly(true)
            // Without a background bitmap the template's plain color is used.
            if (bg != null) canvas.setBackgroundBitmap(bg) else canvas.setBackgroundColorValue(template.backgroundColor)
            layers.forEach { canvas.addLayer(it) }
            val bitmap = withContext(Dispatchers.Default) { canvas.renderPreview(width, height) }
            // If the job was cancelled meanwhile, withContext throws before this line, so a
            // released cell never gets a stale image; a null render leaves it empty.
            if (bitmap != null) target.setImageBitmap(bitmap)
        }
    }
}
