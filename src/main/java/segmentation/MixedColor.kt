package segmentation

import android.graphics.Color
import androidx.core.graphics.ColorUtils

/** The average of [colors], blended towards white by [amount] (0..1): a light tint of them. */
fun mixedColor(colors: IntArray, amount: Float): Int {
    if (colors.isEmpty()) return Color.WHITE
    val average = Color.rgb(
        colors.sumOf { Color.red(it) } / colors.size,
        colors.sumOf { Color.green(it) } / colors.size,
        colors.sumOf { Color.blue(it) } / colors.size,
    )
    return ColorUtils.blendARGB(average, Color.WHITE, amount.coerceIn(0f, 1f))
}
