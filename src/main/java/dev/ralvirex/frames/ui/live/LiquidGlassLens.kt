/*
 * Renders a glass-like lens bitmap and a soft drop shadow from a shape mask over a blurred
 * backdrop. The mask's alpha is scanned for the bounding box of its visible pixels. For each
 * covered pixel, a coverage gradient gives an edge normal and neighbour sampling gives closeness
 * to the edge. The backdrop is sampled offset along that normal with a red/blue split, then
 * tinted, contrast-boosted, desaturated and rim-lit. Progress 0 gives the full refracted, rim-lit
 * look; progress 1 gives a mostly tinted fill with no rim or split. It returns null for an empty
 * mask.
 */
package dev.ralvirex.frames.ui.live

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Color
import android.graphics.Paint
import java.nio.ByteBuffer
import kotlin.math.roundToInt
import kotlin.math.sqrt

internal object LiquidGlassLens {

    private const val TINT_OPACITY = 0.10f
    private const val CONTRAST_BOOST = 1.06f
    private const val RIM_STRENGTH = 1.0f
    private const val SHADOW_BLUR_1080 = 16f
    private const val SHADOW_OFFSET_Y_1080 = 5f

    /**
     * The offsets are in the mask's pixel space. shadowTop already includes the downward shadow
     * shift.
     */
    class Result(
        val lens: Bitmap,
        val lensLeft: Int,
        val lensTop: Int,
        val shadow: Bitmap,
        val shadowLeft: Int,
        val shadowTop: Int
    )

