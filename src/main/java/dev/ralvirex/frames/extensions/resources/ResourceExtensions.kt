package dev.ralvirex.frames.extensions.resources

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.toBitmap
import java.util.Locale
import kotlin.math.roundToInt

fun String?.hasContent(): Boolean = !isNullOrBlank()

fun String?.lower(): String = orEmpty().lowercase(Locale.ROOT)

val Int.isDark: Boolean
    get() = ColorUtils.calculateLuminance(this) < 0.5

/** [color] with its alpha replaced by [alpha] (0..1). */
fun withAlpha(color: Int, alpha: Float): Int =
    ColorUtils.setAlphaComponent(color, (alpha.coerceIn(0f, 1f) * 255).roundToInt())

fun Drawable.asBitmap(): Bitmap? =
    (this as? BitmapDrawable)?.bitmap ?: runCatching { toBitmap() }.getOrNull()

/**
 * An error message fit to show: its first line, web addresses and file paths replaced, at most 160
 * characters. Null when nothing is left.
 */
@Suppress("UNUSED_PARAMETER")
fun sanitizeError(message: String?, context: Context?): String? {
    val line = message?.lineSequence()?.firstOrNull { it.isNotBlank() }?.trim() ?: return null
    val cleaned = line
        .replace(Regex("https?://\\S+"), "…")
        .replace(Regex("(/[\\w.-]+){2,}"), "…")
        .trim()
    return cleaned.take(160).takeIf { it.isNotEmpty() }
}

fun Long.toReadableByteCount(): String {
    if (this < 1024) return "$this B"
    val units = "KMGTPE"
    var value = this.toDouble()
    var unit = -1
    while (value >= 1024 && unit < units.length - 1) {
        value /= 1024
        unit++
    }
    return String.format(Locale.US, "%.1f %sB", value, units[unit])
}

/** Decodes the image file at this path, subsampled to about [reqWidth] x [reqHeight]. */
fun String.decodeSampledBitmapFile(reqWidth: Int, reqHeight: Int, conf: Bitmap.Config): Bitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(this, bounds)
    var sample = 1
    while (bounds.outWidth / (sample * 2) >= reqWidth && bounds.outHeight / (sample * 2) >= reqHeight) sample *= 2
    return BitmapFactory.decodeFile(this, BitmapFactory.Options().apply {
        inSampleSize = sample
        inPreferredConfig = conf
    })
}
