/*
 * Orders product details for display by tier: one-off items first, then annual subscriptions, then
 * any other subscriptions.
 */
package dev.ralvirex.frames.ui.activities.base

import com.android.billingclient.api.ProductDetails
import dev.ralvirex.frames.data.models.CleanProductDetails

internal class ShowDonationsComparator : Comparator<CleanProductDetails> {
    override fun compare(o1: CleanProductDetails, o2: CleanProductDetails): Int {
        return compareValues(o1.tier(), o2.tier())
    }

    private fun List<ProductDetails.SubscriptionOfferDetails>?.hasAnnualBillingPeriod(): Boolean {
        return this?.firstOrNull()?.pricingPhases?.pricingPhaseList.orEmpty()
            .any { it.billingPeriod?.contains("P1Y", ignoreCase = true) == true }
    }

    private fun CleanProductDetails.tier(): Int {
        val name = originalDetails.name
        // Names containing "lifetime" or "Unlock Pro" count as one-off even when subscription
        // offers are present.
        val isSubscription = originalDetails.subscriptionOfferDetails != null &&
            !name.contains("lifetime", true) &&
            !name.contains("Unlock Pro", true)
        // A product counts as annual if its first offer has a pricing phase whose billing period
        // contains "P1Y", or if its name contains "year". For example, a "P1M" plan named
        // "Monthly" falls to tier 2.
        val isAnnual = originalDetails.subscriptionOfferDetails.hasAnnualBillingPeriod() ||
            name.contains("year", true)
        return when {
            !isSubscription -> 0
            isAnnual -> 1
            else -> 2
        }
    }
}
