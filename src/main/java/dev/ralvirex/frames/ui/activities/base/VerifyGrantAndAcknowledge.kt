/*
 * Verifies a purchase, grants the matching entitlement, and only then acknowledges the purchase
 * with the billing view model. Signed-in users are verified through
 * verifySignedInPurchaseWithRetry and guests through verifyGuestPurchaseWithRetry, so exactly one
 * of the two runs per call. A purchase that neither path confirms is left unacknowledged so it can
 * be retried. Every exit, including exceptions, removes the token from
 * purchaseVerificationInFlightTokens.
 */
package dev.ralvirex.frames.ui.activities.base

import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.models.DetailedPurchaseRecord
import dev.ralvirex.frames.data.realtime.GuestEntitlementStatus
import dev.ralvirex.frames.ui.Analytics
import dev.ralvirex.frames.utils.ReleaseSafeLog

/**
 * fromPurchaseFlow only changes the UI feedback (loading state, toast, dialogs) and the success
 * analytics; verification and granting run either way.
 */
internal suspend fun BaseBillingActivity.verifyGrantAndAcknowledge(
    fromPurchaseFlow: Boolean,
    productId: String?,
    purchaseToken: String?,
    isSubscription: Boolean,
    expiryTimeMillis: Long?,
    purchase: DetailedPurchaseRecord,
    isInApp: Boolean
) {
    try {
        if (fromPurchaseFlow) {
            showBillingLoading(R.string.verifying_purchase)
        }

        val isSignedIn = FirebaseAuth.getInstance().currentUser != null
        // A signed-in result counts only if it succeeds and reports isPremium; a failed Result or
        // non-premium details both become null.
        val verifiedDetails = if (isSignedIn) {
            verifySignedInPurchaseWithRetry(
                productId = productId.orEmpty(),
                purchaseToken = purchaseToken,
                isSubscription = isSubscription,
                batchExpiryTimeMillis = expiryTimeMillis
            ).getOrNull()?.takeIf { it.isPremium }
        } else {
            null
        }
        // Guests are verified by token and purchase time instead, and must come back ACTIVE to be
        // granted.
        val guestStatus = if (!isSignedIn) {
            verifyGuestPurchaseWithRetry(
                productId = productId.orEmpty(),
                purchaseToken = purchaseToken,
                purchaseTimeMillis = purchase.purchaseTime
            )
        } else {
            null
        }

        // For example, a signed-in user whose verification fails has verifiedDetails null and
        // guestStatus null, so this branch runs.
        if (
            verifiedDetails == null &&
            guestStatus != GuestEntitlementStatus.ACTIVE
        ) {
            ReleaseSafeLog.w(
                "Billing",
                "Purchase was not verified active; leaving it unacknowledged: $productId"
            )
            if (fromPurchaseFlow) {
                clearPendingPurchaseAttempt()
                dismissDialogs()
                Toast.makeText(
                    this,
                    "Purchase verification is pending. It will retry automatically.",
                    Toast.LENGTH_LONG
                ).show()
            }
            // Returning before the acknowledge call keeps the purchase open; the finally block
            // still releases the token.
            return
        }

        // Backend details win; otherwise the guest purchase is stored locally under "subs" or
        // "inapp" and the matching flag is set.
        if (verifiedDetails != null) {
            applyVerifiedPremiumDetails(verifiedDetails)
        } else if (isSubscription) {
            rememberVerifiedGuestPurchase("subs", productId.orEmpty(), purchaseToken)
            applyConfirmedEntitlement("isSubscribed", true, "purchase_verified_guest")
        } else {
            rememberVerifiedGuestPurchase("inapp", productId.orEmpty(), purchaseToken)
            applyConfirmedEntitlement("isPurchased", true, "purchase_verified_guest")
        }
        if (isInApp) {
            clearLifetimeEmptyConfirmation(shouldApply = true)
        }
        // The purchase is acknowledged only after the entitlement has been granted.
        billingViewModel.acknowledgeVerifiedPurchase(purchase)
        // Only a token that add reports as new is logged, so repeated verification of one token
        // logs success once.
        if (fromPurchaseFlow && loggedPurchaseTokens.add(purchaseToken)) {
            Analytics.logPurchaseSuccess(
                productId.orEmpty(),
                if (isInApp) "one_time" else "subscription",
                this
            )
        }
        // Cleared for both flows because the purchase is now granted and acknowledged.
        clearPendingPurchaseAttempt()
        if (fromPurchaseFlow) {
            dismissDialogs()
            showPurchaseSuccessDialog()
        }
        invalidateOptionsMenu()
    } finally {
        // Locked on the set itself so this removal does not race other access to it.
        synchronized(purchaseVerificationInFlightTokens) {
            purchaseVerificationInFlightTokens.remove(purchaseToken)
        }
    }
}
