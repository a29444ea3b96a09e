package dev.ralvirex.frames.ui.activities.base

import android.content.Intent
import androidx.activity.viewModels
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.data.viewmodels.WallpapersDataViewModel
import dev.ralvirex.frames.ui.activities.AutoWallpaperConfigActivity

/** Screens that show the catalogue and change favourites, through the one catalogue view model. */
abstract class BaseFavoritesConnectedActivity : BaseBillingActivity() {

    val wallpapersViewModel: WallpapersDataViewModel by viewModels()

    /** A rewarded ad unlocked [wallpaper]: its ad gate is lifted in the lists for this session. */
    fun updateWatchAd(wallpaper: Wallpaper) = wallpapersViewModel.unlockWatchAd(wallpaper)

    /** The auto wallpaper changer's settings. */
    fun tryToShowAutoWallpaperDialog() {
        startActivity(Intent(this, AutoWallpaperConfigActivity::class.java))
    }
}
