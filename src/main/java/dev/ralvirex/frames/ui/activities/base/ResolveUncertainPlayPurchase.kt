/*
 * Re-reads premium state from Firestore with up to 5 seconds to wait, and keeps it only if it came
 * from Firestore and the signed-in user still has this uid. It then empties the queued empty-Play
 * resolutions and applies each one. A resolution gets those details only when its uid matches;
 * otherwise it gets null.
 */
package dev.ralvirex.frames.ui.activities.base

import com.google.firebase.auth.FirebaseAuth
import dev.ralvirex.frames.data.realtime.PremiumDetails
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun BaseBillingActivity.resolveUncertainPlayPurchase(uid: String?) {
    val settledDetails: PremiumDetails? = withTimeoutOrNull(5000L) {
        firestoreManager.getPremiumDetails(forceRefresh = true)
    }?.takeIf { it.source == "firestore" && FirebaseAuth.getInstance().currentUser?.uid == uid }

    settledDetails?.let { rememberLatestServerPremium(it, uid) }
    // The queue is copied before clearing, so the loop below runs on a fixed snapshot.
    val pending = pendingEmptyPlayResolutions.toList()
    pendingEmptyPlayResolutions.clear()
    emptyPlayServerCheckInFlight = false
    pending.forEach { resolution ->
        applyEmptyPlayServerResolution(
            resolution,
            settledDetails?.takeIf { resolution.uid == uid }
        )
    }
}
