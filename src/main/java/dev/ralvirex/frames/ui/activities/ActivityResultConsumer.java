/*
 * Routes one Function1 callback to either the collection screen or the viewer, chosen by kind.
 * Kind 0 hands a List to CollectionActivity.onListChanged, and any other value hands a Drawable to
 * ViewerActivity.onDrawableLoaded.
 */
package dev.ralvirex.frames.ui.activities;

import android.graphics.drawable.Drawable;

import dev.ralvirex.frames.ui.activities.base.BaseFavoritesConnectedActivity;

import java.util.List;

public final /* synthetic */ class ActivityResultConsumer implements kotlin.jvm.functions.Function1 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ BaseFavoritesConnectedActivity activity;

    public ActivityResultConsumer(BaseFavoritesConnectedActivity baseFavoritesConnectedActivity, int kind) {
        this.kind = kind;
        this.activity = baseFavoritesConnectedActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The stored activity is cast to match the branch, so kind 0 paired with anything but a
        // CollectionActivity throws ClassCastException.
        switch (this.kind) {
            case 0:
                CollectionActivity.onListChanged((CollectionActivity) this.activity, (List) obj);
                // Returns Unit because onListChanged's result is not passed back to the caller.
                return kotlin.Unit.INSTANCE;
            default:
                return ViewerActivity.onDrawableLoaded((ViewerActivity) this.activity, (Drawable) obj);
        }
    }
}
