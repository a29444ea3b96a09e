// Stand-in for the Next-Gen Google Mobile Ads SDK's native ad view, which no registry here serves.
// Ads never fill here, so the view only holds its asset views.
package com.google.android.libraries.ads.mobile.sdk.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class NativeAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    var headlineView: View? = null
    var advertiserView: View? = null
    var bodyView: View? = null
    var iconView: View? = null
    var callToActionView: View? = null
    private var registered: NativeAd? = null

    fun registerNativeAd(ad: NativeAd, mediaView: MediaView?) {
        registered = ad
    }

    fun destroy() {
        registered = null
        removeAllViews()
    }
}
