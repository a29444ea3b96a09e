/*
 * Builds the toolbar's colours from the theme's primary colour. Surfaces blend primary into black
 * (dark theme) or white (light theme), and tints blend it into the opposite colour. create is the
 * entry point, and switchColors picks a pair by FeedState.Tone.
 */
package dev.ralvirex.frames.ui.widgets.feedtoolbar

import android.graphics.Color
import androidx.core.graphics.ColorUtils

/** The floating feed toolbar's colours, derived from the theme's primary colour. */
data class FeedPalette(
    val surface: Int,
    val shuffleSurface: Int,
    val shuffleTint: Int,
    val shuffleActiveTint: Int,
    private val primary: Int,
    private val onPrimary: Int,
    private val container: Int,
    private val onContainer: Int,
) {
    /** Background and content colour of the feed switch for [tone]. */
    fun switchColors(tone: FeedState.Tone): Pair<Int, Int> = when (tone) {
        // Only the primary pair comes straight from the caller; the container pair is derived in
        // create.
        FeedState.Tone.PRIMARY -> primary to onPrimary
        FeedState.Tone.CONTAINER -> container to onContainer
    }

    companion object {
        fun create(primary: Int, onPrimary: Int, isDark: Boolean): FeedPalette {
            val base = if (isDark) Color.BLACK else Color.WHITE
            val contrast = if (isDark) Color.WHITE else Color.BLACK
            // The fraction is the weight of primary: 0.08 leaves the surface nearly the base
            // colour, 0.16 for the shuffle surface, 0.3 for the container.
            val surface = ColorUtils.blendARGB(base, primary, 0.08f)
            val container = ColorUtils.blendARGB(base, primary, 0.3f)
            return FeedPalette(
                surface = surface,
                shuffleSurface = ColorUtils.blendARGB(base, primary, 0.16f),
                shuffleTint = ColorUtils.blendARGB(contrast, primary, 0.4f),
                shuffleActiveTint = primary,
                primary = primary,
                onPrimary = onPrimary,
                container = container,
                onContainer = ColorUtils.blendARGB(contrast, primary, 0.25f),
            )
        }
    }
}
