/*
 * Supplies SettingsActivity parts on demand: kind 0 returns the settings fragment from
 * provideSettingsFragment, and any other kind returns the toolbar from provideToolbar, calling the
 * provider again on every invoke.
 */
package dev.ralvirex.frames.ui.activities;

import kotlin.jvm.functions.Function0;

public final /* synthetic */ class SettingsActivitySupplier implements Function0<Object> {
    public final /* synthetic */ int kind;
    public final /* synthetic */ SettingsActivity activity;

    public SettingsActivitySupplier(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SettingsActivity.provideSettingsFragment(this.activity);
            default:
                return SettingsActivity.provideToolbar(this.activity);
        }
    }
}
