/*
 * Shows, in a grid, only the catalogue wallpapers whose collections include the one named by the
 * intent extra. The adapter and RecyclerView are lazy values; the view model's wallpaper list
 * flows through onListChanged, which filters it and hands the result to the adapter. A card tap
 * goes through openWallpaperWithGate, and only when that lets it through is a small thumbnail
 * written and the viewer started; heart taps forward to the view model's favourites methods.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Bitmap
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.models.Collection
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.extensions.context.dimenPixelSize
import dev.ralvirex.frames.extensions.context.integer
import dev.ralvirex.frames.extensions.frames.openWallpaperWithGate
import dev.ralvirex.frames.extensions.frames.startViewer
import dev.ralvirex.frames.extensions.resources.asBitmap
import dev.ralvirex.frames.ui.activities.base.BaseFavoritesConnectedActivity
import dev.ralvirex.frames.ui.adapters.WallpapersAdapter
import dev.ralvirex.frames.ui.decorations.GridSpacingItemDecoration
import dev.ralvirex.frames.ui.viewholders.WallpaperViewHolder
import kotlinx.coroutines.launch

/** The wallpapers of one catalogue collection, named by [EXTRA_COLLECTION]. */
class CollectionActivity : BaseFavoritesConnectedActivity() {

    /**
     * Built on first read; the supplier is cast without a check, so a wrong result type only fails
     * at first use.
     */
    @Suppress("UNCHECKED_CAST")
    private val wallpapersAdapter: WallpapersAdapter by lazy(CollectionActivitySupplier(this, 0) as () -> WallpapersAdapter)

    /**
     * Nullable because findViewById returns null when the layout has no such id, which is why
     * every use below goes through a safe call.
     */
    @Suppress("UNCHECKED_CAST")
    private val recyclerView: RecyclerView? by lazy(CollectionActivitySupplier(this, 1) as () -> RecyclerView?)

    /**
     * An empty string when the activity has no intent or no extra.
     */
    val collectionName: String get() = intent?.getStringExtra(EXTRA_COLLECTION).orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recyclerview)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = collectionName
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The same column count goes to the layout manager and to the spacing decoration, so the
        // gaps line up with the grid.
        val columns = integer(R.integer.wallpapers_columns_count, 2)
        recyclerView?.layoutManager = GridLayoutManager(this, columns)
        recyclerView?.addItemDecoration(GridSpacingItemDecoration(columns, dimenPixelSize(R.dimen.grids_spacing, 16)))
        recyclerView?.adapter = wallpapersAdapter
        // Once ViewerActivity builds, ActivityResultConsumer(this, 0) is this observer.
        wallpapersViewModel.observeWallpapers(this) { onListChanged(this, it) }
        // Called after the observer is registered, so the data it loads is delivered to
        // onListChanged.
        wallpapersViewModel.loadData()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * The streak sync runs in lifecycleScope, so it is cancelled if the activity is destroyed
     * first; the trailing lambda runs only when the gate allows opening.
     */
    private fun openWallpaper(wallpaper: Wallpaper, holder: WallpaperViewHolder) =
        openWallpaperWithGate(
            wallpaper,
            holder.lastBgColor,
            holder.lastTextColor,
            onStreakRewardUsed = { lifecycleScope.launch { firestoreManager.syncCurrentStreakProgressToCloud() } },
        ) { launchViewer(wallpaper, holder) }

    private fun launchViewer(wallpaper: Wallpaper, holder: WallpaperViewHolder) {
        // A small thumbnail of the tapped card for the viewer; a failed write still opens it.
        runCatching {
            // thumb.jpg is overwritten on every open at JPEG quality 30; when the card has no
            // drawable or asBitmap gives null nothing is written, and runCatching keeps write
            // errors from blocking the viewer.
            holder.image?.drawable?.asBitmap()?.let { bitmap ->
                openFileOutput("thumb.jpg", MODE_PRIVATE).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 30, it) }
            }
        }
        // absoluteAdapterPosition is RecyclerView.NO_POSITION (-1) if the holder has been detached
        // from the adapter.
        startViewer(wallpaper, holder.absoluteAdapterPosition, holder.card, licenseCheckEnabled, adaptiveColor = 0)
    }

    companion object {
        /**
         * Intent extra key for the collection name that collectionName reads.
         */
        const val EXTRA_COLLECTION = "collection"

        /**
         * The callbacks hold the activity and call back into its private openWallpaper and its
         * view model.
         */
        @JvmStatic
        fun provideAdapter(activity: CollectionActivity): WallpapersAdapter = WallpapersAdapter(
            onClick = { wallpaper, holder -> activity.openWallpaper(wallpaper, holder) },
            onFavClick = { favorite, wallpaper ->
                if (favorite) activity.wallpapersViewModel.addToFavorites(wallpaper)
                else activity.wallpapersViewModel.removeFromFavorites(wallpaper)
            },
        )

        /**
         * Returns null when the layout has no recycler_view id.
         */
        @JvmStatic
        fun provideRecyclerView(activity: CollectionActivity): RecyclerView? = activity.findViewById(R.id.recycler_view)

        /** Shows the catalogue's wallpapers that belong to the activity's collection. */
        @JvmStatic
        fun onListChanged(activity: CollectionActivity, wallpapers: List<Wallpaper>) {
            // Read on every update, so the filter always uses the current intent's collection.
            val name = activity.collectionName
            // Replaces the adapter's whole list with the filtered one; a wallpaper appears when
            // namesOf of its collections contains the exact name.
            activity.wallpapersAdapter.wallpapers = wallpapers.filter { name in Collection.namesOf(it.collections) }
        }
    }
}