    /**
     * The result is 0 below edge0, 1 above edge1 and a cubic ease in between. With edges 0.15 and
     * 0.45, x = 0.3 gives t = 0.5 and a result of 0.5.
     */
    private fun smoothstep(edge0: Float, edge1: Float, x: Float): Float {
        val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0f, 1f)
        return t * t * (3f - 2f * t)
    }

    fun render(
        mask: Bitmap,
        blurredBackdrop: Bitmap,
        tint: Int,
        progress: Float = 0f
    ): Result? {
        val w = mask.width
        val h = mask.height
        if (w <= 0 || h <= 0) return null

        val alpha = mask.extractAlpha()
        // The buffer is indexed by rowBytes, because rows of the extracted alpha bitmap can be
        // wider than the mask.
        val rowBytes = alpha.rowBytes
        val alphas = ByteArray(alpha.height * rowBytes)
        alpha.copyPixelsToBuffer(ByteBuffer.wrap(alphas))

        // Bounding box of the visible part of the mask
        var minX = w
        var maxX = -1
        var minY = h
        var maxY = -1
        for (y in 0 until h) {
            val row = y * rowBytes
            for (x in 0 until w) {
                // Only pixels with alpha above 25 out of 255 widen the box.
                if ((alphas[row + x].toInt() and 0xFF) > 25) {
                    if (x < minX) minX = x
                    if (x > maxX) maxX = x
                    if (y < minY) minY = y
                    if (y > maxY) maxY = y
                }
            }
        }
        // No pixel passed the threshold, so there is nothing to render.
        if (maxX < minX || maxY < minY) {
            alpha.recycle()
            return null
        }
        // The box grows by 2 px on each side, clamped to the mask, so the soft edge falloff is
        // kept.
        val pad = 2
        val left = (minX - pad).coerceAtLeast(0)
        val top = (minY - pad).coerceAtLeast(0)
        val right = (maxX + pad).coerceAtMost(w - 1)
        val bottom = (maxY + pad).coerceAtMost(h - 1)
        val sw = right - left + 1
        val sh = bottom - top + 1

        // Coordinates are clamped to the mask, so neighbour lookups past the border repeat the
        // edge values.
        fun cov(x: Int, y: Int): Int {
            val cx = if (x < 0) 0 else if (x >= w) w - 1 else x
            val cy = if (y < 0) 0 else if (y >= h) h - 1 else y
            return alphas[cy * rowBytes + cx].toInt() and 0xFF
        }

        // At p = 0, collapse is 1, refraction is 0 and the rim is at full strength. At p = 1,
        // refraction is 0.8 and the rim is gone.
        val p = progress.coerceIn(0f, 1f)
        val collapse = 1f - p
        val refractionAmount = 0.8f * p
        val rimAmount = collapse * RIM_STRENGTH

        // Sizes scale against a 1080-wide mask. At w = 540, density is 0.5, gradStep rounds 1.5 up
        // to 2 and gradRadius is 7.
        val density = w / 1080f
        val gradStep = (3f * density).roundToInt().coerceAtLeast(2)
        val gradRadius = (14f * density).roundToInt().coerceAtLeast(6)

        // At p = 0 and w = 1080, inset is 43.2 px, so an edge pixel samples about 30 px away along
        // the normal.
        val inset = 0.04f * w * collapse
        val shadowOffsetY = density * SHADOW_OFFSET_Y_1080
        // At w = 1080 and p = 0, dispersion is 5, so the red/blue split can reach 10 px at the
        // very edge.
        val dispersion = shadowOffsetY * collapse

        val tintR = Color.red(tint) / 255f
        val tintG = Color.green(tint) / 255f
        val tintB = Color.blue(tint) / 255f

        val bdW = blurredBackdrop.width
        val bdH = blurredBackdrop.height
        val bd = IntArray(bdW * bdH)
        blurredBackdrop.getPixels(bd, 0, bdW, 0, 0, bdW, bdH)
        // The backdrop may differ in size from the mask; these ratios map mask coordinates to the
        // nearest backdrop pixel, clamped to its bounds.
        val bdWf = bdW.toFloat() / w
        val bdHf = bdH.toFloat() / h
        fun backdropAt(x: Float, y: Float): Int {
            var bx = (x * bdWf).toInt()
            var by = (y * bdHf).toInt()
            if (bx < 0) bx = 0 else if (bx >= bdW) bx = bdW - 1
            if (by < 0) by = 0 else if (by >= bdH) by = bdH - 1
            return bd[by * bdW + bx]
        }

        val pixels = IntArray(sw * sh)
        for (yy in top..bottom) {
            val row = (yy - top) * sw
            for (xx in left..right) {
                val a = cov(xx, yy) / 255f
                // Pixels at or below this coverage stay fully transparent, because the IntArray
                // starts at zero.
                if (a <= 0.102f) continue
                val gx = (cov(xx + gradStep, yy) - cov(xx - gradStep, yy)) / 255f
                val gy = (cov(xx, yy + gradStep) - cov(xx, yy - gradStep)) / 255f
                val glen = sqrt(gx * gx + gy * gy)
                val nx: Float
                val ny: Float
                // The gradient points toward higher coverage, into the shape. Where it is nearly
                // flat, the normal defaults to straight down.
                if (glen > 0.004f) {
                    nx = gx / glen
                    ny = gy / glen
                } else {
                    nx = 0f
                    ny = 1f
                }
                // How close the pixel is to the mask border (0 deep inside, 1 at the edge)
                val edge = (1f - (
                    a + cov(xx + gradRadius, yy) / 255f + cov(xx - gradRadius, yy) / 255f +
                        cov(xx, yy + gradRadius) / 255f + cov(xx, yy - gradRadius) / 255f
                    ) / 5f).coerceIn(0f, 1f)

                // Refract: sample the backdrop shifted against the edge normal
                val sampleX = xx - nx * edge * inset * 0.7f
                val sampleY = yy - ny * edge * inset * 0.7f
                val surface = backdropAt(sampleX, sampleY)
                var bgR = Color.red(surface) / 255f
                val bgG = Color.green(surface) / 255f
                var bgB = Color.blue(surface) / 255f

                // Chromatic split of red and blue along the normal
                val amt = dispersion * edge * 2f
                // The split is skipped when the shift is under half a pixel, which always holds at
                // p = 1.
                if (amt > 0.5f) {
                    val shiftX = nx * amt
                    val shiftY = ny * amt
                    bgR = Color.red(backdropAt(sampleX - shiftX, sampleY - shiftY)) / 255f
                    bgB = Color.blue(backdropAt(sampleX + shiftX, sampleY + shiftY)) / 255f
                }

                // tintMix rises from 0.10 at p = 0 to 0.82 at p = 1.
                val tintMix = (1f - TINT_OPACITY) * refractionAmount + TINT_OPACITY
                var r = (tintR - bgR) * tintMix + bgR
                var gr = (tintG - bgG) * tintMix + bgG
                var b = (tintB - bgB) * tintMix + bgB
                // Each channel is stretched 6% away from mid-grey.
                r = (r - 0.5f) * CONTRAST_BOOST + 0.5f
                gr = (gr - 0.5f) * CONTRAST_BOOST + 0.5f
                b = (b - 0.5f) * CONTRAST_BOOST + 0.5f
                // While p is below 1, colour moves up to 12% toward its luma, using the
                // 0.299/0.587/0.114 weights, plus a small even lift.
                val desat = 0.12f * collapse
                if (desat > 0f) {
                    val lum = 0.299f * r + 0.587f * gr + 0.114f * b
                    val cast = 0.025f * collapse
                    r += (lum - r) * desat + cast
                    gr += (lum - gr) * desat + cast
                    b += (lum - b) * desat + cast
                }
                // Rim highlight, fading out as progress approaches 1
                if (rimAmount > 0.001f) {
                    val edgeBand = smoothstep(0.15f, 0.45f, glen)
                    val rimMask = edge * smoothstep(0.12f, 0.55f, a) * edgeBand
                    if (rimMask > 0.002f) {
                        // Since the normal points inward, top borders have a positive ny and get
                        // full weight. Bottom borders get half weight and sides get 0.15.
                        val down = if (ny > 0f) ny else 0f
                        val up = if (ny < 0f) -ny else 0f
                        val side = if (nx < 0f) -nx else nx
                        val lit = ((down * down + up * up * 0.5f + side * side * 0.15f) * (rimMask * rimAmount))
                            .coerceAtMost(0.7f)
                        r += lit
                        gr += lit
                        b += lit
                    }
                }
                // Alpha ramps from 0 at coverage 0.10 to 1 at 0.20, so coverage 0.15 gives 0.5.
                val outAlpha = ((a - 0.10f) * 10f).coerceIn(0f, 1f)
                // The channels are packed as ARGB, each clamped to 0..1 first.
                pixels[row + (xx - left)] =
                    (outAlpha * 255f).toInt() shl 24 or
                        ((r.coerceIn(0f, 1f) * 255f).toInt() shl 16) or
                        ((gr.coerceIn(0f, 1f) * 255f).toInt() shl 8) or
                        (b.coerceIn(0f, 1f) * 255f).toInt()
            }
        }
        alpha.recycle()
        val lens = Bitmap.createBitmap(pixels, sw, sh, Bitmap.Config.ARGB_8888)

        val shadowPaint = Paint().apply {
            // The blur radius scales with density but is never below 4.
            maskFilter = BlurMaskFilter((density * SHADOW_BLUR_1080).coerceAtLeast(4f), BlurMaskFilter.Blur.NORMAL)
        }
        val offset = IntArray(2)
        // offset receives where the blurred alpha bitmap sits relative to the mask origin; it is
        // negative when the blur spreads past the mask.
        val shadow = mask.extractAlpha(shadowPaint, offset)
        return Result(
            lens = lens,
            lensLeft = left,
            lensTop = top,
            shadow = shadow,
            shadowLeft = offset[0],
            shadowTop = offset[1] + shadowOffsetY.roundToInt()
        )
    }
}
