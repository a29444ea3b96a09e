/*
 * Shows a horizontal list of wallpapers as carousel cards. Replacing items either runs a DiffUtil
 * pass or refreshes the whole list. Each card binds its wallpaper's name and image. A tap vibrates
 * and passes the wallpaper and its holder to onClick, which callers can swap at any time.
 */
package dev.ralvirex.frames.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.extensions.views.inflate
import dev.ralvirex.frames.extensions.views.loadFramesPic
import dev.ralvirex.frames.extensions.views.vibrate

class TrendingCarouselAdapter(var onClick: (Wallpaper, CarouselViewHolder) -> Unit = { _, _ -> }) :
    RecyclerView.Adapter<TrendingCarouselAdapter.CarouselViewHolder>() {

    var items: List<Wallpaper> = listOf()
        set(value) {
            val oldItems = field
            // Diff only when both lists hold the same wallpapers in the same order
            val update = oldItems.isNotEmpty() && value.isNotEmpty() &&
                    oldItems.map { it.url } == value.map { it.url }
            // Stored before dispatching, because the notifications trigger rebinds that read
            // items.
            field = value
            if (update) {
                DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                    override fun getOldListSize(): Int = oldItems.size
                    override fun getNewListSize(): Int = value.size
                    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                        oldItems[oldItemPosition].url == value[newItemPosition].url

                    // Content equality relies on Wallpaper's equals; identity was already fixed by
                    // URL.
                    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                        oldItems[oldItemPosition] == value[newItemPosition]
                }).dispatchUpdatesTo(this)
            } else {
                // Any change in the URL sequence, or an empty old or new list, refreshes
                // everything.
                notifyDataSetChanged()
            }
        }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselViewHolder =
        CarouselViewHolder(parent.inflate(R.layout.item_trending_carousel))

    override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class CarouselViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView? = itemView.findViewById(R.id.carousel_title)
        private val subtitle: TextView? = itemView.findViewById(R.id.carousel_subtitle)
        val image: ImageView? = itemView.findViewById(R.id.carousel_image)

        fun bind(wallpaper: Wallpaper) {
            title?.text = wallpaper.name
            subtitle?.visibility = View.GONE
            // Falls back to the full URL when no thumbnail exists.
            image?.loadFramesPic(wallpaper.thumbnail ?: wallpaper.url, cropAsCircle = false)
            // The listener reads onClick when tapped, so a replaced lambda applies to cards
            // already bound.
            itemView.setOnClickListener { itemView.vibrate(1); onClick.invoke(wallpaper, this) }
        }
    }
}
