/*
 * Carries a boolean fixed at construction into a later run call. Kind 0 passes it to
 * onPremiumStateChanged on a GetPremiumActivity$11, and any other kind passes it to
 * GetPremiumActivity.updatePurchaseState.
 */
package dev.ralvirex.frames.ui.activities;

public final /* synthetic */ class GetPremiumFlagRunnable implements Runnable {
    public final /* synthetic */ boolean flag;
    public final /* synthetic */ int kind;
    /**
     * Cast per branch, so it must be a GetPremiumActivity$11 for kind 0 and a GetPremiumActivity
     * otherwise.
     */
    public final /* synthetic */ Object owner;

    public GetPremiumFlagRunnable(Object obj, boolean flag, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.owner = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                GetPremiumActivity$11.onPremiumStateChanged((GetPremiumActivity$11) this.owner, this.flag);
                return;
            default:
                GetPremiumActivity.updatePurchaseState((GetPremiumActivity) this.owner, this.flag);
                return;
        }
    }
}
