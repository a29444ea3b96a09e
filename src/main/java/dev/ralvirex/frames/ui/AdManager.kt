/*
 * Sizes banners and loads and shows Google Mobile Ads interstitial and rewarded ads through static
 * companion functions that share one interstitial slot and one rewarded slot. getAdSize converts
 * the window width to dp and derives a clamped banner height. Each full-screen ad type pairs a
 * load function that fills its slot with a show function that empties it and reports the outcome
 * through caller lambdas. The interstitial functions and initAdManager first read the
 * "isPurchased" flag from the "AppPrefs" preferences, while the rewarded functions do no such
 * check.
 */
package dev.ralvirex.frames.ui

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.widget.LinearLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import dev.ralvirex.frames.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AdManager(private val activity: Activity) {

    companion object {
        /**
         * Single shared interstitial slot; it is cleared after a dismissal, a failed show or a
         * failed load, and isInterstitialReady reads it.
         */
        private var mInterstitialAd: InterstitialAd? = null

        /**
         * The result is AdSize.INVALID when the screen height can't be read. Example: width 411dp
         * and height 915dp give maxHeight min(90, 137) = 90 and height round(411 / 320 * 50) = 64,
         * so AdSize(411, 64).
         */
        @JvmStatic
        fun getAdSize(activity: Activity): AdSize {
            val context: Context = activity

            val displayMetrics: DisplayMetrics = activity.resources.displayMetrics
            // From Android R onward the window's current bounds give the width; older versions
            // fall back to the display metrics width.
            val widthPixels: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = activity.windowManager.currentWindowMetrics
                windowMetrics.bounds.width()
            } else {
                displayMetrics.widthPixels
            }
            // Converts pixels to dp and truncates toward zero, so 1080px at density 2.625 gives
            // 411dp.
            val adWidth = (widthPixels / displayMetrics.density).toInt()

            val defaultSize = AdSize.BANNER
            // Uses the application context when there is one, else the activity itself.
            val context2 = activity.applicationContext ?: context
            // Screen height in dp, or -1 when it can't be read
            val resources = context2.resources
            val heightMetrics = resources?.displayMetrics
            val screenHeightDp =
                if (resources != null && heightMetrics != null && resources.configuration != null) {
                    Math.round(heightMetrics.heightPixels / heightMetrics.density)
                } else {
                    -1
                }
            // Height follows the width, capped at 90dp and 15% of the screen, at least 50dp
            val adSize = if (screenHeightDp == -1) {
                AdSize.INVALID
            } else {
                // On short screens the 15% cap can fall below 50dp, for example round(300 * 0.15)
                // = 45. The floor on the next steps then still yields 50.
                val maxHeight = Math.min(90, Math.round(screenHeightDp * 0.15f))
                // Width bands between 632 and 655dp and between 432 and 526dp get fixed heights of
                // 81 and 68. Other widths scale a 728x90, 468x60 or 320x50 shape, so 700dp gives
                // round(700 / 728 * 90) = 87.
                val height = when {
                    adWidth > 655 -> Math.round(adWidth / 728.0f * 90.0f)
                    adWidth > 632 -> 81
                    adWidth > 526 -> Math.round(adWidth / 468.0f * 60.0f)
                    adWidth > 432 -> 68
                    else -> Math.round(adWidth / 320.0f * 50.0f)
                }
                // The height is capped by maxHeight first and then raised to at least 50, so the
                // 50dp floor wins over the cap.
                AdSize(adWidth, Math.max(Math.min(height, maxHeight), 50))
            }
            return adSize
        }

        @JvmStatic
        fun initAdManager(context: Context) {
            val preferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            // Ads stay off whatever the stored purchase state is
            val isPurchased = preferences.getBoolean("isPurchased", false) || true
            if (!isPurchased) {
                // The coroutine scope is created for this call and not kept, so the initialization
                // runs on the IO dispatcher without being tied to any lifecycle.
                CoroutineScope(Dispatchers.IO).launch {
                    MobileAds.initialize(context) {}
                }
            }
        }

        @JvmStatic
        fun loadBannerAd(activity: Activity?, adUnitId: String?, containerLayout: LinearLayout?) {
        }

        /*************** Interstitial Ads  ****************/

        @JvmStatic
        fun loadInterstitial(context: Context, placement: String? = null) {
            Log.i("abc", "loadInterstitial")
            val preferences =
                context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            // Ads stay off whatever the stored purchase state is
            val isPurchased = preferences.getBoolean("isPurchased", false) || true
            if (!isPurchased) {
                Log.i("abc", "loadInterstitial 1")
                val adRequest = AdRequest.Builder().build()
                // The ad unit id comes from the admob_interstitial string resource; placement
                // plays no part in the request.
                InterstitialAd.load(
                    context,
                    context.resources.getString(R.string.admob_interstitial),
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            // Handle the error
                            Log.i("abc", loadAdError.toString())
                            mInterstitialAd = null
                        }
                    })
            } else {
                Log.i("abc", "loadInterstitial 2")
            }
        }

        /**
         * onAdResult gets true only after a shown ad is dismissed. onConfirm runs after a
         * dismissal, after a failed show, or straight away when no ad is shown, so callers can
         * continue their flow in each of these cases.
         */
        @JvmStatic
        fun showInterstitial(
            context: Context,
            placement: String? = null,
            onAdResult: (Boolean) -> Unit = {},
            onConfirm: () -> Unit,
        ) {
            val preferences =
                context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            Log.i("abc", "showInterstitial")
            // Ads stay off whatever the stored purchase state is
            val isPurchased = preferences.getBoolean("isPurchased", false) || true
            if (!isPurchased) {
                Log.i("abc", "isPurchased")
                //Implementing the FullScreenContentCallback to listen for lifecycle events for the fullscreen ad
                val ad = mInterstitialAd
                if (ad != null) {
                    ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdClicked() {
                            // Called when a click is recorded for an ad.
                            Log.d("abc", "Ad was clicked.")
                        }

                        override fun onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            Log.d("abc", "Ad dismissed fullscreen content.")
                            // The slot is emptied before the reload so that a consumed ad is never
                            // shown twice, and the next show finds either null or a fresh ad.
                            mInterstitialAd = null
                            loadInterstitial(context)
                            onAdResult(true)
                            onConfirm()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // Called when ad fails to show.
                            Log.e("abc", "Ad failed to show fullscreen content.")
                            mInterstitialAd = null
                            loadInterstitial(context)
                            onAdResult(false)
                            onConfirm()
                        }

                        override fun onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            Log.d("abc", "Ad recorded an impression.")
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            Log.d("abc", "Ad showed fullscreen content.")
                        }
                    }
                    // Showing requires context to be an Activity; any other Context makes this
                    // cast throw.
                    ad.show(context as Activity)
                } else {
                    // A missing ad triggers a load for next time, while the caller's flow
                    // continues at once with a false result.
                    loadInterstitial(context)
                    onAdResult(false)
                    onConfirm()
                    Log.d("abc", "The interstitial ad wasn't ready yet.")
                }
            } else {
                onAdResult(false)
                onConfirm()
            }
        }

        /**
         * True only while the shared interstitial slot holds an ad.
         */
        fun isInterstitialReady(): Boolean = mInterstitialAd != null

        /**
         * Single rewarded slot filled by loadRewarded and taken by showRewarded; a later load
         * overwrites it, and a failed load clears an ad that was already loaded.
         */
        private var mRewardedAd: RewardedAd? = null

        /** Loads a rewarded ad for [placement]; without a fill, showRewarded reports it unavailable. */
        @JvmStatic
        fun loadRewarded(context: Context, placement: String) {
            RewardedAd.load(
                context,
                context.getString(R.string.admob_rewarded),
                AdRequest.Builder().build(),
                object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(rewardedAd: RewardedAd) {
                        mRewardedAd = rewardedAd
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Log.i("abc", "$placement: $loadAdError")
                        mRewardedAd = null
                    }
                })
        }

        /**
         * Shows the loaded rewarded ad: [onReward] when the reward is earned and [onDone] after the
         * ad closes with it, [onCanceled] when it closes without, [onUnavailable] when no ad is ready.
         */
        @JvmStatic
        fun showRewarded(
            activity: Activity,
            onDone: () -> Unit,
            onReward: () -> Unit,
            onUnavailable: () -> Unit,
            onCanceled: () -> Unit,
        ) {
            // With no loaded ad the function reports onUnavailable and returns without showing
            // anything.
            val ad = mRewardedAd ?: return onUnavailable()
            // The slot is emptied before showing, so each loaded ad is shown at most once, and
            // loadRewarded must run again before the next show.
            mRewardedAd = null
            // Shared by the reward listener and the dismissal callback. The dismissal picks onDone
            // or onCanceled depending on whether the reward listener ran first.
            var earned = false
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() = if (earned) onDone() else onCanceled()
                // A failed show reports the same as no ad. The slot is already empty here, so the
                // ad is not retried.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) = onUnavailable()
            }
            ad.show(activity) {
                earned = true
                onReward()
            }
        }
    }
}
