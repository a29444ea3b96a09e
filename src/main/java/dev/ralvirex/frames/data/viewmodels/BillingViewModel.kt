/*
 * Connects one screen to Play Billing and exposes the results as LiveData: the connection's
 * response code, the product list and purchase updates from the purchase flow. A caller first
 * calls connect and waits for OK in connectionState, since queryProducts, queryPurchases and
 * acknowledgeVerifiedPurchase do nothing or report null while the client is not ready. Premium is
 * read from Preferences here but never written; purchases reach other code as
 * DetailedPurchaseRecord values. The client connection is ended when the ViewModel is cleared.
 */
package dev.ralvirex.frames.data.viewmodels

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.data.models.CleanProductDetails
import dev.ralvirex.frames.data.models.DetailedPurchaseRecord
import dev.ralvirex.frames.utils.ReleaseSafeLog

/**
 * The Play Billing connection of a screen: products, purchases, the purchase flow and the
 * acknowledgement of verified purchases. Granting premium is left to the verification code.
 */
class BillingViewModel(application: Application) : AndroidViewModel(application) {

    /** The response code of the connection: null while connecting, OK once ready. */
    val connectionState = MutableLiveData<Int?>(null)
    val products = MutableLiveData<List<CleanProductDetails>>(emptyList())
    /** Purchases the purchase flow reports, with its response code. */
    val purchaseUpdates = MutableLiveData<Pair<Int, List<DetailedPurchaseRecord>>?>()

    /**
     * Every purchase-flow result, including cancellations and errors with no purchases, is posted
     * with its response code; a null list becomes empty.
     */
    private val client: BillingClient = BillingClient.newBuilder(application)
        .setListener { result, purchases ->
            purchaseUpdates.postValue(result.responseCode to purchases.orEmpty().map(DetailedPurchaseRecord::from))
        }
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    val isReady: Boolean get() = client.isReady

    fun isPro(): Boolean = Preferences(getApplication()).isPremium

    fun connect() {
        // Already connected: nothing is started and connectionState keeps its last value.
        if (client.isReady) return
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                ReleaseSafeLog.d(TAG, "Billing setup: ${result.responseCode} ${result.debugMessage}")
                connectionState.postValue(result.responseCode)
            }

            // No reconnect happens here; a caller that sees SERVICE_DISCONNECTED has to call
            // connect again.
            override fun onBillingServiceDisconnected() {
                connectionState.postValue(BillingResponseCode.SERVICE_DISCONNECTED)
            }
        })
    }

    fun queryProducts(subscriptionIds: List<String>, inAppIds: List<String>) {
        if (!client.isReady) return
        val found = mutableListOf<CleanProductDetails>()
        // Counts the two product-type queries still outstanding; products is posted once, when it
        // reaches 0. An empty id list counts down at once, so with no subscription ids and one
        // in-app id the count goes 2 to 1 immediately and the in-app callback posts the result.
        var pending = 2
        fun query(type: String, ids: List<String>) {
            if (ids.isEmpty()) {
                if (--pending == 0) products.postValue(found.toList())
                return
            }
            val params = QueryProductDetailsParams.newBuilder().setProductList(ids.map {
                QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build()
            }).build()
            client.queryProductDetailsAsync(params) { result, details ->
                synchronized(found) {
                    // A failed query adds nothing but still counts down, so the other type's
                    // products are posted on their own.
                    if (result.responseCode == BillingResponseCode.OK) found += details.map(::CleanProductDetails)
                    if (--pending == 0) products.postValue(found.toList())
                }
            }
        }
        query(ProductType.SUBS, subscriptionIds)
        query(ProductType.INAPP, inAppIds)
    }

    /** Both product types; null when billing is not ready or a query fails. */
    fun queryPurchases(onResult: (List<DetailedPurchaseRecord>?) -> Unit) {
        // The callback runs at once with null when the client is not ready.
        if (!client.isReady) return onResult(null)
        val params = { type: String -> QueryPurchasesParams.newBuilder().setProductType(type).build() }
        // The subscription query starts only after the in-app one returns; if either fails the
        // whole result is null, so a partial list is never passed on as complete.
        client.queryPurchasesAsync(params(ProductType.INAPP)) { inAppResult, inApp ->
            client.queryPurchasesAsync(params(ProductType.SUBS)) { subsResult, subs ->
                val ok = inAppResult.responseCode == BillingResponseCode.OK && subsResult.responseCode == BillingResponseCode.OK
                onResult(if (ok) (inApp + subs).map(DetailedPurchaseRecord::from) else null)
            }
        }
    }

    /** Starts the Play purchase sheet; the result arrives in [purchaseUpdates]. */
    fun launchPurchase(activity: Activity, product: CleanProductDetails): Int {
        val params = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(product.originalDetails)
        // Subscriptions need an offer token, and the first offer is used; one-time products have
        // no subscription offers and get none.
        product.originalDetails.subscriptionOfferDetails?.firstOrNull()?.let { params.setOfferToken(it.offerToken) }
        val flow = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build())).build()
        return client.launchBillingFlow(activity, flow).responseCode
    }

    /** Acknowledges a purchase once its entitlement has been granted. */
    fun acknowledgeVerifiedPurchase(purchase: DetailedPurchaseRecord) {
        val token = purchase.purchaseToken
        // Skips purchases with no token, already acknowledged or not in the PURCHASED state (such
        // as pending ones), and does nothing while disconnected; a failed acknowledgement is only
        // logged.
        if (token.isNullOrEmpty() || purchase.acknowledged || !purchase.purchased || !client.isReady) return
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()) { result ->
            if (result.responseCode != BillingResponseCode.OK) {
                ReleaseSafeLog.w(TAG, "Acknowledge failed: ${result.responseCode} ${result.debugMessage}")
            }
        }
    }

    override fun onCleared() {
        // Releases the billing service connection once the ViewModel's owner is gone for good.
        client.endConnection()
        super.onCleared()
    }

    private companion object {
        const val TAG = "Billing"
    }
}
