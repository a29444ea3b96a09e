/*
 * Shows a cached thumbnail first, then starts the full-resolution load. Decoding runs on the IO
 * dispatcher.
 */
package dev.ralvirex.frames.ui.activities

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ViewerActivity.loadWallpaperThumb(
    localThumbFile: File,
    startFullResLoad: (animate: Boolean) -> Unit
) {
    val bitmap = withContext(Dispatchers.IO) {
        decodeLocalThumb(localThumbFile)
    }
    if (isFinishing || isDestroyed) return
    if (bitmap != null) {
        imageView?.setImageBitmap(bitmap)
        startPostponedEnterTransitionSafely()
        generatePalette(imageView?.drawable)
        // The delayed load checks the activity state again, because it may close during the 550 ms
        // wait.
        uiHandler.postDelayed({
            if (isFinishing || isDestroyed || closing) return@postDelayed
            startFullResLoad(true)
        }, 550)
    } else {
        // Without a thumbnail, the full load starts at once and without animation.
        startFullResLoad(false)
    }
}
