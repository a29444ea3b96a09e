/*
 * The no-argument counterpart behind ia.a_2 stores two objects and calls one of four handlers by
 * kind. Kind 0 gives a ViewerActivity and a Wallpaper to provideWallpaperDetails; 1 and 2 give
 * SettingsFragment a Preference or a Locale; any other value gives an ia.p_2 and a Wallpaper to
 * WallpaperViewHolder.invokeWallpaperCallback. Each branch casts target and second, so creators
 * must pair kind with matching objects.
 */
package dev.ralvirex.frames.ui.activities;

import androidx.preference.Preference;

import dev.ralvirex.frames.data.models.Wallpaper;
import dev.ralvirex.frames.ui.fragments.SettingsFragment;
import dev.ralvirex.frames.ui.viewholders.WallpaperViewHolder;

import java.util.Locale;

public final /* synthetic */ class ViewerWallpaperSupplier implements ia.a_2 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object target;
    public final /* synthetic */ Object second;

    /**
     * Same argument order as ViewerDialogFunction: target, kind, then second.
     */
    public /* synthetic */ ViewerWallpaperSupplier(Object obj, int kind, Object obj2) {
        this.kind = kind;
        this.target = obj;
        this.second = obj2;
    }

    @Override // ia.a_2
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ViewerActivity.provideWallpaperDetails((ViewerActivity) this.target, (Wallpaper) this.second);
            case 1:
                return SettingsFragment.onPreferenceAction((SettingsFragment) this.target, (Preference) this.second);
            case 2:
                return SettingsFragment.onLocaleSelected((SettingsFragment) this.target, (Locale) this.second);
            default:
                return WallpaperViewHolder.invokeWallpaperCallback((ia.p_2) this.target, (Wallpaper) this.second);
        }
    }
}
