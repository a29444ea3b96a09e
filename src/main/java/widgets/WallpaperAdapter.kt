/*
 * Binds wallpapers to grid cells. Each thumbnail loads through Coil, and a lock overlay is shown
 * on locked items that the premium state does not cover. A tap passes the wallpaper to the caller.
 * items is public and is replaced from outside, so the caller must notify the adapter after
 * changing it.
 */
package widgets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.models.Wallpaper
import store.PremiumState

/** Grid of wallpaper thumbnails; a locked one the user has not paid for shows the lock. */
class WallpaperAdapter(
    var items: List<Wallpaper>,
    private val premiumState: PremiumState,
    private val onClick: (Wallpaper) -> Unit,
) : RecyclerView.Adapter<WallpaperAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val thumb: ImageView = view.findViewById(R.id.iv_similar_thumb)
        val lock: View = view.findViewById(R.id.similar_lock_overlay)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_similar_wallpaper_grid, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val wallpaper = items[position]
        // A null or blank thumbnail falls back to the full image url.
        holder.thumb.load(wallpaper.thumbnail?.takeIf { it.isNotBlank() } ?: wallpaper.url)
        // lock is nullable, so only an explicit true locks an item; either premium or an unlock
        // for this url lifts the lock.
        val locked = wallpaper.lock == true && !premiumState.isPremium && !premiumState.isUnlocked(wallpaper.url)
        holder.lock.visibility = if (locked) View.VISIBLE else View.GONE
        // The listener is set on locked cards too, so onClick decides what a locked tap does.
        holder.itemView.setOnClickListener { onClick(wallpaper) }
    }
}
