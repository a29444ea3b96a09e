/*
 * Supplies FramesActivity's parts on demand by kind: 0 the app update manager, 1 the consent
 * manager, 2 the bottom navigation, 3 the view pager, and any other value the toolbar. Each invoke
 * calls the provider again.
 */
package dev.ralvirex.frames.ui.activities;

public final /* synthetic */ class FramesSupplier implements kotlin.jvm.functions.Function0 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ FramesActivity activity;

    public FramesSupplier(FramesActivity framesActivity, int kind) {
        this.kind = kind;
        this.activity = framesActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Any kind outside 0 to 3, including a negative one, falls to provideToolbar rather than
        // failing.
        switch (this.kind) {
            case 0:
                return FramesActivity.provideAppUpdateManager(this.activity);
            case 1:
                return FramesActivity.provideConsentManager(this.activity);
            case 2:
                return FramesActivity.provideBottomNavigation(this.activity);
            case 3:
                return FramesActivity.provideViewPager(this.activity);
            default:
                return FramesActivity.provideToolbar(this.activity);
        }
    }
}
