package dev.ralvirex.frames.ui.fragments

import android.os.Build
import androidx.recyclerview.widget.RecyclerView
import dev.ralvirex.frames.R
import dev.ralvirex.frames.ui.activities.FramesActivity

// Tracks whether the home wallpaper grid is being scrolled and adjusts the requested frame rate.
internal class HomeScrollPerformanceListener(
    private val framesActivity: FramesActivity,
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Counts as scrolling only while the wallpapers tab is selected, so other tabs never raise
        // the frame rate.
        val isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE &&
                framesActivity.currentItemId == R.id.wallpapers

        // setRequestedFrameRate exists only on API 35 and later. Older devices still get the
        // scroll flag below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Request a constant high refresh rate while scrolling the home wallpaper grid,
            // and fall back to the default category otherwise.
            recyclerView.setRequestedFrameRate(
                if (isScrolling) -4f
                else Float.NaN
            )
        }

        framesActivity.setHomeWallpaperScrollActive(isScrolling)
    }
}
