// Stand-in for Google's User Messaging Platform consent SDK (com.google.android.ump), which no
// registry here serves. There is no consent server here: the consent status is "not required",
// so ads may be requested, no form is shown and the privacy options form is not required.
package com.google.android.ump

import android.app.Activity
import android.content.Context

object UserMessagingPlatform {
    private val info = ConsentInformation()

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = info

    /** Consent is not required here, so the form is never shown and the listener runs at once. */
    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) =
        listener.onConsentFormDismissed(null)

    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) =
        listener.onConsentFormDismissed(FormError(FormError.ErrorCode.INVALID_OPERATION, "Privacy options form is not required."))
}

class ConsentInformation internal constructor() {
    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }

    private var updated = false

    fun canRequestAds(): Boolean = updated

    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus
        get() = if (updated) PrivacyOptionsRequirementStatus.NOT_REQUIRED else PrivacyOptionsRequirementStatus.UNKNOWN

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    ) {
        updated = true
        onSuccess.onConsentInfoUpdateSuccess()
    }
}

class ConsentForm private constructor() {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(error: FormError?)
    }
}

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

class FormError(val errorCode: Int, val message: String) {
    object ErrorCode {
        const val INVALID_OPERATION = 3
    }
}
