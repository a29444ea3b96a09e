package widgets

import android.app.Activity
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.viewmodels.WallpapersDataViewModel

private fun catalogue(activity: Activity) =
    ViewModelProvider(activity as ComponentActivity)[WallpapersDataViewModel::class.java]

/** Loads the wallpaper catalogue when this screen has none yet. */
suspend fun loadItems(activity: Activity) {
    catalogue(activity).loadData()
}

/**
 * Shows the catalogue's depth wallpapers in [adapter] whenever it publishes some (rows read back
 * from the database carry no depth flag, so an empty pick keeps the list shown).
 */
suspend fun observeWallpapers(adapter: WallpaperAdapter, activity: Activity) {
    catalogue(activity).observeWallpapers(activity as ComponentActivity) { list ->
        val depth = list.filter { it.depth == true }
        if (depth.isEmpty() || depth == adapter.items) return@observeWallpapers
        adapter.items = depth
        adapter.notifyDataSetChanged()
        activity.findViewById<View>(R.id.depth_picker_empty)?.visibility = View.GONE
    }
}
