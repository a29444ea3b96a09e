package dev.ralvirex.frames.ui.activities

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.graphics.ColorUtils
import dev.ralvirex.frames.R

/**
 * Applies a diagonal gradient to the Story FAB ring drawable using the extracted
 * wallpaper palette and records the URL in [storyFabGradientUrl]. No-op when the
 * host activity is finishing/destroyed.
 */
internal fun FramesActivity.applyStoryFabGradientFromWallpaperNow(
    colors: Pair<Int, Int>,
    wallpaperUrl: String,
) {
    if (isFinishing || isDestroyed) return
    val ring = findViewById<View>(R.id.story_fab) ?: return
    // mutate() gives this drawable its own state, so the gradient does not leak into other users
    // of bg_story_ring.
    val background = getDrawable(R.drawable.bg_story_ring)?.mutate() as? GradientDrawable
        ?: return
    background.orientation = GradientDrawable.Orientation.BL_TR
    // A 50/50 blend adds a middle stop, giving three colors from bottom-left to top-right.
    val midColor = ColorUtils.blendARGB(colors.first, colors.second, 0.5f)
    background.colors = intArrayOf(colors.first, midColor, colors.second)
    ring.background = background
    // Recorded only once the ring is painted; early returns skip it.
    storyFabGradientUrl = wallpaperUrl
}
