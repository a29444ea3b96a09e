package dev.ralvirex.frames.extensions.views

import android.graphics.drawable.Drawable
import android.widget.ImageView
import coil.load
import coil.request.CachePolicy
import coil.request.Disposable
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation

/**
 * Loads [url] into this view. A [thumbnail] other than [url] is shown first (unless
 * [skipThumbnail]) and stays as the placeholder while [url] loads. Bitmaps are software ones
 * unless [allowHardware], so callers can read them back (thumb.jpg, palettes). [onLoaded] gets
 * the drawable of the last image loaded.
 */
fun ImageView.loadFramesPic(
    url: String,
    thumbnail: String? = null,
    placeholder: Drawable? = null,
    cropAsCircle: Boolean = false,
    skipThumbnail: Boolean = false,
    crossfade: Boolean = false,
    skipMemoryCache: Boolean = false,
    allowHardware: Boolean = false,
    onLoaded: ((Drawable) -> Unit)? = null,
): Disposable {
    fun ImageRequest.Builder.common(last: Boolean) {
        allowHardware(allowHardware)
        crossfade(crossfade)
        if (cropAsCircle) transformations(CircleCropTransformation())
        if (skipMemoryCache) memoryCachePolicy(CachePolicy.DISABLED)
        if (last && onLoaded != null) listener(onSuccess = { _, result -> onLoaded(result.drawable) })
    }
    val first = thumbnail?.takeIf { it.isNotBlank() && it != url && !skipThumbnail }
        ?: return load(url) { placeholder(placeholder); common(true) }
    return load(first) {
        placeholder(placeholder)
        common(false)
        listener(onError = { _, _ -> load(url) { placeholder(placeholder); common(true) } }, onSuccess = { _, result ->
            load(url) {
                placeholderMemoryCacheKey(result.memoryCacheKey)
                common(true)
            }
        })
    }
}
