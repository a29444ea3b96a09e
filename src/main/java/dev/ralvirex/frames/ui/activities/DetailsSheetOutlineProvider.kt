package dev.ralvirex.frames.ui.activities

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Rounded outline that reaches [cornerRadius] below the view's bottom edge,
 * so only the top corners of the sheet appear rounded.
 */
internal class DetailsSheetOutlineProvider(private val cornerRadius: Float) :
    ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // The bottom edge is pushed cornerRadius below the view so its rounded corners are clipped
        // away; e.g. radius 24 on an 800px view gives an 824px rect.
        outline.setRoundRect(
            0,
            0,
            view.width,
            view.height + cornerRadius.toInt(),
            cornerRadius
        )
    }
}
