/*
 * Writes restored Play purchases to Firestore one at a time and applies each verified premium
 * result to the activity. Suspended, incomplete or unrecognised purchases are skipped. If
 * post-sign-in feedback is still pending, the first premium result ends it and shows a
 * confirmation toast on the UI thread.
 */
package dev.ralvirex.frames.ui.activities.base

import android.widget.Toast
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.models.DetailedPurchaseRecord
import dev.ralvirex.frames.utils.ReleaseSafeLog

/**
 * Also dismisses the purchases dialog if one is open.
 */
private fun BaseBillingActivity.showPurchaseSyncedToast() {
        Toast.makeText(
            this,
            getString(R.string.purchase_synced_account),
            Toast.LENGTH_SHORT
        ).show()
        purchasesDialogNew?.dismiss()
    }

    internal suspend fun BaseBillingActivity.syncRestoredPurchasesToFirestore(restoredPurchases: List<DetailedPurchaseRecord>) {
        restoredPurchases.forEach { purchase ->
            if (purchase.suspended) {
                ReleaseSafeLog.w("Billing", "Skipping suspended subscription during restore sync")
                return@forEach
            }
            val productId = purchase.productId
            val token = purchase.purchaseToken

            if (productId.isNullOrEmpty() || token.isNullOrEmpty()) {
                ReleaseSafeLog.w("Billing", "Skipping restore sync - missing productId or token")
                return@forEach
            }

            // An id found in neither list is dropped. An id found in both lists is treated as a
            // subscription.
            val isSubscription = subscriptionsItemsIds.contains(productId)
            val isInApp = inAppPurchasesItemsIds.contains(productId)

            if (!isSubscription && !isInApp) {
                ReleaseSafeLog.w("Billing", "Unknown product type during restore: $productId")
                return@forEach
            }

            // Only subscriptions get an expiry, worked out from the product id and purchase time;
            // in-app items pass null.
            val expiryTime = if (isSubscription) {
                calculateExpiryTimeFromPurchase(
                    productId = productId,
                    purchaseTimeMillis = purchase.purchaseTime
                )
            } else null

            ReleaseSafeLog.d("Billing", "Syncing restored purchase to Firestore: $productId")

            val saveResult = firestoreManager.savePurchaseToFirestore(
                productId = productId,
                purchaseToken = token,
                isSubscription = isSubscription,
                expiryTimeMillis = expiryTime
            )
            saveResult.getOrNull()?.let { details ->
                ReleaseSafeLog.d("Billing", "Restored purchase synced to Firestore: $productId")
                applyVerifiedPremiumDetails(details)
                // The flags are cleared and the timeout removed before the toast is posted, so
                // later purchases in this loop cannot show it again.
                if (postSignInFeedbackPending && !postSignInFeedbackShown && details.isPremium) {
                    postSignInFeedbackShown = true
                    postSignInFeedbackPending = false
                    postSignInSyncRequest = false
                    mainHandler.removeCallbacks(postSignInSyncFeedbackTimeoutRunnable)
                    runOnUiThread { showPurchaseSyncedToast() }
                }
            }

            // A failed save is only logged, and the loop moves on to the next purchase.
            saveResult.exceptionOrNull()?.let { error ->
                ReleaseSafeLog.e("Billing", "Failed to sync restored purchase to Firestore", error)
            }
        }
    }
