/*
 * Supplies ViewerActivity's parts on demand by kind: 0 the wallpaper, 1 the toolbar, 2 the image
 * view, 3 the details sheet, 4 the download listener, 5 the favorites view model, and any other
 * value the set-as options. Each invoke calls its provider again and returns an Object the caller
 * must cast.
 */
package dev.ralvirex.frames.ui.activities;

import kotlin.jvm.functions.Function0;

public final /* synthetic */ class ViewerActivitySupplier implements Function0<Object> {
    public final /* synthetic */ int kind;
    public final /* synthetic */ ViewerActivity activity;

    public ViewerActivitySupplier(ViewerActivity viewerActivity, int kind) {
        this.kind = kind;
        this.activity = viewerActivity;
    }

    @Override // Function0
    public final Object invoke() {
        // Numbers must match the creation sites: a kind of 7 or a negative one quietly returns the
        // set-as options instead of failing.
        switch (this.kind) {
            case 0:
                return ViewerActivity.provideWallpaper(this.activity);
            case 1:
                return ViewerActivity.provideToolbar(this.activity);
            case 2:
                return ViewerActivity.provideImageView(this.activity);
            case 3:
                return ViewerActivity.provideDetailsSheet(this.activity);
            case 4:
                return ViewerActivity.provideDownloadListener(this.activity);
            case 5:
                return ViewerActivity.provideFavoritesViewModel(this.activity);
            default:
                return ViewerActivity.provideSetAsOptions(this.activity);
        }
    }
}
