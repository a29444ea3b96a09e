package dev.ralvirex.frames.ui.live

/** A grid card whose thumbnail may be animated and played while it is held. */
interface AnimatedPreviewHost {
    /** The thumbnail's URL (its image-cache key); null or blank when there is none. */
    val animatedPreviewKey: String?

    /** True while a badge sits at the card's top end, where the hint would be crowded. */
    val hasTopEndBadge: Boolean

    /** Called once the card's thumbnail has loaded. */
    var onThumbnailReady: (() -> Unit)?

    fun setHoldToPlayBadgeVisible(visible: Boolean)

    fun setAnimatedPreviewEnabled(enabled: Boolean)
}
