package com.google.android.libraries.ads.mobile.sdk.internal.signals

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so an empty instance carries no location values.
 */
data class CoarseLocation(
  /**
   * The latitude of the device as of [timestamp].
   */
  @field:SerializedName("cllt") var latitude: Double? = null,

  /**
   * The longitude of the device as of [timestamp].
   */
  @field:SerializedName("cllg") var longitude: Double? = null,

  @field:SerializedName("clts") var timestamp: Long? = null,

  /**
   * The radius of the device as of [timestamp].
   */
  @field:SerializedName("clrd") var radius: Float? = null)
