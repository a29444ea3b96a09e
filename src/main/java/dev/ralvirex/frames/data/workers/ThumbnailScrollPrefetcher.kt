/*
 * Watches downward scrolls and, as the last visible position nears the end of the range already
 * queued, pushes successive 24-item windows of the current wallpaper list into an unbounded
 * channel. A single coroutine on the default dispatcher drains that channel in order and hands
 * each window to WallpaperPrefetcher, so onScrolled never waits on prefetching.
 */
package dev.ralvirex.frames.data.workers

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import dev.ralvirex.frames.data.models.Wallpaper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

// Queue windows of the wallpaper list for thumbnail prefetching
// as the user scrolls down.
class ThumbnailScrollPrefetcher(
        private val context: Context,
        private val wallpapersProvider: () -> List<Wallpaper>
) : RecyclerView.OnScrollListener() {

    data class PendingWindow(
            val wallpapers: List<Wallpaper>,
            val fromIndex: Int
    )

    private val window = 24
    private val lookahead = 8
    /**
     * Exclusive end of the range already queued; positions below 24 are never sent by this
     * listener.
     */
    private var prefetchedUpTo = 24
    /**
     * Unlimited capacity lets trySend from the scroll callback succeed without suspending while
     * the worker is busy.
     */
    private val pendingWindows = Channel<PendingWindow>(capacity = Channel.UNLIMITED)
    private val prefetchScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    init {
        // Process queued windows one after another
        prefetchScope.launch {
            for (pending in pendingWindows) {
                WallpaperPrefetcher.enqueueThumbnails(context, pending.wallpapers, pending.fromIndex, window)
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only react to downward scrolls
        if (dy <= 0) return

        val wallpapers = wallpapersProvider()
        if (wallpapers.isEmpty()) return

        // The list may have shrunk, reset the window start
        if (prefetchedUpTo > wallpapers.size) {
            // A list that drops to 20 items sets the bound to 20, so the loop below sends nothing
            // until the list grows.
            prefetchedUpTo = minOf(window, wallpapers.size)
        }

        val layoutManager = recyclerView.layoutManager ?: return
        val lastVisible = lastVisiblePosition(layoutManager)
        if (lastVisible < 0) return

        // Extend the upper bound whenever the last visible item gets
        // within the lookahead of it
        while (lastVisible >= prefetchedUpTo - lookahead && prefetchedUpTo < wallpapers.size) {
            // With the bound at 24, reaching position 16 queues the window starting at 24 and
            // moves the bound to 48; a fast fling can queue several windows in one call.
            pendingWindows.trySend(PendingWindow(wallpapers, prefetchedUpTo))
            prefetchedUpTo += window
        }
    }

    /**
     * Staggered grids report one position per span, so the largest is used; unsupported managers
     * give -1, which makes onScrolled return early.
     */
    private fun lastVisiblePosition(layoutManager: RecyclerView.LayoutManager): Int =
            when (layoutManager) {
                is GridLayoutManager -> layoutManager.findLastVisibleItemPosition()
                is StaggeredGridLayoutManager ->
                    layoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: -1
                is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
                else -> -1
            }

}
