/*
 * Immutable record of a premium entitlement: product, expiry, subscription state and source.
 */
package dev.ralvirex.frames.data.realtime

data class PremiumDetails(
    val isPremium: Boolean,
    val entitlementType: String,
    val productId: String,
    val expiryTimeMillis: Long,
    val subscriptionState: String = "",
    val source: String,
)
