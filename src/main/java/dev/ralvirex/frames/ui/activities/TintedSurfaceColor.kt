package dev.ralvirex.frames.ui.activities

import android.graphics.Color

/**
 * Surface colour taken from the static wallpaper's swatches, blended toward
 * black and then toward [autoColor].
 */
internal fun DepthClockStudioActivity.tintedSurfaceColor(): Int {
    val bg = DepthClockStudioActivity.staticBg
    // Only a non-null wallpaper accepted by isPaletteSafe is sampled; every other case, including
    // any thrown error, gets the fallback colour.
    val extracted = if (bg != null && isPaletteSafe(bg)) {
        try {
            val builder = q2.b_2(bg)
            builder.b = 16
            val palette = builder.b()
            // Swatches are tried in order, and the first present one wins.
            palette.b(v7.h_2.f)?.d
                ?: palette.b(v7.h_2.i)?.d
                ?: palette.d?.d
                ?: Color.parseColor("#FF0D0D14")
        } catch (e: Throwable) {
            Color.parseColor("#FF0D0D14")
        }
    } else {
        Color.parseColor("#FF0D0D14")
    }
    return o3.b_2.c(0.15f, o3.b_2.c(0.45f, extracted, Color.BLACK), autoColor)
}
