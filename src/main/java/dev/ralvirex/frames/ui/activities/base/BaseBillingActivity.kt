/*
 * Connects to Play Billing when the screen is created and sends every purchase list through
 * processPurchases, both from the connection-time query and from the purchase flow.
 * processPurchases hands each active, known product to verifyGrantAndAcknowledge once per token.
 * Server answers become local flags through applyVerifiedPremiumDetails and
 * applyConfirmedEntitlement, which write the billing preferences synchronously and record a
 * diagnostics decision. When a full query lacks a product the app still counts as owned, an
 * EmptyPlayResolution is queued and settled against the server's latest premium answer. Sign-in
 * and the settings start a second query whose results are synced to the account, with a timed
 * fallback toast.
 */
package dev.ralvirex.frames.ui.activities.base

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseAuth
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.data.PremiumDiagnostics
import dev.ralvirex.frames.data.models.CleanProductDetails
import dev.ralvirex.frames.data.models.DetailedPurchaseRecord
import dev.ralvirex.frames.data.realtime.FirestoreManager
import dev.ralvirex.frames.data.realtime.GuestEntitlementStatus
import dev.ralvirex.frames.data.realtime.PremiumDetails
import dev.ralvirex.frames.data.viewmodels.BillingViewModel
import dev.ralvirex.frames.databinding.DialogAdUnlockBinding
import dev.ralvirex.frames.databinding.DialogWatchAdToSaveBinding
import dev.ralvirex.frames.ui.AdManager
import dev.ralvirex.frames.ui.activities.GetPremiumActivity
import java.util.Calendar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Play Billing for a screen: products and the purchase dialogs, verification through the server
 * (signed in) or the guest entitlement check, the grant and then the acknowledgement, restore,
 * Google sign-in and the ad-unlock dialogs. Premium is granted only by a verified purchase.
 */
abstract class BaseBillingActivity : BaseLicenseCheckerActivity() {

    /** A Play query that found no purchase where the app holds an entitlement, waiting for the server. */
    internal class EmptyPlayResolution(val uid: String?, val productType: String)

    /** The result of a rewarded ad offered by [showWatchAdDialog]. */
    data class WatchAdResult(val rewarded: Boolean)

    /**
     * Lazy, so FirestoreManager is built with this activity only on first use, after the activity
     * is attached.
     */
    val firestoreManager: FirestoreManager by lazy { FirestoreManager(this) }
    val billingViewModel: BillingViewModel by viewModels()

    /**
     * Posts to the main thread; it carries the post-sign-in feedback timeout, which onDestroy and
     * each new sync remove before posting again.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    internal var purchasesDialogNew: AlertDialog? = null
    /**
     * Only one loading dialog is kept: showBillingLoading dismisses the old one before replacing
     * it.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * Read lazily because resources are not available before the activity is attached;
     * processPurchases ignores a product id that is in neither list.
     */
    internal val subscriptionsItemsIds: List<String> by lazy { resources.getStringArray(R.array.subscription_product_ids).toList() }
    internal val inAppPurchasesItemsIds: List<String> by lazy { resources.getStringArray(R.array.in_app_product_ids).toList() }

    /**
     * Entitlements that a full Play query no longer showed while a signed-in user waits for the
     * server; queueEmptyPlayResolution adds to it and launches no new check while
     * emptyPlayServerCheckInFlight is true.
     */
    internal val pendingEmptyPlayResolutions = mutableListOf<EmptyPlayResolution>()
    internal var emptyPlayServerCheckInFlight = false
    /**
     * The last server premium answer with the uid it belonged to; applyEmptyPlayServerResolution
     * reuses it only for the same non-null uid.
     */
    private var latestServerPremium: Pair<PremiumDetails, String?>? = null

    /**
     * Flags for one account sync. Pending and request are set when a sync starts, and shown marks
     * that feedback was given, so the timeout toast stays silent.
     */
    internal var postSignInFeedbackPending = false
    internal var postSignInFeedbackShown = false
    internal var postSignInSyncRequest = false
    /**
     * Runs POST_SIGN_IN_FEEDBACK_TIMEOUT_MS after a sync starts. If no feedback was shown, it
     * shows the nothing-found toast and resets all three flags, so it acts at most once per sync.
     */
    internal val postSignInSyncFeedbackTimeoutRunnable = Runnable {
        if (postSignInFeedbackPending && !postSignInFeedbackShown) {
            postSignInFeedbackShown = true
            postSignInFeedbackPending = false
            postSignInSyncRequest = false
            Toast.makeText(this, R.string.purchase_sync_nothing_found, Toast.LENGTH_SHORT).show()
        }
    }

