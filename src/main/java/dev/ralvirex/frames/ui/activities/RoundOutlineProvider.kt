/*
 * Outlines a view with its top edge r above the view, so only the bottom corners show rounding.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

internal class RoundOutlineProvider(private val r: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, -r.toInt(), view.width, view.height, r)
    }
}
