package dev.ralvirex.frames.ui.fragments

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import dev.ralvirex.frames.ui.widgets.StatefulRecyclerView

// Checks on every scroll whether the list is approaching a scheduled native ad slot and prefetches it.
internal class ArmNativeAdPrefetchListener(
    private val list: StatefulRecyclerView,
    private val fragment: WallpapersFragment,
    private val context: Context,
    private val schedule: WallpapersFragment.NativeAdSchedule,
) : RecyclerView.OnScrollListener() {
    /**
     * Ignores dx and dy, so the fragment's approach check runs on every scroll event, in either
     * direction.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        fragment.prefetchIfApproaching(list, context, schedule)
    }
}
