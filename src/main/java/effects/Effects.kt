/*
 * Pixel effects for the editor. Some work on raw row-major ARGB arrays (pixels and toBitmap),
 * others draw on a mutable copy. The Gaussian blur is three box passes per axis. Motion blur runs
 * horizontal passes only, and tilt-shift blends the sharp and blurred arrays row by row. blur and
 * pixelate return the input itself when the radius or size is too small to change anything.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.sin

enum class BlurType { GAUSSIAN, MOTION, ZOOM, TILT_SHIFT }

/** The editor picks each filter's colour matrix by ordinal. */
enum class EditorFilter { NONE, BW, VIVID, CYBERPUNK, COOL, WARM }

/** The editor picks each grade's colour matrix by ordinal. */
enum class ColorGrade { NONE, CINEMATIC, TEAL_ORANGE, MATTE, GOLDEN_HOUR, MOONLIGHT, VINTAGE }

/** The editor's pixel effects; each returns a new bitmap of the same size. */
object ImageEffects {

    /**
     * Row-major: pixel (x, y) sits at y * width + x.
     */
    private fun pixels(src: Bitmap) = IntArray(src.width * src.height).also { src.getPixels(it, 0, src.width, 0, 0, src.width, src.height) }

    private fun toBitmap(px: IntArray, w: Int, h: Int) =
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(px, 0, w, 0, 0, w, h) }

    /** One box pass along rows (or columns), channel by channel, alpha included. */
    private fun boxPass(src: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean): IntArray {
        // Running sum: the window of 2r+1 pixels is summed once, then slid by adding the pixel
        // that enters and subtracting the one that leaves, so the cost per line does not depend on
        // r.
        val out = IntArray(src.size)
        val len = if (horizontal) w else h
        val lines = if (horizontal) h else w
        for (line in 0 until lines) {
            // Clamping the index repeats the edge pixel: with r = 1, out[0] = (p0 + p0 + p1) / 3.
            val idx = { i: Int -> if (horizontal) line * w + i.coerceIn(0, len - 1) else i.coerceIn(0, len - 1) * w + line }
            var a = 0; var rr = 0; var g = 0; var b = 0
            // ushr keeps alpha unsigned; shr would sign-extend values of 128 and above.
            for (i in -r..r) { val p = src[idx(i)]; a += p ushr 24; rr += (p shr 16) and 255; g += (p shr 8) and 255; b += p and 255 }
            val n = 2 * r + 1
            for (i in 0 until len) {
                out[idx(i)] = ((a / n) shl 24) or ((rr / n) shl 16) or ((g / n) shl 8) or (b / n)
                val add = src[idx(i + r + 1)]; val sub = src[idx(i - r)]
                a += (add ushr 24) - (sub ushr 24); rr += ((add shr 16) and 255) - ((sub shr 16) and 255)
                g += ((add shr 8) and 255) - ((sub shr 8) and 255); b += (add and 255) - (sub and 255)
            }
        }
        return out
    }

    private fun gaussian(src: Bitmap, radius: Int, horizontalOnly: Boolean = false): IntArray {
        var px = pixels(src)
        // Three box passes approximate a Gaussian; radius 9 gives a box radius of 3 (7 px window),
        // and any radius below 6 gives 1.
        val r = (radius / 3).coerceAtLeast(1)
        repeat(3) {
            px = boxPass(px, src.width, src.height, r, true)
            if (!horizontalOnly) px = boxPass(px, src.width, src.height, r, false)
        }
        return px
    }

    fun blur(src: Bitmap, radius: Int, type: BlurType): Bitmap {
        if (radius <= 0) return src
        val w = src.width; val h = src.height
        return when (type) {
            BlurType.GAUSSIAN -> toBitmap(gaussian(src, radius), w, h)
            // Doubling the radius makes the streak longer: radius 10 gives a box radius of 6 along
            // rows only.
            BlurType.MOTION -> toBitmap(gaussian(src, radius * 2, horizontalOnly = true), w, h)
            BlurType.ZOOM -> {
                // Copies scaled up about the centre, each fainter, smear the picture outwards.
                val out = src.copy(Bitmap.Config.ARGB_8888, true)
                val canvas = Canvas(out)
                val paint = Paint(Paint.FILTER_BITMAP_FLAG)
                val steps = 8
                for (i in 1..steps) {
                    // At radius 100, the last of the 8 copies is scaled 1.5x; alpha falls from 127
                    // at i = 1 to 28 at i = 8.
                    val s = 1f + radius / 200f * i / steps
                    paint.alpha = 255 / (i + 1)
                    canvas.save(); canvas.scale(s, s, w / 2f, h / 2f); canvas.drawBitmap(src, 0f, 0f, paint); canvas.restore()
                }
                out
            }
            BlurType.TILT_SHIFT -> {
                // Sharp across the middle band, blurred towards the top and bottom.
                val sharp = pixels(src)
                val blurred = gaussian(src, radius)
                for (y in 0 until h) {
                    // Worked for h = 1000: rows within 200 px of the centre get t = 0, y = 725
                    // gives 0.5, and rows 350 px or more from the centre are fully blurred.
                    val t = ((abs(y - h / 2f) / (h / 2f) - 0.2f) / 0.5f).coerceIn(0f, 1f)
                    for (x in 0 until w) sharp[y * w + x] = mix(sharp[y * w + x], blurred[y * w + x], t)
                }
                toBitmap(sharp, w, h)
            }
        }
    }

    private fun mix(a: Int, b: Int, t: Float): Int {
        // Linear blend per channel, alpha included; t = 0 gives a and t = 1 gives b, truncated.
        fun ch(s: Int) = (((a shr s) and 255) * (1 - t) + ((b shr s) and 255) * t).toInt() shl s
        return ch(24) or ch(16) or ch(8) or ch(0)
    }

    fun pixelate(src: Bitmap, size: Int): Bitmap {
        if (size <= 1) return src
        // Unfiltered downscale then upscale turns each size x size area into one block; size 8 on
        // a 1080 px width leaves 135 columns.
        val small = Bitmap.createScaledBitmap(src, (src.width / size).coerceAtLeast(1), (src.height / size).coerceAtLeast(1), false)
        return Bitmap.createScaledBitmap(small, src.width, src.height, false)
    }

    /** Reeded glass: the blurred picture seen through vertical ribs [reed] px wide. */
    fun glass(src: Bitmap, blur: Int, reed: Int, distortion: Int, lighting: Int): Bitmap {
        val w = src.width; val h = src.height
        val px = if (blur > 0) gaussian(src, blur) else pixels(src)
        val out = IntArray(px.size)
        // The rib is at least 2 px wide.
        val rib = reed.coerceAtLeast(2)
        for (x in 0 until w) {
            val phase = (x % rib) / rib.toFloat() // 0..1 across one rib
            // sin(phase * pi) runs 0, 1, 0 across a rib, so the sample offset goes from -d/2 at
            // the rib edges to +d/2 at its middle; distortion 20 gives -10 to +10.
            val sx = (x + (sin(phase * Math.PI) * distortion - distortion / 2f).toInt()).coerceIn(0, w - 1)
            // The brightness shift goes from -2.55 * lighting at a rib's left edge to nearly +2.55
            // * lighting at its right; lighting 50 gives about -127 to +127.
            val light = ((phase - 0.5f) * 2f * lighting * 2.55f).toInt()
            for (y in 0 until h) {
                val p = px[y * w + sx]
                out[y * w + x] = Color.argb(
                    Color.alpha(p), (Color.red(p) + light).coerceIn(0, 255),
                    (Color.green(p) + light).coerceIn(0, 255), (Color.blue(p) + light).coerceIn(0, 255)
                )
            }
        }
        return toBitmap(out, w, h)
    }

    /** Darkens the corners; [amount] 1 makes them black. */
    fun vignette(src: Bitmap, amount: Float): Bitmap {
        val out = src.copy(Bitmap.Config.ARGB_8888, true)
        val cx = out.width / 2f; val cy = out.height / 2f
        val paint = Paint().apply {
            // The radius is half the diagonal, so the gradient reaches the corners: clear up to
            // 45%, then rising to black at alpha amount * 255.
            shader = RadialGradient(cx, cy, hypot(cx, cy), intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, Color.argb((amount.coerceIn(0f, 1f) * 255).toInt(), 0, 0, 0)),
                floatArrayOf(0f, 0.45f, 1f), Shader.TileMode.CLAMP)
        }
        Canvas(out).drawRect(0f, 0f, out.width.toFloat(), out.height.toFloat(), paint)
        return out
    }

    /** Splits red and blue sideways by [intensity] px and shifts a few random row bands. */
    fun glitch(src: Bitmap, intensity: Int): Bitmap {
        val w = src.width; val h = src.height
        val px = pixels(src)
        val out = IntArray(px.size)
        for (y in 0 until h) for (x in 0 until w) {
            val r = px[y * w + (x - intensity).coerceIn(0, w - 1)]
            val b = px[y * w + (x + intensity).coerceIn(0, w - 1)]
            val p = px[y * w + x]
            // Keeps alpha and green from the pixel itself, red from intensity px to the left and
            // blue from intensity px to the right.
            out[y * w + x] = (p and 0xFF00FF00.toInt()) or (r and 0x00FF0000) or (b and 0x000000FF)
        }
        val random = java.util.Random()
        // intensity bands, capped at h, each 1 to 8 rows (cut at the bottom edge) and shifted by
        // up to ±2 * intensity with wrap-around.
        repeat(intensity.coerceAtMost(h)) {
            val y0 = random.nextInt(h); val band = (1 + random.nextInt(8)).coerceAtMost(h - y0)
            val shift = random.nextInt(intensity * 4 + 1) - intensity * 2
            for (y in y0 until y0 + band) {
                // The row is copied first because the shift reads positions in the same row that
                // it overwrites.
                val row = out.copyOfRange(y * w, y * w + w)
                for (x in 0 until w) out[y * w + x] = row[(x - shift).mod(w)]
            }
        }
        return toBitmap(out, w, h)
    }
}
