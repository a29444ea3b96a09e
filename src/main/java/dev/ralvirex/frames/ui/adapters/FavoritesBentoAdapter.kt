/*
 * Shows favorites as a grid that mixes single wallpaper cells with deck cells, where a deck is a
 * swipeable pager over several wallpapers. Assigning entries drives everything: each entry's type
 * picks the view holder, the binding and the entry animation. Wallpaper cells get a height
 * multiplier and a depth badge, then go to the live-preview controller. That controller also
 * follows the adapter's attach, recycle and detach calls. Deck cells build their own page adapter
 * and indicator dots, and they report the whole deck through onMotionWallpapersClick.
 */
package dev.ralvirex.frames.ui.adapters

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.button.MaterialButton

import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.extensions.context.preferences
import dev.ralvirex.frames.extensions.views.inflate
import dev.ralvirex.frames.extensions.views.loadFramesPic
import dev.ralvirex.frames.ui.live.LivePreviewPlaybackController
import dev.ralvirex.frames.ui.viewholders.WallpaperViewHolder

class FavoritesBentoAdapter(
    private val canShowFavoritesButton: Boolean = true,
    var canModifyFavorites: Boolean = true,
    var onClick: (Wallpaper, WallpaperViewHolder) -> Unit = { _, _ -> },
    var onFavClick: (Boolean, Wallpaper) -> Unit = { _, _ -> },
    var onMotionWallpapersClick: (List<Wallpaper>) -> Unit = {},
    var accentColor: Int = Color.TRANSPARENT
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Replacing the list resets lastPosition to -1, so every visible item plays its entry
    // animation again after the full rebind.
    var entries: List<BentoEntry> = listOf()
        set(value) {
            field = value
            lastPosition = -1
            notifyDataSetChanged()
        }

    // Highest position that has already been animated; only positions above it animate, so
    // scrolling back up shows items without replaying the effect.
    private var lastPosition = -1
    private val livePreviewPlayback = LivePreviewPlaybackController()

    override fun getItemCount(): Int = entries.size

    override fun getItemViewType(position: Int): Int =
        if (entries[position] is BentoEntry.Deck) TYPE_DECK else TYPE_WALLPAPER

    // Wallpaper ids hash the url, and deck ids negate the hash of all member urls joined with "|".
    // For example, a deck of urls a and b hashes "a|b".
    override fun getItemId(position: Int): Long = when (val entry = entries[position]) {
        is BentoEntry.Wall -> entry.wallpaper.url.hashCode().toLong()
        is BentoEntry.Deck -> -entry.wallpapers.joinToString("|") { it.url }.hashCode().toLong()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        livePreviewPlayback.attach(recyclerView)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        livePreviewPlayback.onRecycled(holder)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        livePreviewPlayback.detach()
    }

    // Any view type other than TYPE_DECK falls back to the wallpaper cell.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_DECK -> DeckViewHolder(parent.inflate(R.layout.item_favorites_deck_cell))
        else -> WallpaperViewHolder(parent.inflate(R.layout.item_wallpaper_bento))
    }

    // The hard cast for walls holds because getItemViewType maps every Wall entry to the wallpaper
    // holder.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val entry = entries[position]
        when (entry) {
            is BentoEntry.Deck -> (holder as? DeckViewHolder)?.bind(entry, onMotionWallpapersClick)
            is BentoEntry.Wall -> bindWallpaper(holder as WallpaperViewHolder, entry.wallpaper, position)
        }
        setEntryAnimation(holder, position)
    }

    private fun bindWallpaper(holder: WallpaperViewHolder, w: Wallpaper, position: Int) {
        // The multiplier is applied before bind so that the image has its height ratio when the
        // picture loads.
        holder.image?.setHeightMultiplier(heightMultiplierFor(position, w))
        holder.bind(
            w,
            canShowFavoritesButton,
            canModifyFavorites,
            onClick,
            onFavClick,
            accentColor,
            false,
            position,
            null
        )
        // The badge is shown only when depth is exactly true; a null depth hides it like false.
        holder.itemView.findViewById<TextView?>(R.id.bento_depth_badge)?.visibility =
            if (w.depth == true) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView?>(R.id.bento_clock)?.visibility = View.GONE
        // Only wallpaper cells are reported to the playback controller; deck cells are never
        // passed to onBound.
        livePreviewPlayback.onBound(holder)
    }

    // Depth wallpapers are tallest. The other cells alternate by position: position 3 gives 1.25,
    // and position 4 gives 0.95.
    private fun heightMultiplierFor(position: Int, w: Wallpaper): Float = when {
        w.depth == true -> 1.75f
        position % 2 == 1 -> 1.25f
        else -> 0.95f
    }

    // Recycled views may still hold a running animation or a partial alpha and scale. They are
    // therefore cancelled and reset to normal before deciding whether to animate.
    private fun setEntryAnimation(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder.itemView) {
            animate().cancel()
            alpha = 1f
            scaleX = 1f
            scaleY = 1f
            // With animations off, lastPosition still advances, so enabling them later does not
            // animate items already seen.
            if (!context.preferences.animationsEnabled) {
                lastPosition = position
                return
            }
            if (position > lastPosition) {
                alpha = 0f
                scaleX = .85f
                scaleY = .85f
                // Start delays are staggered by 40 ms per position and capped at 400 ms. Position
                // 3 waits 120 ms, and position 12 would wait 480 ms but is clamped to 400 ms.
                animate().alpha(1f).scaleX(1f).scaleY(1f)
                    .setDuration(300)
                    .setStartDelay((position * 40L).coerceAtMost(400L))
                    .setInterpolator(EASE_OUT_BACK)
                    .withEndAction {
                        // Pins the final values in case the overshoot interpolator leaves the view
                        // slightly off 1.
                        alpha = 1f
                        scaleX = 1f
                        scaleY = 1f
                    }
                    .start()
                lastPosition = position
            }
        }
    }

    /** Page adapter rendered inside a deck cell. */
    class DeckPagesAdapter(
        private val wallpapers: List<Wallpaper>,
        private val onMotionClick: () -> Unit
    ) : RecyclerView.Adapter<DeckPagesAdapter.PageVH>() {
        override fun getItemCount(): Int = wallpapers.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageVH =
            PageVH(parent.inflate(R.layout.item_favorites_deck_page))

        override fun onBindViewHolder(holder: PageVH, position: Int) {
            val w = wallpapers[position]
            (holder.itemView as? ImageView)?.run {
                loadFramesPic(w.url, w.thumbnail)
                // Tapping any page reports the whole deck, not the single tapped wallpaper.
                setOnClickListener { onMotionClick() }
            }
        }

        class PageVH(view: View) : RecyclerView.ViewHolder(view)
    }

    class DeckViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Kept so that a rebind can remove the callback it registered last time; otherwise
         * callbacks would pile up on a reused pager.
         */
        private var pageCallback: ViewPager2.OnPageChangeCallback? = null

        fun bind(deck: BentoEntry.Deck, onMotionClick: (List<Wallpaper>) -> Unit) {
            val ctx = itemView.context

            val pager = itemView.findViewById<ViewPager2?>(R.id.deck_pager)
            val dots = itemView.findViewById<LinearLayout?>(R.id.deck_dots)
            // A fresh page adapter per bind means the pager starts on page 0, which matches the
            // first dot being drawn fully opaque.
            pager?.adapter = DeckPagesAdapter(deck.wallpapers) {
                onMotionClick(deck.wallpapers)
            }
            itemView.findViewById<MaterialButton?>(R.id.deck_motion_button)
                ?.setOnClickListener {
                    onMotionClick(deck.wallpapers)
                }
            itemView.findViewById<TextView?>(R.id.deck_walls_count)
                ?.text = ctx.getString(R.string.favs_deck_walls, deck.wallpapers.size)

            dots?.apply {
                // Old dots are removed first, so the dot count always equals the deck size after a
                // rebind.
                removeAllViews()
                // Six density-independent pixels converted with the system density. At density 3,
                // each dot is 18 px with an 18 px end margin.
                val size = (6f * Resources.getSystem().displayMetrics.density).toInt()
                deck.wallpapers.indices.forEach { index ->
                    val dot = View(ctx)
                    dot.layoutParams = LinearLayout.LayoutParams(size, size).apply {
                        marginEnd = size
                    }
                    dot.background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(Color.WHITE)
                    }
                    dot.alpha = if (index == 0) 1f else 0.4f
                    addView(dot)
                }
            }
            pageCallback?.let { pager?.unregisterOnPageChangeCallback(it) }
            val cb = object : ViewPager2.OnPageChangeCallback() {
                // Highlights the dot whose index matches the selected page and dims all the others
                // to 0.4.
                override fun onPageSelected(i: Int) {
                    dots?.let { linear ->
                        for (k in 0 until linear.childCount) {
                            linear.getChildAt(k).alpha = if (k == i) 1f else 0.4f
                        }
                    }
                }
            }
            pageCallback = cb
            pager?.registerOnPageChangeCallback(cb)
        }
    }

    companion object {
        /**
         * A tension of 1.2 makes the scale briefly pass 1 before settling, giving a small bounce.
         */
        private val EASE_OUT_BACK = OvershootInterpolator(1.2f)
        private const val TYPE_WALLPAPER = 0
        private const val TYPE_DECK = 1
    }
}
