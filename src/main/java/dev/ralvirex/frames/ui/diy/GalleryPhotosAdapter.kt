/*
 * Shows the picked photos as thumbnails, loading each Uri with Coil. A tap on any thumbnail calls
 * the one add callback. The remove button in the shared item layout is always hidden.
 */
package dev.ralvirex.frames.ui.diy

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import dev.ralvirex.frames.R

/** Thumbnails of picked photos; tapping one asks for more photos ([onAdd]). */
class GalleryPhotosAdapter(private val onAdd: () -> Unit) : RecyclerView.Adapter<GalleryPhotosAdapter.Holder>() {

    /**
     * Replacing this list does not redraw anything by itself, so the owner has to notify the
     * adapter afterwards.
     */
    var items: List<Uri> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.aw_thumb_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_aw_gallery_thumb, parent, false)).apply {
            // No remove action is handed in.
            itemView.findViewById<View>(R.id.aw_thumb_remove).visibility = View.GONE
            // The listener is attached once per holder and ignores the position, so every cell
            // asks for more photos.
            itemView.setOnClickListener { onAdd() }
        }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.image.load(items[position])
    }

    override fun getItemCount() = items.size
}
