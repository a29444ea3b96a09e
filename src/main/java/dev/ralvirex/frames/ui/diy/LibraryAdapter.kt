/*
 * Shows library images in a grid, loading each address with Coil, and passes the tapped address to
 * the click callback.
 */
package dev.ralvirex.frames.ui.diy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import dev.ralvirex.frames.R

/** A grid of library images by address; a tap hands the address on. */
class LibraryAdapter(
    private val urls: List<String>,
    private val onClick: (String) -> Unit,
) : RecyclerView.Adapter<LibraryAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_similar_thumb)
    }

    override fun getItemCount() = urls.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_similar_wallpaper_grid, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val url = urls[position]
        holder.image.load(url)
        // The listener is set again on every bind, so a recycled holder reports the address at its
        // current position rather than an earlier one.
        holder.itemView.setOnClickListener { onClick(url) }
    }
}
