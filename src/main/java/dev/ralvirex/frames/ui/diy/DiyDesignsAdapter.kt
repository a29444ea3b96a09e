/*
 * Shows saved designs as a horizontal row inside the picker header, which attaches this adapter to
 * its nested list. The activity supplies each display name and the long-press menu. A tap starts
 * the editor with the design's id in "diy_design_id".
 */
package dev.ralvirex.frames.ui.diy

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dev.ralvirex.frames.R

/** The saved designs row of the picker: tap opens a design in the editor, long press shows its menu. */
class DiyDesignsAdapter(private val activity: DiyTemplatePickerActivity) : RecyclerView.Adapter<DiyDesignsAdapter.VH>() {

    class VH(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The caller replaces the whole list; the adapter never calls a notify method, so whoever sets
     * it must.
     */
    var items: List<DiyDesign> = emptyList()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_diy_template, parent, false)
        // A fixed 120 dp width in pixels (360 px at density 3) so cells sit side by side in the
        // horizontal row.
        view.layoutParams.width = (120 * parent.resources.displayMetrics.density).toInt()
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val design = items[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.diy_template_name).text = activity.displayName(design)
        // The live badge only applies to template cells, and this layout is shared with them.
        view.findViewById<View>(R.id.diy_template_live_container).visibility = View.GONE
        view.findViewById<ImageView>(R.id.diy_template_preview)
            .setImageBitmap(design.thumbnailPath?.let { BitmapFactory.decodeFile(it) })
        view.setOnClickListener {
            activity.startActivity(Intent(activity, DiyWallpaperActivity::class.java).putExtra("diy_design_id", design.id))
        }
        view.setOnLongClickListener {
            // Returning true consumes the long press, so no click follows it.
            activity.showDesignMenu(it, design)
            true
        }
    }
}
