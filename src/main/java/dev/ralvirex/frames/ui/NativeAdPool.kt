package dev.ralvirex.frames.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoader
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoaderCallback
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest
import dev.ralvirex.frames.utils.ReleaseSafeLog

/**
 * Native ads for a wallpaper grid. Ads load one at a time through the Next-Gen SDK once
 * [NextGenAds] is initialized, up to [capacity]; ad rows take them by slot index, in turn. An ad
 * that has stayed on screen for [REFRESH_AFTER_MS] is dropped from its rows and a fresh one is
 * loaded. [onAdsChanged] tells the host to rebind its ad rows.
 */
class NativeAdPool(private val adUnitId: String, private val capacity: Int = 3) {

    /** A row that shows an ad from this pool. */
    interface BoundAdView {
        val boundAd: NativeAd?
        val retainedAd: NativeAd?
        fun releaseBoundAd()
    }

    private val ads = ArrayList<NativeAd>()
    private val boundViews = LinkedHashSet<BoundAdView>()
    private val firstShownAt = HashMap<NativeAd, Long>()
    private val main = Handler(Looper.getMainLooper())
    private var loading = false

    var onAdsChanged: (() -> Unit)? = null

    fun isEmpty(): Boolean = ads.isEmpty()

    /** The ad for ad slot [index]; slots share the loaded ads in turn. */
    fun adAt(index: Int, holder: BoundAdView, placement: String, screen: String): NativeAd? {
        if (index < 0 || ads.isEmpty()) return null
        val ad = ads[index % ads.size]
        firstShownAt.getOrPut(ad) { SystemClock.elapsedRealtime() }
        return ad
    }

    fun registerBoundView(view: BoundAdView) {
        boundViews += view
    }

    fun unregisterBoundView(view: BoundAdView) {
        boundViews -= view
    }

    /** Loads one more ad when the SDK is ready, none is loading and the pool is not full. */
    fun prefetch(context: Context) {
        if (loading || ads.size >= capacity || !NextGenAds.isInitialized()) return
        loading = true
        val request = NativeAdRequest.Builder(adUnitId, listOf(NativeAd.NativeAdType.NATIVE)).build()
        NativeAdLoader.load(request, object : NativeAdLoaderCallback {
            override fun onNativeAdLoaded(nativeAd: NativeAd) {
                main.post {
                    loading = false
                    ads += nativeAd
                    onAdsChanged?.invoke()
                }
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                main.post { loading = false }
                ReleaseSafeLog.d(TAG, "Native ad not loaded: $adError")
            }
        })
    }

    /** Replaces the first visible ad that has been shown long enough, then loads another. */
    fun refreshImpressedAdIfEligible(
        context: Context,
        visibleAds: Set<NativeAd>,
        placement: String,
        screen: String,
    ) {
        val now = SystemClock.elapsedRealtime()
        val stale = visibleAds.firstOrNull { ad ->
            firstShownAt[ad]?.let { now - it >= REFRESH_AFTER_MS } == true
        } ?: return
        ads.remove(stale)
        firstShownAt.remove(stale)
        boundViews.filter { it.boundAd === stale || it.retainedAd === stale }
            .forEach { it.releaseBoundAd() }
        onAdsChanged?.invoke()
        prefetch(context)
    }

    /** Releases every row and forgets the loaded ads. */
    fun clear() {
        boundViews.toList().forEach { it.releaseBoundAd() }
        boundViews.clear()
        ads.clear()
        firstShownAt.clear()
    }

    private companion object {
        const val TAG = "NativeAdPool"
        const val REFRESH_AFTER_MS = 60_000L
    }
}
