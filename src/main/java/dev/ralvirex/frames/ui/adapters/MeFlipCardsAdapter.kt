/*
 * Holds exactly one row with no data; each bind only wires the card's button to the onClick the
 * screen passes in.
 */
package dev.ralvirex.frames.ui.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dev.ralvirex.frames.R
import dev.ralvirex.frames.databinding.ItemMeLiveWallpapersBinding
import dev.ralvirex.frames.extensions.views.inflate

/** The Me tab's live-wallpapers row (one item): its card opens the flip-card wallpapers. */
class MeFlipCardsAdapter(private val onClick: () -> Unit) : RecyclerView.Adapter<MeFlipCardsAdapter.VH>() {

    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemMeLiveWallpapersBinding.bind(parent.inflate(R.layout.item_me_live_wallpapers)))

    /**
     * Set on every bind, replacing the previous listener, so a recycled holder still calls this
     * adapter's onClick.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.binding.btnFlipCardsSection.setOnClickListener { onClick() }
    }

    class VH(val binding: ItemMeLiveWallpapersBinding) : RecyclerView.ViewHolder(binding.root)
}
