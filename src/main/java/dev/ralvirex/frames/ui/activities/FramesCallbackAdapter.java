/*
 * One object answers four different callbacks: Play Services task success and completion, billing
 * purchase queries and window insets. Each is forwarded to a static handler together with the
 * single stored target. The callback that fires decides how target is cast, so the creator must
 * supply the type that callback expects. Only onSuccess and onQueryPurchasesResponse read kind,
 * and they use different numbers.
 */
package dev.ralvirex.frames.ui.activities;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import dev.ralvirex.frames.ui.widgets.FramesBottomNavigationView;

import java.util.List;

public final /* synthetic */ class FramesCallbackAdapter implements PurchasesResponseListener, OnCompleteListener, OnSuccessListener, OnApplyWindowInsetsListener {
    public final /* synthetic */ int kind;
    /**
     * The expected type depends on the callback: FramesUpdateConsumer for onSuccess,
     * GetPremiumActivity$10 or $11 for purchase queries, FramesBottomNavigationView for insets,
     * and Function0 for onComplete.
     */
    public final /* synthetic */ Object target;

    public FramesCallbackAdapter(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        // Only kind 3 reaches forwardUpdateInfo; every other value, for example 4, goes to
        // forwardResumedUpdateInfo.
        switch (this.kind) {
            case 3:
                FramesActivity.forwardUpdateInfo((FramesUpdateConsumer) this.target, obj);
                return;
            default:
                FramesActivity.forwardResumedUpdateInfo((FramesUpdateConsumer) this.target, obj);
                return;
        }
    }

    @Override // com.android.billingclient.api.PurchasesResponseListener
    public final void onQueryPurchasesResponse(BillingResult result, List list) {
        // Kind 0 selects GetPremiumActivity$10, and any other value selects GetPremiumActivity$11.
        switch (this.kind) {
            case 0:
                GetPremiumActivity$10.onPurchasesQueried((GetPremiumActivity$10) this.target, result, list);
                return;
            default:
                GetPremiumActivity$11.onPurchasesQueried((GetPremiumActivity$11) this.target, result, list);
                return;
        }
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Whatever insets the handler returns are given back to the view system, so
        // applyNavigationInsets decides what is consumed.
        return ViewerActivity.applyNavigationInsets((FramesBottomNavigationView) this.target, view, insets);
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        FramesActivity.onTaskComplete((kotlin.jvm.functions.Function0) this.target, task);
    }
}
