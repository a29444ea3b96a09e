/*
 * Shows a fixed list of wallpapers as thumbnail cards. Each card loads a preview image, shows a
 * lock overlay when isAccessible returns false for that wallpaper, and passes the wallpaper to
 * onClick when tapped. The list is set at construction and this adapter never changes it.
 */
package dev.ralvirex.frames.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.extensions.views.loadFramesPic
import android.view.View

class SimilarWallpapersAdapter(
  private val wallpapers: List<Wallpaper>,
  private val isAccessible: (Wallpaper) -> Boolean,
  private val onClick: (Wallpaper) -> Unit,
  private val itemLayoutRes: Int = R.layout.item_similar_wallpaper
) : RecyclerView.Adapter<SimilarWallpapersAdapter.ViewHolder>() {

  override fun getItemCount(): Int = wallpapers.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    // The cast requires the root of itemLayoutRes to be a MaterialCardView. Any other root throws
    // ClassCastException, and the layout must also contain both ids the holder looks up.
    val card = LayoutInflater.from(parent.context)
      .inflate(itemLayoutRes, parent, false) as MaterialCardView
    return ViewHolder(card)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val wallpaper = wallpapers[position]
    // A null or empty thumbnail falls back to the full url. For example, a thumbnail of "" loads
    // the url instead.
    val thumb = wallpaper.thumbnail?.takeIf { it.isNotEmpty() } ?: wallpaper.url
    holder.imageView.loadFramesPic(thumb, thumb, null, false, false, false, false, false)
    val accessible = isAccessible(wallpaper)
    holder.lockOverlay.isVisible = !accessible
    holder.card.setOnClickListener { onClick(wallpaper) }
  }

  /**
   * Both child views are looked up once when the holder is created, not again on each bind.
   */
  class ViewHolder(val card: MaterialCardView) : RecyclerView.ViewHolder(card) {
    val imageView: ImageView = card.findViewById(R.id.iv_similar_thumb)
    val lockOverlay: View = card.findViewById(R.id.similar_lock_overlay)
  }
}
