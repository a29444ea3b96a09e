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
    private val assetViews = HashMap<String, View?>()
    private var registered: NativeAd? = null

    fun setHeadlineView(view: View?) = assetViews.set("headline", view)
    fun setAdvertiserView(view: View?) = assetViews.set("advertiser", view)
    fun setBodyView(view: View?) = assetViews.set("body", view)
    fun setIconView(view: View?) = assetViews.set("icon", view)
    fun setCallToActionView(view: View?) = assetViews.set("call_to_action", view)

    fun registerNativeAd(ad: NativeAd, mediaView: MediaView?) {
        registered = ad
    }

    fun destroy() {
        registered = null
        removeAllViews()
    }
}
