/*
 * Derives a dark surface colour from the static wallpaper by trying the dark vibrant swatch, then
 * dark muted, then dominant. It falls back to a fixed near-black when there is no bitmap, the
 * palette check fails or generation throws.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target

/**
 * Surface colour taken from the static wallpaper's swatches, blended toward
 * black and then toward [autoColor].
 */
internal fun DepthClockStudioActivity.tintedSurfaceColor(): Int {
    val bg = DepthClockStudioActivity.staticBg
    val extracted = if (bg != null && isPaletteSafe(bg)) {
        try {
            val palette = Palette.Builder(bg).maximumColorCount(16).generate()
            palette.getSwatchForTarget(Target.DARK_VIBRANT)?.rgb
                ?: palette.getSwatchForTarget(Target.DARK_MUTED)?.rgb
                ?: palette.dominantSwatch?.rgb
                ?: Color.parseColor("#FF0D0D14")
        } catch (e: Throwable) {
            Color.parseColor("#FF0D0D14")
        }
    } else {
        Color.parseColor("#FF0D0D14")
    }
    // Darkens the colour 45% toward black, then shifts it 15% toward autoColor.
    return ColorUtils.blendARGB(ColorUtils.blendARGB(extracted, Color.BLACK, 0.45f), autoColor, 0.15f)
}
