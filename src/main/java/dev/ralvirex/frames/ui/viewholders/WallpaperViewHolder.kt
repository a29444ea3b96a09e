/*
 * Shows one wallpaper on a card and keeps its badges, favourite toggle and tinted details band in
 * step with it. bind sets the text and badges, resets the band to the layout's own colours, then
 * starts the thumbnail load. When the drawable arrives and the holder still shows that wallpaper,
 * applyPalette tints the band, reports the colour and onThumbnailReady fires. Every view is looked
 * up once and may be null, so each step skips views the layout lacks. bind clears the hold-to-play
 * flag, so the host must call setHoldToPlayBadgeVisible again after each bind.
 */
package dev.ralvirex.frames.ui.viewholders

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.core.view.isVisible
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.extensions.resources.asBitmap
import dev.ralvirex.frames.extensions.views.loadFramesPic
import dev.ralvirex.frames.ui.live.AnimatedPreviewHost
import dev.ralvirex.frames.ui.live.HoldHintPlayer
import dev.ralvirex.frames.ui.widgets.PortraitImageView

/**
 * One wallpaper card (item_wallpaper, item_wallpaper_bento): thumbnail, name and author on a
 * band tinted from the thumbnail's palette, favourite toggle, and the lock / ad / live / rank /
 * depth badges the layout has.
 */
class WallpaperViewHolder(view: View) : RecyclerView.ViewHolder(view), AnimatedPreviewHost, HoldHintPlayer {

    val card: View? = view.findViewById(R.id.card)
    val image: PortraitImageView? = view.findViewById(R.id.wallpaper_image)
    private val name: TextView? = view.findViewById(R.id.wallpaper_name)
    private val author: TextView? = view.findViewById(R.id.wallpaper_author)
    private val details: View? = view.findViewById(R.id.wallpaper_details_background)
    private val favButton: CompoundButton? = view.findViewById(R.id.fav_button)
    private val lockBadge: View? = view.findViewById(R.id.ivLock)
    private val adBadge: View? = view.findViewById(R.id.ivAds)
    /**
     * Falls back to tvLive when the layout has no ivLive, so either layout drives the same badge.
     */
    private val liveBadge: View? = view.findViewById(R.id.ivLive) ?: view.findViewById(R.id.tvLive)
    private val rankBadge: TextView? = view.findViewById(R.id.tvRankBadge)
    private val depthProBadge: View? = view.findViewById(R.id.tvDepthProBadge)
    /**
     * Captured at construction, before any palette tint, so bind can restore the layout's own
     * background and text colours when the holder is reused.
     */
    private val defaultDetailsBackground: Drawable? = details?.background
    private val defaultNameColors: ColorStateList? = name?.textColors
    private val defaultAuthorColors: ColorStateList? = author?.textColors

    /** The palette colours of the band, 0 until the thumbnail has loaded. */
    var lastBgColor: Int = 0
        private set
    var lastTextColor: Int = 0
        private set

    private var wallpaper: Wallpaper? = null
    /**
     * Set from outside through setHoldToPlayBadgeVisible and cleared on every bind.
     */
    private var holdToPlay = false

    override var onThumbnailReady: (() -> Unit)? = null

    /**
     * The same key bind loads: the thumbnail unless it is null or blank, else the url; null before
     * the first bind.
     */
    override val animatedPreviewKey: String?
        get() = wallpaper?.let { it.thumbnail?.takeIf(String::isNotBlank) ?: it.url }

    /**
     * False when neither badge view exists in the layout.
     */
    override val hasTopEndBadge: Boolean
        get() = lockBadge?.isVisible == true || adBadge?.isVisible == true

