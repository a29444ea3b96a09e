package util

object TextUtil {
    /** [scale] times the value [fraction] of the way from [from] to [to]. */
    fun interpolate(fraction: Float, from: Float, to: Float, scale: Float): Float = (from + (to - from) * fraction) * scale
}
