/*
 * Defers one of four GetPremiumActivity outcomes to a Runnable, picked by kind: 0 shows
 * subscription success, 1 purchase failure, 2 grants the purchase locally, and any other value
 * shows cancellation. It holds no result data, so each handler works only from the activity.
 */
package dev.ralvirex.frames.ui.activities;

public final /* synthetic */ class GetPremiumRunnable implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ GetPremiumActivity activity;

    public GetPremiumRunnable(GetPremiumActivity getPremiumActivity, int kind) {
        this.kind = kind;
        this.activity = getPremiumActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                GetPremiumActivity.showSubscriptionSuccess(this.activity);
                return;
            case 1:
                GetPremiumActivity.showPurchaseFailed(this.activity);
                return;
            case 2:
                GetPremiumActivity.grantLocalPurchase(this.activity);
                return;
            default:
                GetPremiumActivity.showPurchaseCanceled(this.activity);
                return;
        }
    }
}
