// Stand-in for the Next-Gen Google Mobile Ads SDK's load error (see nativead/NativeAdLoader.kt).
package com.google.android.libraries.ads.mobile.sdk.common

class LoadAdError(val code: Int, val message: String) {
    override fun toString() = "LoadAdError($code, $message)"

    companion object {
        const val NO_FILL = 3
    }
}
