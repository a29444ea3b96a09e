/*
 * Decides on each wallpaper preview whether an interstitial may show, keeping a preview counter
 * and the preview at which the next ad is due in shared preferences. shouldShowAd advances the
 * counter and answers; onAdResult, called afterwards with the outcome, moves the due preview
 * forward only when the ad was shown.
 */
package dev.ralvirex.frames.ui

import android.content.Context
import dev.ralvirex.frames.data.Preferences

object PreviewAdCadence {

    private const val PREFS_NAME = "AppPrefs"
    private const val PREVIEW_COUNT_KEY = "previewCountV3"
    private const val NEXT_AD_PREVIEW_KEY = "nextPreviewAdAtV3"
    private const val FIRST_AD_PREVIEW = 2
    private const val AD_INTERVAL = 4

    fun shouldShowAd(context: Context): Boolean {
        Analytics.recordInterstitialEligibleAction(context)
        val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val previewCount = preferences.getInt(PREVIEW_COUNT_KEY, 0).coerceAtLeast(0)
        // Reaching Int.MAX_VALUE minus the interval restarts counting at 1, so adding the interval
        // in onAdResult cannot overflow.
        val currentPreview = if (previewCount >= Int.MAX_VALUE - AD_INTERVAL) 1 else previewCount + 1
        // A count of 1 starts a fresh cycle and ignores any stored target; e.g. the first call
        // gives preview 1 against target 2 and returns false, and the second gives 2 against the
        // default 2, so an ad is due.
        val nextAdPreview = if (currentPreview == 1) {
            FIRST_AD_PREVIEW
        } else {
            preferences.getInt(NEXT_AD_PREVIEW_KEY, FIRST_AD_PREVIEW)
                .coerceAtLeast(FIRST_AD_PREVIEW)
        }
        preferences.edit().putInt(PREVIEW_COUNT_KEY, currentPreview).apply()
        if (currentPreview == 1) {
            AdManager.loadInterstitial(context, "wallpaper_preview_interstitial")
        }

        if (currentPreview < nextAdPreview) return false
        // When an ad is due but not loaded, the missed opportunity is logged and a load is
        // requested for a later preview.
        if (!AdManager.isInterstitialReady()) {
            val appContext = context.applicationContext
            val preferencesRepository = Preferences(appContext)
            Analytics.logAdOpportunity(
                "wallpaper_preview_interstitial",
                context.javaClass.simpleName.removeSuffix("Activity"),
                preferencesRepository.isPremium(),
                false,
                "not_ready",
                preferencesRepository.actionsSinceLastInterstitial,
            )
            AdManager.loadInterstitial(context, "wallpaper_preview_interstitial")
            return false
        }
        return true
    }

    fun onAdResult(context: Context, shown: Boolean) {
        if (!shown) return
        val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // After an ad is shown on preview 2, the next one is due at preview 6.
        val currentPreview = preferences.getInt(PREVIEW_COUNT_KEY, FIRST_AD_PREVIEW)
        preferences.edit()
            .putInt(NEXT_AD_PREVIEW_KEY, currentPreview + AD_INTERVAL)
            .apply()
    }
}
