/*
 * Recolors Material switches, sliders, chips and buttons from one accent color by replacing their
 * tint, text and stroke color lists. Where a state matters, each list pairs a color for the
 * checked or enabled state with one for the opposite state, in the order given by the two state
 * tables at the end. Text and icons drawn on an accent fill are white or black, depending on
 * whether the accent is dark. Theme colors are read from Material attributes, with a fixed color
 * passed in for when the attribute gives none.
 */
package dev.ralvirex.frames.extensions.views

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import com.google.android.material.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.slider.Slider
import dev.ralvirex.frames.extensions.context.resolveColor
import dev.ralvirex.frames.extensions.resources.isDark
import dev.ralvirex.frames.extensions.resources.withAlpha

/**
 * When checked, the track takes the accent and the thumb its contrast color. When unchecked, they
 * take the theme's surface-variant and outline colors.
 */
fun MaterialSwitch.applyAccent(color: Int) {
    val onAccent = onAccentFor(color)
    val variant = resolveColor(
        context,
        R.attr.colorSurfaceVariant,
        0xFFCCCCCC.toInt()
    )
    val outline = resolveColor(
        context,
        R.attr.colorOutline,
        0xFF888888.toInt()
    )
    trackTintList = ColorStateList(CHECKED_STATES, intArrayOf(color, variant))
    thumbTintList = ColorStateList(CHECKED_STATES, intArrayOf(onAccent, outline))
}

/**
 * All three lists are single-state, so the slider looks the same enabled or disabled. The inactive
 * track is the accent at 20% alpha.
 */
fun Slider.applyAccent(color: Int) {
    trackActiveTintList = ColorStateList.valueOf(color)
    thumbTintList = ColorStateList.valueOf(color)
    trackInactiveTintList = ColorStateList.valueOf(withAlpha(color, 0.2f))
}

/**
 * Checked chips are filled with the accent and show contrast text. Unchecked chips use the low
 * surface container and on-surface-variant colors, with a faint accent stroke.
 */
fun Chip.applyAccentChecked(color: Int) {
    val onAccent = onAccentFor(color)
    val background = resolveColor(context, R.attr.colorSurfaceContainerLow, Color.WHITE)
    val unselectedText = resolveColor(context, R.attr.colorOnSurfaceVariant, Color.DKGRAY)
    chipBackgroundColor = ColorStateList(
        CHECKED_STATES,
        intArrayOf(color, background)
    )
    setTextColor(
        ColorStateList(
            CHECKED_STATES,
            intArrayOf(onAccent, unselectedText)
        )
    )
    chipStrokeColor = ColorStateList(
        CHECKED_STATES,
        intArrayOf(color, withAlpha(color, 0.24f))
    )
}

/**
 * Only direct children are visited, and any child that is not a Chip is skipped.
 */
fun ChipGroup.applyAccentToChips(color: Int) {
    for (index in 0 until childCount) {
        (getChildAt(index) as? Chip)?.applyAccentChecked(color)
    }
}

/**
 * A disabled button keeps the accent at 30% alpha, while its text and icon keep the contrast
 * color. A stroke width of 0 removes any outline.
 */
fun MaterialButton.applyFilledAccent(color: Int) {
    val onAccent = onAccentFor(color)
    backgroundTintList = ColorStateList(
        ENABLED_STATES,
        intArrayOf(color, withAlpha(color, 0.3f))
    )
    setTextColor(onAccent)
    iconTint = ColorStateList.valueOf(onAccent)
    strokeWidth = 0
}

fun MaterialButton.applyOutlineAccent(color: Int) {
    val onSurface = resolveColor(context, R.attr.colorOnSurface, Color.BLACK)
    backgroundTintList = ColorStateList.valueOf(withAlpha(color, 0.12f))
    setTextColor(onSurface)
    iconTint = ColorStateList.valueOf(onSurface)
    strokeColor = ColorStateList.valueOf(withAlpha(color, 0.32f))
    // Converts 1dp to pixels with the system density and truncates: a density of 2.75 gives 2 px.
    strokeWidth = (1 * Resources.getSystem().displayMetrics.density).toInt()
}

private fun onAccentFor(color: Int): Int = if (color.isDark) Color.WHITE else Color.BLACK

/**
 * ColorStateList takes the first row that matches, so the checked row must come first. The negated
 * attribute in the second row matches every unchecked view.
 */
private val CHECKED_STATES = arrayOf(
    intArrayOf(android.R.attr.state_checked),
    intArrayOf(-android.R.attr.state_checked)
)

private val ENABLED_STATES = arrayOf(
    intArrayOf(android.R.attr.state_enabled),
    intArrayOf(-android.R.attr.state_enabled)
)
