package dev.ralvirex.frames.ui

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * Gathers ad consent through the User Messaging Platform and exposes the resulting state.
 */
class GoogleMobileAdsConsentManager private constructor(context: Context) {
    /**
     * Consent information is read once here and reused by canRequestAds and
     * isPrivacyOptionsRequired.
     */
    private val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)

    private fun loadAndShowConsentFormIfRequired(
        activity: Activity, onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        // Every path below passes this callback on, so the caller's listener is reached only
        // through it and gets formError unchanged.
        val consentFormCallback = ConsentForm.OnConsentFormDismissedListener { formError ->
            onConsentGatheringCompleteListener.consentGatheringComplete(formError)
        }

        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, consentFormCallback)
    }

    /**
     * Helper variable to determine if the app can request ads.
     *
     * @return true if consent has been obtained.
     */
    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    /**
     * Helper variable to determine if the privacy options form is required.
     *
     * @return true if the privacy options form is required.
     */
    fun isPrivacyOptionsRequired(): Boolean {
        return (consentInformation.privacyOptionsRequirementStatus
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED)
    }

    /**
     * Shows the privacy options form.
     *
     * @param activity [Activity] calling the method.
     * @param onConsentFormDismissedListener [ConsentForm.OnConsentFormDismissedListener] to call when the
     * form is dismissed.
     */
    fun showPrivacyOptionsForm(
        activity: Activity, onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    ) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener)
    }

    /**
     * Request a consent info update and obtain consent if required.
     *
     * @param activity [Activity] calling the method.
     * @param onConsentGatheringCompleteListener [OnConsentGatheringCompleteListener] to notify
     * the caller.
     */
    fun gatherConsent(
        activity: Activity,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        // The default parameters set no test device or under-age tag.
        val params = ConsentRequestParameters.Builder().build()
        // The form step runs only after the info update succeeds. On failure the listener gets the
        // request error and no form is loaded.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // The consent information state was updated.
                // You are now ready to check if a form is
                // available.
                loadAndShowConsentFormIfRequired(activity, onConsentGatheringCompleteListener)
            },
            { requestConsentError: FormError ->
                // Consent gathering failed.
                onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError)
            }
        )
    }

    /** Listener to handle results from the consent update process.  */
    fun interface OnConsentGatheringCompleteListener {
        fun consentGatheringComplete(error: FormError?)
    }

    companion object {
        @Volatile
        private var instance: GoogleMobileAdsConsentManager? = null

        /**
         * This is double-checked locking. The volatile read avoids taking the lock once the
         * instance exists, and the recheck inside the lock makes sure only one instance is ever
         * built. Only the context from the first call is used; later contexts are ignored.
         */
        fun getInstance(context: Context): GoogleMobileAdsConsentManager {
            return instance ?: synchronized(this) {
                instance ?: GoogleMobileAdsConsentManager(context).also { instance = it }
            }
        }
    }
}
