package dev.ralvirex.frames.ui.widgets.feedtoolbar

/** One feed the toolbar's switch can show; [tone] picks the switch colours from the palette. */
data class FeedState(
    val id: String,
    val iconRes: Int,
    val labelRes: Int,
    val tone: Tone = Tone.PRIMARY,
) {
    enum class Tone { PRIMARY, CONTAINER }
}
