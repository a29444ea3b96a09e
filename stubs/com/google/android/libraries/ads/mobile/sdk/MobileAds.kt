// Stand-in for the Next-Gen Google Mobile Ads SDK (ads-mobile-sdk), which no registry here serves.
// There is no ad server here: the SDK initialises, and native ad loads never fill.
package com.google.android.libraries.ads.mobile.sdk

import android.content.Context
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, config: InitializationConfig, listener: (Any) -> Unit) = listener(config)
}
