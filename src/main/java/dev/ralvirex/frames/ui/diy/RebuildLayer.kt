package dev.ralvirex.frames.ui.diy

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun rebuildLayer(
    debounceMs: Long,
    layer: DiyLayer.ImageLayer,
    activity: DiyWallpaperActivity
) {
    // delay is cancellable, so a cancel during the wait skips building entirely.
    if (debounceMs > 0) delay(debounceMs)

    var built: DiyLayer.ImageLayer.RenderResult? = null
    // A CancellationException from withContext or commitRender recycles the built bitmap
    // (if distinct from the layer's current one) before propagating.
    try {
        withContext(Dispatchers.Default) { built = layer.buildRender() }
        layer.commitRender(built!!)
        activity.canvas?.notifyLayerChanged()
    } catch (e: CancellationException) {
        val b = built?.bitmap
        // Only a bitmap the layer is not already holding is recycled, so the one it displays stays
        // usable.
        if (b != null && b !== layer.bitmap && !b.isRecycled) b.recycle()
        // Rethrown so cancellation still reaches the caller.
        throw e
    }
}
