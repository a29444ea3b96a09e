package dev.ralvirex.frames.ui.activities

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Rounded-rect [ViewOutlineProvider] whose top edge sits above the view.
 */
internal class RoundedOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
    /**
     * radius is truncated to Int for the top edge, so a fractional radius sits slightly lower.
     */
    override fun getOutline(view: View, outline: Outline) {
        // Shift the top edge up by the radius so only the bottom corners show as rounded
        outline.setRoundRect(0, -radius.toInt(), view.width, view.height, radius)
    }
}
