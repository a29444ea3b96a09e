/*
 * Holds the settings for a swipeable interstitial signal request. Builder stores the swipeable
 * options next to the shared settings that BaseSignalRequestBuilder collects, and build() passes
 * all of them to the private constructor. The constructor sends the shared values to SignalRequest
 * and exposes the swipeable ones through the SwipeableInterstitialRequest overrides. Each setter
 * returns self(), so calls can be chained. A built request has only val properties, so later
 * changes to the builder do not reach it.
 */
package com.google.android.libraries.ads.mobile.sdk.swipeableinterstitial

import android.os.Bundle
import com.google.android.gms.common.annotation.KeepForSdk
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.common.BaseSignalRequestBuilder
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd.SwipeGestureDirection
import com.google.android.libraries.ads.mobile.sdk.signal.SignalRequest
import rp.c_2
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet

/** A signal request for an swipeable interstitial ad. */
class SwipeableInterstitialSignalRequest private constructor(
  signalType: String,
  adUnitId: String?,
  mediationExtrasComponentKeys: LinkedHashSet<String>,
  signalId: String,
  params: LinkedHashMap<String, String>,
  extras: Bundle?,
  keywords: HashSet<String>,
  testDeviceIds: HashSet<String>,
  globalKeywordTargetingParamaters: LinkedHashMap<String, String>,
  contentUrl: String,
  publisherProvidedId: String,
  override val maxScreenHoldDurationSeconds: Int,
  adSize: AdSize?,
  customClickGestureEnabled: Boolean,
  customClickSwipeGestureDirection: SwipeGestureDirection?,
  customClickSwipeGestureTapsAllowed: Boolean,
) : SignalRequest(
    signalType,
    adUnitId,
    mediationExtrasComponentKeys,
    signalId,
    params,
    extras,
    keywords,
    testDeviceIds,
    globalKeywordTargetingParamaters,
    contentUrl,
    publisherProvidedId,
),
SwipeableInterstitialRequest {

  override val adSize: AdSize? = adSize

  @get:KeepForSdk
  override val customClickGestureEnabled: Boolean = customClickGestureEnabled

  override val customClickSwipeGestureDirection: SwipeGestureDirection? = customClickSwipeGestureDirection

  override val customClickSwipeGestureTapsAllowed: Boolean = customClickSwipeGestureTapsAllowed

  /** A builder of [SwipeableInterstitialSignalRequest] instances. */
  class Builder(signalType: String) :
    BaseSignalRequestBuilder<Builder>(signalType),
    SwipeableInterstitialRequest.Builder<Builder> {

    /**
     * Zero stays unless a positive value is set. For example, calling
     * setMaxScreenHoldDurationSeconds(5) and then setMaxScreenHoldDurationSeconds(-1) still leaves
     * 5.
     */
    private var maxScreenHoldDurationSeconds = 0
    private var adSize: AdSize? = null
    private var customClickGestureRequested = false
    private var customClickSwipeGestureDirection: SwipeGestureDirection? = null

    /**
     * Taps are allowed by default. A request built without enableCustomClickSwipeGesture therefore
     * carries true with a null direction.
     */
    private var customClickSwipeGestureTapsAllowed = true

    /**
     * Returns the concrete Builder, so chained calls made through the inherited base builder keep
     * this type.
     */
    public override fun self(): Builder {
      return this
    }

    @KeepForSdk
    @c_2
    override fun requestCustomClickGesture(): Builder {
      // Only sets the flag. The swipe direction and the taps setting come from
      // enableCustomClickSwipeGesture, and neither call sets the other's values.
      customClickGestureRequested = true
      return self()
    }

    override fun enableCustomClickSwipeGesture(
      customClickSwipeGestureDirection: SwipeGestureDirection,
      customClickSwipeGestureTapsAllowed: Boolean
    ): Builder {
      this.customClickSwipeGestureDirection = customClickSwipeGestureDirection
      this.customClickSwipeGestureTapsAllowed = customClickSwipeGestureTapsAllowed
      return self()
    }

    override fun setMaxScreenHoldDurationSeconds(maxScreenHoldDurationSeconds: Int): Builder {
      // Zero and negative values are ignored, not rejected, so the previous value stays.
      if (maxScreenHoldDurationSeconds > 0) {
        this.maxScreenHoldDurationSeconds = maxScreenHoldDurationSeconds
      }
      return self()
    }

    override fun setAdSize(width: Int, height: Int): Builder {
      // Replaces any earlier size, and width and height are not checked here.
      adSize = AdSize(width, height)
      return self()
    }

    fun build(): SwipeableInterstitialSignalRequest {
      // Reads the current builder state each time it is called, so repeated calls give separate
      // requests that reflect any changes made between them.
      return SwipeableInterstitialSignalRequest(
        m(),
        b(),
        c(),
        d(),
        e(),
        f(),
        g(),
        h(),
        a(),
        j(),
        k(),
        maxScreenHoldDurationSeconds,
        adSize,
        customClickGestureRequested,
        customClickSwipeGestureDirection,
        customClickSwipeGestureTapsAllowed,
      )
    }
  }
}
