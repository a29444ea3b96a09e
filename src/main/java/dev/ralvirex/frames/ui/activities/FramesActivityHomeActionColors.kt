/*
 * Recolors the home DIY card, gradient and badges from one primary color. It derives a readable
 * content color and lighter blends from that color, then stores the URL in homeActionsColorUrl.
 */
package dev.ralvirex.frames.ui.activities

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.google.android.material.card.MaterialCardView
import dev.ralvirex.frames.R

/**
 * Applies DIY hero gradient, CTA, and depth badge accent colors from the palette derived
 * from the current wallpaper, then records the wallpaper URL in [homeActionsColorUrl].
 */
internal fun FramesActivity.applyHomeActionColorsFromWallpaperNow(
    primary: Int,
    url: String,
) {
    if (isFinishing || isDestroyed) return
    // If either the gradient or the depth-badge view is missing, the call ends before any
    // recoloring and the URL is not recorded.
    val gradientBg = findViewById<View>(R.id.home_diy_gradient_bg) ?: return
    val depthBadge = findViewById<MaterialCardView>(R.id.home_depth_badge)
        ?: return

    val primaryLum = ColorUtils.calculateLuminance(primary)
    // Luminance below 0.5 picks white: a black primary (0.0) gets white, a white primary (1.0)
    // gets black.
    val contentColor = if (primaryLum < 0.5f) Color.WHITE else Color.BLACK
    // The second gradient stop is the primary color moved 55% toward white.
    val endColor = ColorUtils.blendARGB(primary, Color.WHITE, 0.55f)

    (gradientBg.background?.mutate() as? GradientDrawable)?.colors =
        intArrayOf(primary, endColor)

    findViewById<MaterialCardView>(R.id.btn_home_diy)?.run {
        setCardBackgroundColor(primary)
    }
    findViewById<TextView>(R.id.home_diy_text)?.setTextColor(contentColor)
    findViewById<ImageView>(R.id.home_diy_icon)?.imageTintList =
        ColorStateList.valueOf(contentColor)

    // Alpha 56 of 255 (about 22%) gives a faint wash of the content color.
    findViewById<MaterialCardView>(R.id.home_diy_badge)
        ?.setCardBackgroundColor(ColorUtils.setAlphaComponent(contentColor, 56))

    val isDarkMode = (resources.configuration.uiMode and
        android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
        android.content.res.Configuration.UI_MODE_NIGHT_YES
    // The badge foreground is the primary color pushed 25% toward white in night mode and toward
    // black otherwise.
    val badgeContentColor = ColorUtils.blendARGB(
        primary,
        if (isDarkMode) Color.WHITE else Color.BLACK,
        0.25f,
    )
    tintHomeActionBadges(
        ColorUtils.setAlphaComponent(primary, 44),
        badgeContentColor,
    )

    homeActionsColorUrl = url
}
