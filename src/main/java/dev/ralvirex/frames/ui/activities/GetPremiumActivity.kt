package dev.ralvirex.frames.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.models.CleanProductDetails
import dev.ralvirex.frames.data.models.DetailedPurchaseRecord
import dev.ralvirex.frames.databinding.ActivityGetPremiumBinding
import dev.ralvirex.frames.extensions.context.openLink
import dev.ralvirex.frames.ui.activities.base.BaseBillingActivity
import kotlinx.coroutines.launch

/**
 * The premium screen: the monthly and yearly plans, subscribe, restore. A purchase counts only
 * after the billing base has verified it; Play's own answer never grants premium here.
 */
class GetPremiumActivity : BaseBillingActivity() {

    private lateinit var binding: ActivityGetPremiumBinding
    lateinit var billingClient: BillingClient
        private set
    private var plans: List<CleanProductDetails> = emptyList()
    private var selectedPlan = PLAN_MONTHLY
    private val premiumCheck by lazy { `GetPremiumActivity$11`(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGetPremiumBinding.inflate(layoutInflater)
        setContentView(binding.root)
        selectedPlan = intent.getIntExtra(EXTRA_PLAN, PLAN_MONTHLY)
        binding.ivBack.setOnClickListener { finish() }
        binding.llMonthly.setOnClickListener { selectPlan(PLAN_MONTHLY) }
        binding.llYearly.setOnClickListener { selectPlan(PLAN_YEARLY) }
        binding.btnSubscribe.setOnClickListener { subscribe() }
        binding.tvRestore.setOnClickListener { restore() }
        binding.tvPrivacy.setOnClickListener { openLink(getString(R.string.privacy_policy_link)) }
        binding.tvTermsCondition.setOnClickListener { openLink(getString(R.string.terms_conditions_link)) }
        selectPlan(selectedPlan)
        updatePurchaseState(this, preferences.isPremium)
        billingClient = BillingClient.newBuilder(this)
            .setListener(GetPremiumBillingListener(this, 0))
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingClient.startConnection(`GetPremiumActivity$10`(this))
    }

    override fun onResume() {
        super.onResume()
        premiumCheck.check()
    }

    override fun onDestroy() {
        billingClient.endConnection()
        super.onDestroy()
    }

    fun queryPlans() {
        val products = subscriptionsItemsIds.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(BillingClient.ProductType.SUBS).build()
        }
        billingClient.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder().setProductList(products).build(),
            GetPremiumBillingListener(this, 0)
        )
    }

    fun showBillingUnavailable(responseCode: Int) {
        binding.tvPremium.text = getString(R.string.billing_unavailable)
        binding.btnSubscribe.isEnabled = false
        binding.tvRestore.isEnabled = false
        binding.tvPremium.tag = responseCode
    }

    private fun selectPlan(plan: Int) {
        selectedPlan = plan
        binding.llMonthly.isSelected = plan == PLAN_MONTHLY
        binding.llYearly.isSelected = plan == PLAN_YEARLY
        binding.llMonthly.alpha = if (plan == PLAN_MONTHLY) 1f else 0.6f
        binding.llYearly.alpha = if (plan == PLAN_YEARLY) 1f else 0.6f
    }

    private fun planProduct(plan: Int): CleanProductDetails? =
        plans.firstOrNull { (it.billingPeriod == "P1Y") == (plan == PLAN_YEARLY) }

    private fun subscribe() {
        val product = planProduct(selectedPlan)
        if (!billingClient.isReady || product == null) {
            Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_SHORT).show()
            return
        }
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product.originalDetails)
        product.originalDetails.subscriptionOfferDetails?.firstOrNull()?.let { params.setOfferToken(it.offerToken) }
        val result = billingClient.launchBillingFlow(
            this, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build())).build()
        )
        if (result.responseCode != BillingResponseCode.OK) showPurchaseFailed(this)
    }

    private fun restore() {
        if (!billingClient.isReady) {
            Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_SHORT).show()
            return
        }
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
            GetPremiumBillingListener(this, 0)
        )
    }

    /** Verifies [purchases] through the billing base, then shows the granted state. */
    private fun verify(purchases: List<Purchase>, fromPurchaseFlow: Boolean, onVerified: Runnable? = null) {
        lifecycleScope.launch {
            processPurchases(purchases.map(DetailedPurchaseRecord::from), fromPurchaseFlow)
            if (preferences.isPremium) {
                GetPremiumRunnable(this@GetPremiumActivity, 2).run()
                onVerified?.run()
            }
        }
    }

    companion object {
        const val EXTRA_PLAN = "plan"
        private const val PLAN_MONTHLY = 0
        private const val PLAN_YEARLY = 1

        @JvmStatic
        fun handleProductQuery(activity: GetPremiumActivity, result: BillingResult, details: List<ProductDetails>) {
            if (result.responseCode != BillingResponseCode.OK) return
            activity.runOnUiThread {
                activity.plans = details.map(::CleanProductDetails)
                activity.planProduct(PLAN_MONTHLY)?.let { activity.binding.tvMonthly.text = "${it.name} · ${it.price}" }
                activity.planProduct(PLAN_YEARLY)?.let { activity.binding.tvYearly.text = "${it.name} · ${it.price}" }
            }
        }

        @JvmStatic
        fun showAcknowledgeFailure(activity: GetPremiumActivity, result: BillingResult) {
            if (result.responseCode == BillingResponseCode.OK) return
            activity.runOnUiThread {
                Toast.makeText(activity, R.string.purchase_acknowledge_failed, Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun handleInAppQuery(activity: GetPremiumActivity, result: BillingResult, purchases: List<Purchase>) =
            handleUnacknowledgedPurchases(activity, result, purchases)

        /**
         * Unacknowledged purchases: once granted they are acknowledged here, otherwise they go
         * through verification first.
         */
        @JvmStatic
        fun handleUnacknowledgedPurchases(activity: GetPremiumActivity, result: BillingResult, purchases: List<Purchase>) {
            if (result.responseCode != BillingResponseCode.OK) return
            val pending = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }
            if (pending.isEmpty()) return
            activity.runOnUiThread {
                if (!activity.preferences.isPremium) return@runOnUiThread activity.verify(pending, fromPurchaseFlow = false)
                pending.forEach {
                    activity.billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(it.purchaseToken).build(),
                        GetPremiumBillingListener(activity, 2)
                    )
                }
            }
        }

        @JvmStatic
        fun handleRestoreQuery(activity: GetPremiumActivity, result: BillingResult, purchases: List<Purchase>) {
            activity.runOnUiThread(GetPremiumTask(activity, result, purchases, 1))
        }

        @JvmStatic
        fun handleRestoreResult(activity: GetPremiumActivity, result: BillingResult, purchases: List<Purchase>?) {
            if (result.responseCode != BillingResponseCode.OK) return showPurchaseFailed(activity)
            val owned = purchases.orEmpty().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            if (owned.isEmpty()) {
                Toast.makeText(activity, R.string.purchase_nothing_to_restore, Toast.LENGTH_SHORT).show()
                return
            }
            activity.verify(owned, fromPurchaseFlow = false, GetPremiumRunnable(activity, 0))
        }

        @JvmStatic
        fun handlePurchaseUpdate(activity: GetPremiumActivity, result: BillingResult, purchases: List<Purchase>?) {
            when (result.responseCode) {
                BillingResponseCode.OK -> activity.runOnUiThread { activity.verify(purchases.orEmpty(), fromPurchaseFlow = true) }
                BillingResponseCode.USER_CANCELED -> activity.runOnUiThread(GetPremiumRunnable(activity, 3))
                else -> activity.runOnUiThread(GetPremiumRunnable(activity, 1))
            }
        }

        @JvmStatic
        fun showSubscriptionSuccess(activity: GetPremiumActivity) {
            Toast.makeText(activity, R.string.purchase_restored, Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        fun showPurchaseFailed(activity: GetPremiumActivity) {
            Toast.makeText(activity, R.string.purchase_failed, Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        fun showPurchaseCanceled(activity: GetPremiumActivity) {
            Toast.makeText(activity, R.string.purchase_canceled, Toast.LENGTH_SHORT).show()
        }

        /** Shows the granted state; only a verified purchase has set it. */
        @JvmStatic
        fun grantLocalPurchase(activity: GetPremiumActivity) {
            if (!activity.preferences.isPremium) return
            updatePurchaseState(activity, true)
            activity.setResult(RESULT_OK)
        }

        @JvmStatic
        fun updatePurchaseState(activity: GetPremiumActivity, premium: Boolean) {
            activity.binding.btnSubscribe.isEnabled = !premium
            activity.binding.btnSubscribe.text = activity.getString(if (premium) R.string.premium_active else R.string.subscribe)
            activity.binding.tvRestore.visibility = if (premium) View.GONE else View.VISIBLE
        }
    }
}
