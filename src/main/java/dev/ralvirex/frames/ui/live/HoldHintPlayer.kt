package dev.ralvirex.frames.ui.live

/** A card that can show the one-time "hold to play" hint. */
interface HoldHintPlayer {
    fun playHoldHint()
}
