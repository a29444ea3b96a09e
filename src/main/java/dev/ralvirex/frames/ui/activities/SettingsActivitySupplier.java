package dev.ralvirex.frames.ui.activities;

public final /* synthetic */ class SettingsActivitySupplier implements ia.a_2 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ SettingsActivity activity;

    public SettingsActivitySupplier(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
    }

    @Override // ia.a_2
    public final Object invoke() {
        // Kind 0 yields the settings fragment; all other kinds yield the toolbar.
        switch (this.kind) {
            case 0:
                return SettingsActivity.provideSettingsFragment(this.activity);
            default:
                return SettingsActivity.provideToolbar(this.activity);
        }
    }
}
