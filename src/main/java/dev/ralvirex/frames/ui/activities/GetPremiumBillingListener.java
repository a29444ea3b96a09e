package dev.ralvirex.frames.ui.activities;

import java.util.List;

/**
 * One class covers four callbacks for GetPremiumActivity; only c() reads kind.
 */
public final /* synthetic */ class GetPremiumBillingListener implements z6.p_2, z6.o_2, z6.a_2, z6.l_2 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ GetPremiumActivity activity;

    public GetPremiumBillingListener(GetPremiumActivity getPremiumActivity, int kind) {
        this.kind = kind;
        this.activity = getPremiumActivity;
    }

    @Override // z6.p_2
    public final void a(z6.g_2 result, z6.s_2 details) {
        GetPremiumActivity.handleProductQuery(this.activity, result, details);
    }

    @Override // z6.a_2
    public final void b(z6.g_2 result) {
        GetPremiumActivity.showAcknowledgeFailure(this.activity, result);
    }

    @Override // z6.o_2
    public final void c(z6.g_2 result, List list) {
        // Kind 1 handles the in-app query and kind 2 the unacknowledged purchases; 0 and every
        // other value go to the restore query.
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

    @Override // z6.l_2
    public final void onPurchasesUpdated(z6.g_2 result, List list) {
        GetPremiumActivity.handlePurchaseUpdate(this.activity, result, list);
    }
}
