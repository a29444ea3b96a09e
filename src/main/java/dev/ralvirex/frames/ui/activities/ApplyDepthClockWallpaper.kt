/*
 * Builds the two layers of a depth-clock wallpaper and hands them to the activity's Main-thread
 * result or error callback. A hash of the scaled background is checked against the saved config.
 * On a match with a cache present, the cached foreground is reused. Otherwise the image is
 * segmented, and any mask's alpha goes through DepthMaskProcessor, which also gives the clock's
 * vertical position. Both layers are stored in pendingDepthBg and pendingDepthFg before the result
 * callback runs. Any exception is sorted by walking its cause chain for model-not-ready signs and
 * the first MlKit error code.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Bitmap
import androidx.palette.graphics.Palette
import com.google.mlkit.common.MlKitException
import dev.ralvirex.frames.ui.live.DepthClockCache
import dev.ralvirex.frames.ui.live.DepthClockConfig
import dev.ralvirex.frames.ui.live.DepthMaskProcessor
import dev.ralvirex.frames.ui.live.SegmentationModelInstaller
import dev.ralvirex.frames.utils.ReleaseSafeLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ViewerActivity.applyDepthClockWallpaper(scaledBg: Bitmap) {
        try {
            val hash = DepthClockCache.hashBitmap(scaledBg)
            val existingCfg = DepthClockCache.loadConfig(this)
            // Reuse needs both a matching source hash and cache files present; a null config makes
            // the comparison false.
            val hasCache = existingCfg?.sourceHash == hash &&
                DepthClockCache.hasCache(this)
            // Starts from the saved position, or the default config's when none is saved; the
            // segmentation branches overwrite it.
            var y = existingCfg?.clockPositionY ?: DepthClockConfig().clockPositionY

            // If cache is valid and matches the current wallpaper, reuse the cached foreground
            val cfg = if (hasCache) {
                DepthClockCache.loadFg(this)
            } else {
                val fg = SegmentationModelInstaller.segmentForeground(this@applyDepthClockWallpaper, scaledBg)
                if (fg == null) {
                    // No foreground mask: use a copy of the original with the default clock position.
                    scaledBg.copy(Bitmap.Config.ARGB_8888, false).also {
                        y = DepthClockConfig().clockPositionY
                    }
                } else {
                    // Run the foreground mask through the depth pipeline.
                    val fgW = fg.width
                    val fgH = fg.height
                    // getPixels fills packed ARGB ints row by row with stride fgW.
                    val fgPx = IntArray(fgW * fgH)
                    fg.getPixels(fgPx, 0, fgW, 0, 0, fgW, fgH)
                    // Only the alpha byte is kept, scaled to 0..1; alpha 0xFF gives 1.0 and 0x80
                    // gives about 0.502.
                    val foregroundMask = FloatArray(fgW * fgH) { i ->
                        ((fgPx[i] ushr 24) and 0xFF) / 255f
                    }
                    // The pixels are already copied out, so fg can be freed before the heavier
                    // processing step.
                    fg.recycle()
                    val processor = DepthMaskProcessor(this)
                    val result = processor.process(
                        foregroundMask, fgW, fgH,
                        scaledBg, scaledBg.width, scaledBg.height
                    )
                    y = DepthClockCache.computeClockPositionY(result)
                    result
                }
            }

            // Prefers vibrant, then muted, then dominant, and falls back to -1 when none exists or
            // Palette throws.
            val winColor = runCatching {
                Palette.from(scaledBg).generate().let { p ->
                    p.vibrantSwatch?.rgb
                        ?: p.mutedSwatch?.rgb
                        ?: p.dominantSwatch?.rgb
                        ?: -1
                }
            }.getOrDefault(-1)

            // Assigned before switching to Main, so they are set when the result callback runs.
            pendingDepthBg = scaledBg
            pendingDepthFg = cfg

            withContext(Dispatchers.Main) {
                applyDepthClockWallpaperResult(y, hash, winColor)
            }
        } catch (t: Exception) {
            ReleaseSafeLog.e("DepthClock", "applyDepthClockWallpaper failed", t)
            val isModelNotReady = run {
                // Error codes that mean the segmentation model is not ready yet
                val seen = HashSet<Throwable>()
                var cause: Throwable? = t
                var codeMatches = false
                // The seen set ends the walk if a cause chain loops back on itself.
                while (cause != null && seen.add(cause)) {
                    if (cause is MlKitException && cause.errorCode in listOf(14, 5, 9, 4, 13, 8, 10, 2)) {
                        codeMatches = true
                        break
                    }
                    cause = cause.cause
                }
                // Without a code match, the lowercase messages of the whole chain are joined and
                // searched, so "Model download pending" matches on model plus download.
                codeMatches || run {
                    val s = buildString {
                        val seenMessages = HashSet<Throwable>()
                        var current: Throwable? = t
                        while (current != null && seenMessages.add(current)) {
                            append(current.message ?: "")
                            append(' ')
                            current = current.cause
                        }
                    }.lowercase()
                    (s.contains("optional module") || (s.contains("model") && s.contains("download"))
                        || (s.contains("module") && s.contains("not")) || s.contains("unavailable") || s.contains("not yet available"))
                }
            }
            val errCode = run {
                val seen = HashSet<Throwable>()
                var cause: Throwable? = t
                var code: Int? = null
                // Takes the code of the first MlKitException in the chain, whatever its value, or
                // null if there is none.
                while (cause != null && seen.add(cause)) {
                    if (cause is MlKitException) {
                        code = cause.errorCode
                        break
                    }
                    cause = cause.cause
                }
                code
            }
            withContext(Dispatchers.Main) {
                applyDepthClockWallpaperError(isModelNotReady, errCode)
            }
        }
}
