/*
 * Receives Play Billing callbacks for GetPremiumActivity and forwards each one to a static handler
 * along with the activity: product details, acknowledgement responses, purchase updates and
 * purchase queries. Purchase queries are split three ways by kind, so one listener type serves an
 * in-app query, an unacknowledged-purchase check and a restore.
 */
package dev.ralvirex.frames.ui.activities;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * One class covers four callbacks for GetPremiumActivity; only onQueryPurchasesResponse reads kind.
 */
public final /* synthetic */ class GetPremiumBillingListener implements ProductDetailsResponseListener, PurchasesResponseListener, AcknowledgePurchaseResponseListener, PurchasesUpdatedListener {
    public final /* synthetic */ int kind;
    public final /* synthetic */ GetPremiumActivity activity;

    public GetPremiumBillingListener(GetPremiumActivity getPremiumActivity, int kind) {
        this.kind = kind;
        this.activity = getPremiumActivity;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult result, List<ProductDetails> details) {
        // The result and the list are forwarded together, so the handler can read the response
        // code next to the product details.
        GetPremiumActivity.handleProductQuery(this.activity, result, details);
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        // Every acknowledgement response is forwarded here, whatever its response code; this
        // method does no filtering.
        GetPremiumActivity.showAcknowledgeFailure(this.activity, result);
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
        // Kind 1 is the in-app query and kind 2 the unacknowledged-purchase check; 0 and any other
        // value are handled as a restore.
        switch (this.kind) {
            case 1:
                GetPremiumActivity.handleInAppQuery(this.activity, result, list);
                return;
            case 2:
                GetPremiumActivity.handleUnacknowledgedPurchases(this.activity, result, list);
                return;
            default:
                GetPremiumActivity.handleRestoreQuery(this.activity, result, list);
                return;
        }
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        // The billing library may deliver a null purchase list here, and it is forwarded as is to
        // handlePurchaseUpdate.
        GetPremiumActivity.handlePurchaseUpdate(this.activity, result, list);
    }
}
