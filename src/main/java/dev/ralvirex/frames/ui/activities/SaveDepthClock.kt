package dev.ralvirex.frames.ui.activities

import android.graphics.Bitmap
import dev.ralvirex.frames.ui.live.DepthClockCache
import dev.ralvirex.frames.ui.live.DepthClockConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the cache save on the caller's dispatcher, then hands the boolean result to
 * finishDepthClockSave on the main thread.
 */
internal suspend fun ViewerActivity.saveDepthClock(
    bg: Bitmap,
    fg: Bitmap,
    config: DepthClockConfig
) {
    val saved = DepthClockCache.savePending(this, bg, fg, config)
    // Main is required here because finishDepthClockSave shows a toast and launches the picker,
    // which are UI work.
    withContext(Dispatchers.Main) {
        finishDepthClockSave(saved = saved)
    }
}
