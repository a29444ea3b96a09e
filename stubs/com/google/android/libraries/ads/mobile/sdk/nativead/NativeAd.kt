// Stand-in for the Next-Gen Google Mobile Ads SDK's native ad, which no registry here serves.
// No ad is ever loaded here, so no instance is made outside a loader that never fills.
package com.google.android.libraries.ads.mobile.sdk.nativead

import android.graphics.drawable.Drawable

class NativeAd(
    val headline: String?,
    val advertiser: String?,
    val body: String?,
    val icon: Image?,
    val callToAction: String?,
) {
    class Image(val drawable: Drawable?)

    enum class NativeAdType { NATIVE }
}
