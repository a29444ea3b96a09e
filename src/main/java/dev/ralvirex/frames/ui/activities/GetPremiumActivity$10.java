package dev.ralvirex.frames.ui.activities;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

/**
 * The premium screen's billing connection: once Play answers, the plans and the purchases are
 * queried; without Play the screen says billing is unavailable.
 */
public final class GetPremiumActivity$10 implements BillingClientStateListener {
    private final GetPremiumActivity activity;

    public GetPremiumActivity$10(GetPremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            activity.runOnUiThread(() -> activity.showBillingUnavailable(result.getResponseCode()));
            return;
        }
        activity.queryPlans();
        activity.getBillingClient().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (queryResult, purchases) -> onPurchasesQueried(this, queryResult, purchases));
        activity.getBillingClient().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new GetPremiumBillingListener(activity, 1));
    }

    @Override
    public void onBillingServiceDisconnected() {
        activity.runOnUiThread(() -> activity.showBillingUnavailable(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED));
    }

    public static void onPurchasesQueried(GetPremiumActivity$10 self, BillingResult result, List<Purchase> purchases) {
        self.activity.runOnUiThread(new GetPremiumTask(self, result, purchases, 0));
    }

    /** Subscriptions Play lists for this account: the unacknowledged ones go through verification. */
    public static void handleQueriedPurchases(GetPremiumActivity$10 self, BillingResult result, List<Purchase> purchases) {
        GetPremiumActivity.handleUnacknowledgedPurchases(self.activity, result, purchases);
    }
}
