/*
 * Builds checked and unchecked colour state lists from one accent colour and sets them on each
 * MaterialButton child of a toggle group; children of any other type are skipped.
 */
package segments

import android.content.res.ColorStateList
import android.graphics.Color
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import dev.ralvirex.frames.extensions.context.resolveColor
import dev.ralvirex.frames.extensions.resources.isDark

/** The checked button of [group] filled with [color], the others outlined in it. */
fun applyToggleGroupAccent(group: MaterialButtonToggleGroup, color: Int) {
    // State lists take the first matching entry, so checked comes first and the empty set catches
    // every other state.
    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
    val onSurface = resolveColor(group.context, com.google.android.material.R.attr.colorOnSurface, Color.BLACK)
    // Text on the filled accent is white or black by the accent's darkness, for contrast.
    val onAccent = if (color.isDark) Color.WHITE else Color.BLACK
    for (i in 0 until group.childCount) {
        val button = group.getChildAt(i) as? MaterialButton ?: continue
        button.backgroundTintList = ColorStateList(states, intArrayOf(color, Color.TRANSPARENT))
        button.setTextColor(ColorStateList(states, intArrayOf(onAccent, onSurface)))
        button.strokeColor = ColorStateList.valueOf(color)
    }
}