    fun bind(
        wallpaper: Wallpaper,
        canShowFavoritesButton: Boolean,
        canModifyFavorites: Boolean,
        onClick: (Wallpaper, WallpaperViewHolder) -> Unit,
        onFavClick: (Boolean, Wallpaper) -> Unit,
        accentColor: Int,
        showRankBadge: Boolean,
        position: Int,
        onColorExtracted: ((Wallpaper, Int) -> Unit)?,
        showPaidDepthAccessBadge: Boolean = false,
        showRewardedDepthAccessBadge: Boolean = false,
    ) {
        this.wallpaper = wallpaper
        name?.text = wallpaper.name
        author?.text = wallpaper.author
        lockBadge?.isVisible = wallpaper.lock == true
        rankBadge?.isVisible = showRankBadge
        // The rank is 1-based: position 0 shows "#1". The text is set even when the badge is
        // hidden.
        rankBadge?.text = "#${position + 1}"
        holdToPlay = false
        updateLiveBadge()
        // Reads this.wallpaper for the ad badge, so the assignment above must come first.
        updateDepthAccessBadges(showPaidDepthAccessBadge, showRewardedDepthAccessBadge)

        // The listener is removed before isChecked is restored, so that restoring the saved state
        // does not call onFavClick as if the user had tapped; it is attached again afterwards.
        favButton?.setOnCheckedChangeListener(null)
        favButton?.isChecked = wallpaper.isInFavorites
        updateFavoritesInteractivity(canShowFavoritesButton, canModifyFavorites)
        favButton?.setOnCheckedChangeListener { _, checked -> onFavClick(checked, wallpaper) }
        updateAccentColor(accentColor)
        itemView.setOnClickListener { onClick(wallpaper, this) }

        // Without this reset, a recycled holder would keep the previous wallpaper's colours until
        // the new thumbnail arrives, or for good if no swatch is found.
        lastBgColor = 0
        lastTextColor = 0
        details?.background = defaultDetailsBackground
        defaultNameColors?.let { name?.setTextColor(it) }
        defaultAuthorColors?.let { author?.setTextColor(it) }
        image?.loadFramesPic(wallpaper.thumbnail?.takeIf(String::isNotBlank) ?: wallpaper.url) { drawable ->
            // The holder may show another wallpaper by the time its old thumbnail arrives.
            if (this.wallpaper?.url != wallpaper.url) return@loadFramesPic
            // onColorExtracted runs only when a dominant swatch was found; onThumbnailReady runs
            // either way.
            applyPalette(drawable)?.let { onColorExtracted?.invoke(wallpaper, it) }
            onThumbnailReady?.invoke()
        }
    }

    /** Colours the band from the thumbnail's dominant swatch; returns that colour. */
    private fun applyPalette(drawable: Drawable): Int? {
        // Returns null, leaving the band in its default colours, when the drawable yields no
        // bitmap or the palette has no dominant swatch.
        val bitmap = drawable.asBitmap() ?: return null
        val swatch = Palette.from(bitmap).generate().dominantSwatch ?: return null
        lastBgColor = swatch.rgb
        lastTextColor = swatch.bodyTextColor
        // Alpha 0xCC (204 of 255, about 80%) lets the thumbnail show faintly through the band.
        details?.setBackgroundColor(ColorUtils.setAlphaComponent(swatch.rgb, 0xCC))
        name?.setTextColor(swatch.titleTextColor)
        author?.setTextColor(swatch.bodyTextColor)
        return swatch.rgb
    }

    fun updateAccentColor(color: Int) {
        // 0 means no accent, and the earlier tint stays.
        if (color != 0) favButton?.buttonTintList = ColorStateList.valueOf(color)
    }

    fun updateFavoritesInteractivity(canShowFavoritesButton: Boolean, canModifyFavorites: Boolean) {
        favButton?.isVisible = canShowFavoritesButton
        // Visibility and enabled state are separate, so the button can show a favourite without
        // letting it change.
        favButton?.isEnabled = canModifyFavorites
    }

    fun updateDepthAccessBadges(paid: Boolean, rewarded: Boolean) {
        depthProBadge?.isVisible = paid
        // Shown for wallpapers that need an ad, or when rewarded access is flagged.
        adBadge?.isVisible = wallpaper?.watch_ad == true || rewarded
    }

    private fun updateLiveBadge() {
        liveBadge?.isVisible = wallpaper?.type == "live" || holdToPlay
    }

    override fun setHoldToPlayBadgeVisible(visible: Boolean) {
        holdToPlay = visible
        updateLiveBadge()
    }

    /** The band steps aside while the thumbnail plays. */
    override fun setAnimatedPreviewEnabled(enabled: Boolean) {
        // Fades the band out over 150 ms when the preview plays, and back in when it stops.
        details?.animate()?.alpha(if (enabled) 0f else 1f)?.setDuration(150L)?.start()
    }

    /** A short press-and-release pulse on the card. */
    override fun playHoldHint() {
        // Shrinks to 95% over 180 ms; the end action then restores full size over another 180 ms.
        itemView.animate().scaleX(0.95f).scaleY(0.95f).setDuration(180L).withEndAction {
            itemView.animate().scaleX(1f).scaleY(1f).setDuration(180L).start()
        }.start()
    }
}
