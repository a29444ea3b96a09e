package dev.ralvirex.frames.ui.activities;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import dev.ralvirex.frames.data.Preferences;

import java.util.List;

/**
 * Re-checks the premium state when the screen returns: the state shown is the granted one,
 * which only a verified purchase sets.
 */
public final class GetPremiumActivity$11 {
    private final GetPremiumActivity activity;

    public GetPremiumActivity$11(GetPremiumActivity activity) {
        this.activity = activity;
    }

    public void check() {
        BillingClient client = activity.getBillingClient();
        if (!client.isReady()) return;
        client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (result, purchases) -> onPurchasesQueried(this, result, purchases));
    }

    public static void onPurchasesQueried(GetPremiumActivity$11 self, BillingResult result, List<Purchase> purchases) {
        boolean premium = new Preferences(self.activity).isPremium();
        self.activity.runOnUiThread(new GetPremiumFlagRunnable(self, premium, 0));
    }

    public static void onPremiumStateChanged(GetPremiumActivity$11 self, boolean premium) {
        new GetPremiumFlagRunnable(self.activity, premium, 1).run();
    }
}
