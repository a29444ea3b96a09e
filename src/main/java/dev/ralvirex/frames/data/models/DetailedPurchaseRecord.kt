package dev.ralvirex.frames.data.models

import com.android.billingclient.api.Purchase
import org.json.JSONObject

/** One Play purchase as the billing code verifies, grants and acknowledges it. */
data class DetailedPurchaseRecord(
    val productId: String?,
    val purchaseToken: String?,
    val purchaseTime: Long,
    val suspended: Boolean,
    val purchased: Boolean,
    val acknowledged: Boolean,
) {
    companion object {
        fun from(purchase: Purchase) = DetailedPurchaseRecord(
            productId = purchase.products.firstOrNull(),
            purchaseToken = purchase.purchaseToken,
            purchaseTime = purchase.purchaseTime,
            // Play marks a suspended subscription in the purchase JSON.
            suspended = runCatching { JSONObject(purchase.originalJson).optBoolean("isSuspended") }.getOrDefault(false),
            purchased = purchase.purchaseState == Purchase.PurchaseState.PURCHASED,
            acknowledged = purchase.isAcknowledged,
        )
    }
}
