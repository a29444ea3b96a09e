package com.google.android.libraries.ads.mobile.sdk.internal.signals

import sk.b_2

/**
 * Every field defaults to null, so an empty instance carries no location values.
 */
data class CoarseLocation(
  /**
   * The latitude of the device as of [timestamp].
   */
  @field:b_2("cllt") var latitude: Double? = null,

  /**
   * The longitude of the device as of [timestamp].
   */
  @field:b_2("cllg") var longitude: Double? = null,

  @field:b_2("clts") var timestamp: Long? = null,

  /**
   * The radius of the device as of [timestamp].
   */
  @field:b_2("clrd") var radius: Float? = null)
