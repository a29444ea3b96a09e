package dev.ralvirex.frames.ui.activities

import dev.ralvirex.frames.data.models.Wallpaper
import kotlin.jvm.internal.Ref

/**
 * Applies the winning adaptive color from [extractColorFromWallpaper] and remembers which
 * wallpaper URL was extracted.
 */
internal fun FramesActivity.applyExtractedWallpaperColor(
    wallpaper: Wallpaper,
    bestColor: Ref.IntRef,
) {
    // Stored before the color is applied, so the preference already names this wallpaper during
    // applyAdaptiveColor.
    preferences.lastExtractedWallpaperUrl = wallpaper.url
    applyAdaptiveColor(bestColor.element, true)
}
