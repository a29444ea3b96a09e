package dev.ralvirex.frames.data.workers

import android.content.Context
import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import dev.ralvirex.frames.data.models.Wallpaper

/** Warms the image disk cache with wallpaper thumbnails ahead of the grid. */
object WallpaperPrefetcher {

    /** Queues the thumbnails of [wallpapers] from [fromIndex], at most [count] of them. */
    fun enqueueThumbnails(context: Context, wallpapers: List<Wallpaper>, fromIndex: Int, count: Int) {
        val loader = context.imageLoader
        wallpapers.drop(fromIndex).take(count).forEach { wallpaper ->
            val url = wallpaper.thumbnail?.takeIf(String::isNotBlank) ?: wallpaper.url
            loader.enqueue(
                ImageRequest.Builder(context)
                    .data(url)
                    .memoryCachePolicy(CachePolicy.DISABLED)
                    .build()
            )
        }
    }
}
