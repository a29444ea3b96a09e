package dev.ralvirex.frames.ui.activities

import com.google.android.ump.FormError
import dev.ralvirex.frames.ui.GoogleMobileAdsConsentManager

/** Gathers UMP consent, then starts Mobile Ads if ad requests are allowed. */
internal fun FramesActivity.startConsentGathering() {
    // Obtained with the application context rather than the activity.
    googleMobileAdsConsentManager =
        GoogleMobileAdsConsentManager.getInstance(applicationContext)
    googleMobileAdsConsentManager.gatherConsent(this) { error ->
        onConsentFormResult(this@startConsentGathering, error)
    }
}

/** UMP consent callback tail: initialize SDK only when consent permits ad requests. */
internal fun onConsentFormResult(
    activity: FramesActivity,
    error: FormError?,
) {
    // The form error is ignored; the SDK starts whenever canRequestAds is true, even after an
    // error.
    if (activity.googleMobileAdsConsentManager.canRequestAds) {
        activity.initializeMobileAdsSdk()
    }
}