    internal val loggedPurchaseTokens = mutableSetOf<String?>()
    /**
     * Tokens whose verification has started. processPurchases skips a purchase whose token is
     * already here, so repeated purchase lists do not verify the same token twice. As a set of
     * String?, a null token also counts once.
     */
    internal val purchaseVerificationInFlightTokens = mutableSetOf<String?>()
    /**
     * Product of the purchase flow just launched; cleared on cancel, on failure, or when the
     * launch did not return OK.
     */
    private var pendingPurchaseProductId: String? = null

    /**
     * Holds the entitlement flags, the lifetime-empty marker, and the remembered guest product ids
     * and tokens.
     */
    private val billingPrefs by lazy { getSharedPreferences(Preferences.BILLING_PREFS, MODE_PRIVATE) }
    private val googleAuth by lazy { GoogleAuthUiHelper(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Billing results arrive as LiveData. Only an OK connection leads to the product and
        // purchase queries in onBillingConnection.
        billingViewModel.connectionState.observe(this, ObserverAdapter { onBillingConnection(it as Int?) })
        billingViewModel.purchaseUpdates.observe(this, ObserverAdapter { update ->
            @Suppress("UNCHECKED_CAST")
            (update as? Pair<Int, List<DetailedPurchaseRecord>>)?.let { onPurchasesUpdated(it.first, it.second) }
            // Resets the update after handling, so a re-attached observer, as after recreation, is
            // not handed the same purchases again.
            billingViewModel.purchaseUpdates.value = null
        })
        billingViewModel.connect()
    }

    override fun onDestroy() {
        // Stops a pending timeout toast from running after the screen is gone, and closes dialogs
        // that would otherwise outlive the window.
        mainHandler.removeCallbacks(postSignInSyncFeedbackTimeoutRunnable)
        dismissDialogs()
        super.onDestroy()
    }

    private fun onBillingConnection(responseCode: Int?) {
        // Any other code, or null, leaves products and purchases unqueried.
        if (responseCode != BillingResponseCode.OK) return
        billingViewModel.queryProducts(subscriptionsItemsIds, inAppPurchasesItemsIds)
        // This full query runs with fromPurchaseFlow false, so missing entitlements are checked as
        // well; a null result is skipped.
        billingViewModel.queryPurchases { records ->
            records?.let { lifecycleScope.launch { processPurchases(it, fromPurchaseFlow = false) } }
        }
    }

    private fun onPurchasesUpdated(responseCode: Int, purchases: List<DetailedPurchaseRecord>) {
        when (responseCode) {
            // Only the purchases just made are processed; fromPurchaseFlow true skips the check
            // for missing entitlements.
            BillingResponseCode.OK -> lifecycleScope.launch { processPurchases(purchases, fromPurchaseFlow = true) }
            BillingResponseCode.USER_CANCELED -> {
                clearPendingPurchaseAttempt()
                Toast.makeText(this, R.string.purchase_canceled, Toast.LENGTH_SHORT).show()
            }
            else -> {
                clearPendingPurchaseAttempt()
                Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Verifies each active purchase once at a time. On a plain check (not the purchase flow) an
     * entitlement the app holds without a matching Play purchase is settled with the server.
     */
    internal suspend fun processPurchases(purchases: List<DetailedPurchaseRecord>, fromPurchaseFlow: Boolean) {
        // Pending or suspended purchases grant nothing, and the missing-entitlement checks below
        // do not count them as present either.
        val active = purchases.filter { it.purchased && !it.suspended }
        active.forEach { purchase ->
            val productId = purchase.productId ?: return@forEach
            val isSubscription = productId in subscriptionsItemsIds
            val isInApp = productId in inAppPurchasesItemsIds
            if (!isSubscription && !isInApp) return@forEach
            // add returns false when the token is already in flight, and the purchase is then
            // skipped. The set is locked because the launched coroutines share it.
            if (!synchronized(purchaseVerificationInFlightTokens) { purchaseVerificationInFlightTokens.add(purchase.purchaseToken) }) return@forEach
            // Called in turn for each purchase, so verifications run one after another. A
            // subscription gets an expiry from its billing period: a P1M product bought on 31
            // January expires on the last day of February. An id in both lists is treated as a
            // subscription for expiry while isInApp stays true.
            verifyGrantAndAcknowledge(
                fromPurchaseFlow, productId, purchase.purchaseToken, isSubscription,
                if (isSubscription) calculateExpiryTimeFromPurchase(productId, purchase.purchaseTime) else null,
                purchase, isInApp
            )
        }
        // Only a full Play query is taken as the complete list of owned products.
        if (fromPurchaseFlow) return
        // A lifetime flag with no active in-app purchase in the list is queued for resolution;
        // subscriptions get the same check below.
        if (billingPrefs.getBoolean(KEY_PURCHASED, false) && active.none { it.productId in inAppPurchasesItemsIds }) {
            queueEmptyPlayResolution(ProductType.INAPP)
        }
        if (billingPrefs.getBoolean(KEY_SUBSCRIBED, false) && active.none { it.productId in subscriptionsItemsIds }) {
            queueEmptyPlayResolution(ProductType.SUBS)
        }
    }

    private fun queueEmptyPlayResolution(productType: String) {
        // A guest has no uid to check, so the resolution is settled at once with no server
        // details.
        val uid = FirebaseAuth.getInstance().currentUser?.uid
            ?: return applyEmptyPlayServerResolution(EmptyPlayResolution(null, productType), null)
        pendingEmptyPlayResolutions += EmptyPlayResolution(uid, productType)
        // While a check runs, later resolutions only wait in the list, so no second coroutine is
        // launched.
        if (emptyPlayServerCheckInFlight) return
        emptyPlayServerCheckInFlight = true
        lifecycleScope.launch { resolveUncertainPlayPurchase(uid) }
    }

    internal fun rememberLatestServerPremium(details: PremiumDetails, uid: String?) {
        latestServerPremium = details to uid
    }

    /**
     * The server keeps an entitlement Play no longer lists when it still reports premium. Without
     * a server answer the last one for that user counts; otherwise a subscription ends at once and
     * a lifetime purchase after a second empty answer.
     */
    internal fun applyEmptyPlayServerResolution(resolution: EmptyPlayResolution, details: PremiumDetails?) {
        // The cached answer counts only when it was for the same signed-in uid; for a guest (uid
        // null) it never counts.
        val settled = details ?: latestServerPremium?.takeIf { it.second == resolution.uid && it.second != null }?.first
        // A premium answer re-grants the matching flag and skips both revocation branches.
        if (settled?.isPremium == true) {
            applyVerifiedPremiumDetails(settled)
            return
        }
        // A subscription is revoked on the first empty answer. A lifetime purchase needs two: the
        // first only records KEY_LIFETIME_EMPTY_SEEN, and the second clears that marker and
        // revokes KEY_PURCHASED.
        if (resolution.productType == ProductType.SUBS) {
            applyConfirmedEntitlement(KEY_SUBSCRIBED, false, "play_empty_subscription")
        } else if (billingPrefs.getBoolean(KEY_LIFETIME_EMPTY_SEEN, false)) {
            clearLifetimeEmptyConfirmation(shouldApply = true)
            applyConfirmedEntitlement(KEY_PURCHASED, false, "play_empty_lifetime_confirmed")
        } else {
            billingPrefs.edit { putBoolean(KEY_LIFETIME_EMPTY_SEEN, true) }
        }
    }

    /** Forgets a first "no lifetime purchase" answer; [shouldApply] writes asynchronously, else at once. */
    internal fun clearLifetimeEmptyConfirmation(shouldApply: Boolean) {
        val editor = billingPrefs.edit().remove(KEY_LIFETIME_EMPTY_SEEN)
        // commit writes before returning; apply returns at once and writes in the background.
        if (shouldApply) editor.apply() else editor.commit()
    }

    /** The expiry of a subscription bought at [purchaseTimeMillis], from its billing period. */
    internal fun calculateExpiryTimeFromPurchase(productId: String, purchaseTimeMillis: Long): Long? {
        // Prefers the loaded product's billingPeriod. Without product details, an id containing
        // year or month falls back to P1Y or P1M, and any other id gets no expiry.
        val period = billingViewModel.products.value.orEmpty().firstOrNull { it.productId == productId }?.billingPeriod
            ?: when {
                productId.contains("year", true) -> "P1Y"
                productId.contains("month", true) -> "P1M"
                else -> return null
            }
        // Only single-unit periods match, such as P3M or P1Y; a combined one like P1Y2M returns
        // null.
        val match = Regex("^P(\\d+)([DWMY])$").find(period) ?: return null
        val amount = match.groupValues[1].toInt()
        val field = when (match.groupValues[2]) {
            "D" -> Calendar.DAY_OF_YEAR
            "W" -> Calendar.WEEK_OF_YEAR
            "M" -> Calendar.MONTH
            else -> Calendar.YEAR
        }
        // Calendar.add carries over months and years; P1Y added to 29 February lands on 28
        // February.
        return Calendar.getInstance().apply { timeInMillis = purchaseTimeMillis; add(field, amount) }.timeInMillis
    }

    internal fun applyVerifiedPremiumDetails(details: PremiumDetails) {
        // A non-premium answer is ignored here, so this method only grants and never revokes.
        if (!details.isPremium) return
        // Any entitlement type other than subscription sets the lifetime flag.
        val key = if (details.entitlementType == "subscription") KEY_SUBSCRIBED else KEY_PURCHASED
        applyConfirmedEntitlement(key, true, "server_${details.source}")
    }

    /** Writes one entitlement flag and records the decision for the premium diagnostics. */
    internal fun applyConfirmedEntitlement(key: String, value: Boolean, source: String) {
        val before = preferences.isPremium
        // Written with commit, so the flag is stored before isPremium is read again for the after
        // value.
        billingPrefs.edit(commit = true) { putBoolean(key, value) }
        val after = preferences.isPremium
        PremiumDiagnostics.recordDecision(this, source, key, if (value) "granted" else "revoked", before, after)
        // The options menu is rebuilt only when the overall premium state flipped.
        if (before != after) invalidateOptionsMenu()
    }

    internal fun rememberVerifiedGuestPurchase(type: String, productId: String, purchaseToken: String?) {
        billingPrefs.edit {
            // Keyed by type, so one product id and token is remembered per product type.
            putString("guest_product_id_$type", productId)
            putString("guest_purchase_token_$type", purchaseToken)
        }
    }

    /** Server verification, retried with a growing pause; an "inactive" verdict is final. */
    internal suspend fun verifySignedInPurchaseWithRetry(
        productId: String,
        purchaseToken: String?,
        isSubscription: Boolean,
        batchExpiryTimeMillis: Long?
    ): Result<PremiumDetails> {
        // With no token, the failure is returned without contacting the server.
        if (purchaseToken.isNullOrEmpty()) return Result.failure(IllegalArgumentException("Missing purchase token"))
        var result = Result.failure<PremiumDetails>(IllegalStateException("Not verified"))
        for (attempt in 0 until VERIFY_ATTEMPTS) {
            result = firestoreManager.savePurchaseToFirestore(productId, purchaseToken, isSubscription, batchExpiryTimeMillis)
            // Success ends the loop. So does a failure whose message contains inactive, which is
            // taken as a verdict rather than an outage.
            if (result.isSuccess || result.exceptionOrNull()?.message?.contains("inactive") == true) break
            // Pauses double each time: 1000 ms after the first try, 2000 ms after the second, and
            // none after the last, so three tries wait at most 3 s.
            if (attempt < VERIFY_ATTEMPTS - 1) delay(VERIFY_RETRY_DELAY_MS shl attempt)
        }
        return result
    }

    /** Guest verification; a purchase made in the last minutes is retried while the server has no answer. */
    internal suspend fun verifyGuestPurchaseWithRetry(
        productId: String,
        purchaseToken: String?,
        purchaseTimeMillis: Long
    ): GuestEntitlementStatus {
        // Within RECENT_PURCHASE_MS (10 minutes) of the purchase there are three tries; older
        // purchases get one.
        val attempts = if (System.currentTimeMillis() - purchaseTimeMillis < RECENT_PURCHASE_MS) VERIFY_ATTEMPTS else 1
        var status = GuestEntitlementStatus.UNKNOWN
        for (attempt in 0 until attempts) {
            // A null token is sent as an empty string.
            status = firestoreManager.verifyGuestEntitlement(productId, purchaseToken.orEmpty())
            // Any definite status ends the loop; only UNKNOWN is retried, with the same doubling
            // pause.
            if (status != GuestEntitlementStatus.UNKNOWN) break
            if (attempt < attempts - 1) delay(VERIFY_RETRY_DELAY_MS shl attempt)
        }
        return status
    }

    internal fun clearPendingPurchaseAttempt() {
        pendingPurchaseProductId = null
    }

    internal fun showBillingLoading(@StringRes message: Int) {
        // The dialog cannot be cancelled by the user and stays until the next call or
        // dismissDialogs closes it.
        loadingDialog?.dismiss()
        loadingDialog = MaterialAlertDialogBuilder(this).setMessage(message).setCancelable(false).show()
    }

    internal fun dismissDialogs() {
        loadingDialog?.dismiss()
        loadingDialog = null
        purchasesDialogNew?.dismiss()
        purchasesDialogNew = null
    }

    internal fun showPurchaseSuccessDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.purchase_success_title)
            .setMessage(R.string.purchase_success_message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /** The products on sale (one-time first, then yearly, then other subscriptions), or why there are none. */
    fun showDonationsDialog() {
        dismissDialogs()
        // Sorted once: the same list backs both the labels and the click index, so which selects
        // the product that was shown.
        val products = billingViewModel.products.value.orEmpty().sortedWith(ShowDonationsComparator())
        val builder = MaterialAlertDialogBuilder(this).setTitle(R.string.premium_dialog_title)
        // With billing not ready or no products, the dialog only explains that billing is
        // unavailable.
        if (!billingViewModel.isReady || products.isEmpty()) {
            builder.setMessage(R.string.billing_unavailable).setPositiveButton(android.R.string.ok, null)
        } else {
            builder.setItems(products.map { "${it.name} · ${it.price}" }.toTypedArray()) { _, which ->
                launchPurchase(products[which])
            }.setNegativeButton(android.R.string.cancel, null)
        }
        // Kept so dismissDialogs can close it.
        purchasesDialogNew = builder.show()
    }

    fun launchPurchase(product: CleanProductDetails) {
        // Set before the flow starts and cleared if the launch does not return OK; the outcome
        // arrives later through onPurchasesUpdated.
        pendingPurchaseProductId = product.productId
        if (billingViewModel.launchPurchase(this, product) != BillingResponseCode.OK) {
            clearPendingPurchaseAttempt()
            Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_SHORT).show()
        }
    }

    /** The premium screen; [plan] preselects its plan (0 monthly, 1 yearly). */
    fun showPremiumPurchase(plan: Int) {
        startActivity(Intent(this, GetPremiumActivity::class.java).putExtra(GetPremiumActivity.EXTRA_PLAN, plan))
    }

    /** Offers a rewarded ad or premium; [onWatchAd] runs when the user picks the ad. Colours of 0 keep the theme's. */
    fun showAdUnlockDialog(
        backgroundColor: Int,
        textColor: Int,
        title: String? = null,
        message: String? = null,
        onWatchAd: () -> Unit
    ) {
        val binding = DialogAdUnlockBinding.inflate(layoutInflater)
        title?.let { binding.unlockTitle.text = it }
        message?.let { binding.unlockMessage.text = it }
        if (backgroundColor != 0) binding.btnWatchAd.backgroundTintList = ColorStateList.valueOf(backgroundColor)
        if (textColor != 0) binding.btnWatchAd.setTextColor(textColor)
        val dialog = MaterialAlertDialogBuilder(this).setView(binding.root).show()
        binding.btnWatchAd.setOnClickListener {
            // The dialog closes before the callback runs, so the callback can open its own UI.
            dialog.dismiss()
            onWatchAd()
        }
        binding.btnGoPremium.setOnClickListener {
            dialog.dismiss()
            showDonationsDialog()
        }
    }

    /**
     * Offers a rewarded ad for [source]: [onResult] gets the ad's outcome, or null when no ad
     * could be shown or the user went for premium instead.
     */
    fun showWatchAdDialog(
        color: Int,
        textColor: Int,
        title: String?,
        message: String?,
        source: String,
        onResult: (WatchAdResult?) -> Unit
    ) {
        // Loading starts before the dialog shows, so the ad can load while the user decides.
        AdManager.loadRewarded(this, source)
        val binding = DialogWatchAdToSaveBinding.inflate(layoutInflater)
        title?.let { binding.watchAdTitle.text = it }
        message?.let { binding.watchAdMessage.text = it }
        binding.btnWatchAd.backgroundTintList = ColorStateList.valueOf(color)
        binding.btnWatchAd.setTextColor(textColor)
        // The apply-instead choice is hidden, leaving only watch-ad and upgrade.
        binding.btnApplyInstead.visibility = View.GONE
        val dialog = MaterialAlertDialogBuilder(this).setView(binding.root).show()
        binding.btnWatchAd.setOnClickListener {
            dialog.dismiss()
            // Of the four callbacks, the first reports a reward and the second does nothing. The
            // third shows the unavailable toast and reports null, and the fourth reports no
            // reward.
            AdManager.showRewarded(
                this,
                { onResult(WatchAdResult(true)) },
                {},
                {
                    Toast.makeText(this, R.string.rewarded_ad_unavailable, Toast.LENGTH_SHORT).show()
                    onResult(null)
                },
                { onResult(WatchAdResult(false)) }
            )
        }
        binding.btnUpgradePro.setOnClickListener {
            dialog.dismiss()
            // The caller is told null before the product dialog opens.
            onResult(null)
            showDonationsDialog()
        }
    }

    // ── Account ─────────────────────────────────────────────────────────────

    /** Signs in with Google; on success the streak and the Play purchases are synced to the account. */
    fun initiateGoogleSignIn() {
        lifecycleScope.launch {
            googleAuth.signInGoogle()
                .onSuccess {
                    // Both syncs run only after a successful sign-in.
                    syncStreakProgress()
                    syncPurchasesToAccount()
                }
                .onFailure {
                    // Falls back to a generic message when the failure carries none.
                    Toast.makeText(this@BaseBillingActivity, it.message ?: getString(R.string.google_sign_in_generic_failed), Toast.LENGTH_LONG).show()
                }
        }
    }

    fun signOutGoogle() {
        lifecycleScope.launch {
            // The session ends before the local account data is cleared.
            googleAuth.signOut()
            firestoreManager.clearUserData()
            Toast.makeText(this@BaseBillingActivity, R.string.signed_out, Toast.LENGTH_SHORT).show()
        }
    }

    fun syncPurchasesFromSettings() {
        when {
            // Sync needs a signed-in user and a ready billing client; each missing one gets its
            // own toast.
            FirebaseAuth.getInstance().currentUser == null ->
                Toast.makeText(this, R.string.sign_in_to_save_subscription, Toast.LENGTH_SHORT).show()
            !billingViewModel.isReady -> Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_SHORT).show()
            else -> syncPurchasesToAccount()
        }
    }

    /** Saves this device's Play purchases to the signed-in account; feedback comes once, or after a timeout. */
    private fun syncPurchasesToAccount() {
        postSignInFeedbackPending = true
        postSignInFeedbackShown = false
        postSignInSyncRequest = true
        // Drops any timeout still pending from an earlier sync, so only this sync's 10 s timeout
        // runs.
        mainHandler.removeCallbacks(postSignInSyncFeedbackTimeoutRunnable)
        mainHandler.postDelayed(postSignInSyncFeedbackTimeoutRunnable, POST_SIGN_IN_FEEDBACK_TIMEOUT_MS)
        // Only records marked purchased are synced; a null result syncs an empty list.
        billingViewModel.queryPurchases { records ->
            lifecycleScope.launch { syncRestoredPurchasesToFirestore(records.orEmpty().filter { it.purchased }) }
        }
    }

    /** After the account's data was deleted: no entitlement, cache or session stays on the device. */
    fun clearLocalEntitlementsAfterAccountDeletion() {
        val before = preferences.isPremium
        // clear removes every billing flag, the lifetime-empty marker and the remembered guest
        // purchases. It is committed before the decision is recorded with after as false.
        billingPrefs.edit(commit = true) { clear() }
        firestoreManager.clearUserData()
        PremiumDiagnostics.recordDecision(this, "account_deleted", "all", "revoked", before, false)
        lifecycleScope.launch { googleAuth.signOut() }
        invalidateOptionsMenu()
    }

    companion object {
        internal const val KEY_PURCHASED = "isPurchased"
        internal const val KEY_SUBSCRIBED = "isSubscribed"
        private const val KEY_LIFETIME_EMPTY_SEEN = "lifetime_empty_seen"
        private const val VERIFY_ATTEMPTS = 3
        private const val VERIFY_RETRY_DELAY_MS = 1_000L
        /**
         * Ten minutes.
         */
        private const val RECENT_PURCHASE_MS = 10 * 60_000L
        private const val POST_SIGN_IN_FEEDBACK_TIMEOUT_MS = 10_000L
    }
}
