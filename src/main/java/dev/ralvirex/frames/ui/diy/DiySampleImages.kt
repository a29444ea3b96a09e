/*
 * Fills image slot layers with sample pictures fetched from URLs through Coil. fillSlots starts
 * one coroutine per slot layer, and each calls loadUrlBitmap, which holds a shared semaphore
 * permit and makes up to two loadUrlBitmapAttempt calls. Each fetched bitmap is copied into its
 * layer, which is then marked as a sample.
 */
package dev.ralvirex.frames.ui.diy

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

object DiySampleImages {

    // Limits how many sample images are fetched at the same time.
    private val fetchGate = Semaphore(permits = 10)

    private suspend fun loadUrlBitmapAttempt(context: Context, url: String): Bitmap? {
        val request = ImageRequest.Builder(context)
            .data(url)
            .allowHardware(false)
            .build()
        val result = context.imageLoader.execute(request)
        val drawable = (result as? SuccessResult)?.drawable
        // Error results and drawables that are not BitmapDrawable both return null, which makes
        // loadUrlBitmap try again.
        return (drawable as? BitmapDrawable)?.bitmap
    }

    // Tries a second time when the first attempt fails or yields no bitmap.
    suspend fun loadUrlBitmap(context: Context, url: String): Bitmap? = fetchGate.withPermit {
        runCatching { loadUrlBitmapAttempt(context, url) }.getOrNull()
            ?: runCatching { loadUrlBitmapAttempt(context, url) }.getOrNull()
    }

    suspend fun fillSlots(context: Context, layers: List<DiyLayer>, sampleUrls: List<String>) = coroutineScope {
        layers.filterIsInstance<DiyLayer.ImageLayer>()
            .filter { it.isSlot }
            .mapIndexed { index, layer ->
                async {
                    // Slots are matched to URLs by their position among slot layers only; with 3
                    // slots and 2 URLs, the third slot is left unchanged.
                    val url = sampleUrls.getOrNull(index) ?: return@async
                    val bmp = loadUrlBitmap(context, url) ?: return@async
                    // The layer gets its own ARGB_8888 copy with mutable set to false, not the
                    // bitmap the loader returned.
                    layer.replaceBitmap(bmp.copy(Bitmap.Config.ARGB_8888, false))
                    layer.isSample = true
                }
            }.awaitAll()
    }
}
