package dev.ralvirex.frames.data.models

import com.android.billingclient.api.ProductDetails

/** A Play product as the purchase dialogs list it: a plain name and its formatted price. */
data class CleanProductDetails(val originalDetails: ProductDetails) {
    val productId: String get() = originalDetails.productId

    /** The name without the app name Play appends in brackets. */
    val name: String get() = originalDetails.name.ifBlank { originalDetails.title.substringBefore(" (") }

    val price: String
        get() = originalDetails.oneTimePurchaseOfferDetails?.formattedPrice
            ?: originalDetails.subscriptionOfferDetails?.firstOrNull()
                ?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice.orEmpty()

    /** The ISO-8601 period of the first subscription offer ("P1M", "P1Y"), or null. */
    val billingPeriod: String?
        get() = originalDetails.subscriptionOfferDetails?.firstOrNull()
            ?.pricingPhases?.pricingPhaseList?.lastOrNull()?.billingPeriod
}
