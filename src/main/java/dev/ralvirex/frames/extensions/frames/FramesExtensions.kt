package dev.ralvirex.frames.extensions.frames

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.extensions.context.preferences
import dev.ralvirex.frames.extensions.utils.toFirestoreId
import dev.ralvirex.frames.ui.AdManager
import dev.ralvirex.frames.ui.PreviewAdCadence
import dev.ralvirex.frames.ui.activities.ViewerActivity
import dev.ralvirex.frames.ui.activities.base.BaseFavoritesConnectedActivity
import dev.ralvirex.frames.ui.adapters.WallpapersAdapter
import dev.ralvirex.frames.ui.viewholders.WallpaperViewHolder

/** A wallpapers grid adapter set up by [block]. */
fun Fragment.wallpapersAdapter(
    canShowFavoritesButton: Boolean = true,
    canModifyFavorites: Boolean = true,
    block: WallpapersAdapter.() -> Unit = {},
): WallpapersAdapter = WallpapersAdapter(canShowFavoritesButton, canModifyFavorites).apply(block)

fun WallpapersAdapter.onClick(block: (Wallpaper, WallpaperViewHolder) -> Unit) {
    onClick = block
}

/** An intent for the wallpaper viewer. */
fun Context.viewerIntent(): Intent = Intent(this, ViewerActivity::class.java)

/**
 * Opens the viewer on [wallpaper] with the extras the grids pass (the caller writes thumb.jpg
 * first), with a shared-element transition from [card] when animations are on.
 */
fun Activity.startViewer(
    wallpaper: Wallpaper,
    position: Int,
    card: View?,
    licenseCheckEnabled: Boolean,
    adaptiveColor: Int,
) {
    val transitionName = "wallpaper_transition_container_${wallpaper.url.hashCode()}"
    val intent = viewerIntent().apply {
        putExtra("can_toggle_visibility", true)
        putExtra("wallpaper", wallpaper)
        putExtra("wallpaper_in_favs", wallpaper.isInFavorites)
        putExtra("curr_wall_pos", position)
        putExtra("EXTRA_TRANSITION_NAME", transitionName)
        putExtra("license_check_enabled", licenseCheckEnabled)
        // 0 means no adaptive colour, in which case the extra is left out.
        if (adaptiveColor != 0) putExtra("color_extra", adaptiveColor)
    }
    val options = card?.takeIf { preferences.animationsEnabled }?.let {
        ViewCompat.setTransitionName(it, transitionName)
        ActivityOptionsCompat.makeSceneTransitionAnimation(this, it, transitionName)
    }
    startActivity(intent, options?.toBundle())
}

/**
 * The grids' open gate: premium or an unlocked wallpaper opens at once; a locked one offers a
 * streak reward (then [onStreakRewardUsed]) or else the donations dialog; a watch-ad one opens
 * after a rewarded ad, which unlocks it; any other opens through [open], after an interstitial
 * when [PreviewAdCadence] asks for one.
 */
fun BaseFavoritesConnectedActivity.openWallpaperWithGate(
    wallpaper: Wallpaper,
    adBackgroundColor: Int,
    adTextColor: Int,
    onStreakRewardUsed: () -> Unit,
    open: () -> Unit,
) {
    val prefs = preferences
    when {
        prefs.isPremium() || prefs.isAlreadyPaidFor(wallpaper.url) -> open()
        wallpaper.lock == true ->
            if (prefs.streakRewardsAvailable > 0) {
                MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.streak_reward_dialog_title)
                    .setMessage(getString(R.string.streak_reward_dialog_message, wallpaper.name))
                    .setPositiveButton(R.string.streak_reward_use) { _, _ ->
                        prefs.streakUnlockedUrls = prefs.streakUnlockedUrls + wallpaper.url.toFirestoreId()
                        prefs.streakRewardsClaimed = prefs.streakRewardsClaimed + 1
                        onStreakRewardUsed()
                        open()
                    }
                    .setNegativeButton(R.string.streak_reward_get_premium) { _, _ -> showDonationsDialog() }
                    .setNeutralButton(android.R.string.cancel, null)
                    .show()
            } else {
                showDonationsDialog()
            }
        wallpaper.watch_ad == true -> showAdUnlockDialog(adBackgroundColor, adTextColor) {
            AdManager.showRewarded(
                this,
                open,
                { updateWatchAd(wallpaper) },
                { Toast.makeText(this, R.string.rewarded_ad_unavailable, Toast.LENGTH_SHORT).show() },
                { Toast.makeText(this, R.string.ad_canceled_unlock, Toast.LENGTH_SHORT).show() },
            )
        }
        // The viewer opens after the interstitial when the cadence asks for one.
        PreviewAdCadence.shouldShowAd(this) ->
            AdManager.showInterstitial(this, null, { shown -> PreviewAdCadence.onAdResult(this, shown) }, open)
        else -> open()
    }
}
