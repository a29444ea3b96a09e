/*
 * Captures a billing result and a purchase list so they can be handled later in run. Kind 0 gives
 * them to GetPremiumActivity$10.handleQueriedPurchases, and any other kind to
 * GetPremiumActivity.handleRestoreResult. The owner is cast per branch, so kind must match whether
 * it is the $10 instance or the activity.
 */
package dev.ralvirex.frames.ui.activities;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public final /* synthetic */ class GetPremiumTask implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object owner;
    public final /* synthetic */ BillingResult result;
    /**
     * Keeps the list object it was given, so any change to that list before run executes is seen
     * by the handler.
     */
    public final /* synthetic */ List purchases;

    public GetPremiumTask(Object obj, BillingResult result, List list, int kind) {
        this.kind = kind;
        this.owner = obj;
        this.result = result;
        this.purchases = list;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                GetPremiumActivity$10.handleQueriedPurchases((GetPremiumActivity$10) this.owner, this.result, this.purchases);
                return;
            default:
                GetPremiumActivity.handleRestoreResult((GetPremiumActivity) this.owner, this.result, this.purchases);
                return;
        }
    }
}
