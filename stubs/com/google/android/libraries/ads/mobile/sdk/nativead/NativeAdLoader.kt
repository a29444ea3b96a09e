// Stand-in for the Next-Gen Google Mobile Ads SDK's native ad loader, which no registry here
// serves. There is no ad server here: every load answers "no fill" through the callback.
package com.google.android.libraries.ads.mobile.sdk.nativead

import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError

class NativeAdRequest private constructor(val adUnitId: String, val nativeAdTypes: List<NativeAd.NativeAdType>) {
    class Builder(private val adUnitId: String, private val nativeAdTypes: List<NativeAd.NativeAdType>) {
        fun build() = NativeAdRequest(adUnitId, nativeAdTypes)
    }
}

interface NativeAdLoaderCallback {
    fun onNativeAdLoaded(nativeAd: NativeAd) {}
    fun onAdFailedToLoad(adError: LoadAdError) {}
}

object NativeAdLoader {
    @JvmStatic
    fun load(request: NativeAdRequest, callback: NativeAdLoaderCallback) =
        callback.onAdFailedToLoad(LoadAdError(LoadAdError.NO_FILL, "No fill for ${request.adUnitId}"))
}
