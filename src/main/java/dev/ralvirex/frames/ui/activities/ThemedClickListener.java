/*
 * Routes view clicks for two themed activities by kind: 0 to
 * MuzeiSettingsActivity.onSettingClicked, 1 to MuzeiSettingsActivity.onOptionClicked, and any
 * other value to FramesActivity.onViewClicked. The clicked view is passed along, so one handler
 * can serve several views.
 */
package dev.ralvirex.frames.ui.activities;

import android.view.View;

import dev.ralvirex.frames.ui.activities.base.BaseThemedActivity;

public final /* synthetic */ class ThemedClickListener implements View.OnClickListener {
    public final /* synthetic */ int kind;
    public final /* synthetic */ BaseThemedActivity activity;

    public ThemedClickListener(BaseThemedActivity baseThemedActivity, int kind) {
        this.kind = kind;
        this.activity = baseThemedActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 and 1 need a MuzeiSettingsActivity and other values need a FramesActivity;
        // otherwise the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                MuzeiSettingsActivity.onSettingClicked((MuzeiSettingsActivity) this.activity, view);
                return;
            case 1:
                MuzeiSettingsActivity.onOptionClicked((MuzeiSettingsActivity) this.activity, view);
                return;
            default:
                FramesActivity.onViewClicked((FramesActivity) this.activity, view);
                return;
        }
    }
}
