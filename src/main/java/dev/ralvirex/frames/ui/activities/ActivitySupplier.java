/*
 * Lazily supplies a value for one of two themed activities. Kind 0 calls
 * AboutActivity.provideLazyValue, and any other kind calls MuzeiSettingsActivity.provideLazyValue,
 * once per invoke.
 */
package dev.ralvirex.frames.ui.activities;

import kotlin.jvm.functions.Function0;

import dev.ralvirex.frames.ui.activities.base.BaseThemedActivity;

public final /* synthetic */ class ActivitySupplier implements Function0<Object> {
    public final /* synthetic */ int kind;
    public final /* synthetic */ BaseThemedActivity activity;

    public ActivitySupplier(BaseThemedActivity baseThemedActivity, int kind) {
        this.kind = kind;
        this.activity = baseThemedActivity;
    }

    @Override
    public final Object invoke() {
        // The activity is cast per branch, so kind must agree with its actual class or a
        // ClassCastException follows.
        switch (this.kind) {
            case 0:
                return AboutActivity.provideLazyValue((AboutActivity) this.activity);
            default:
                return MuzeiSettingsActivity.provideLazyValue((MuzeiSettingsActivity) this.activity);
        }
    }
}
