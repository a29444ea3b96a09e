// Stand-in for the Next-Gen Google Mobile Ads SDK's initialisation settings (see sdk/MobileAds.kt).
package com.google.android.libraries.ads.mobile.sdk.initialization

class InitializationConfig private constructor(val applicationId: String) {
    class Builder(private val applicationId: String) {
        fun build() = InitializationConfig(applicationId)
    }
}
