/*
 * Adapts five one-argument callbacks behind ia.l_2, and what target and second hold changes with
 * kind. Kinds 0 and 1 serve ViewerActivity, for a loaded wallpaper list and a message dialog; 2
 * serves a license dialog, 3 a permissions snackbar, and any other value the settings locale
 * dialog. invoke casts both stored objects and the argument to that branch's types, so creators
 * must pass them in matching positions.
 */
package dev.ralvirex.frames.ui.activities;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import dev.ralvirex.frames.data.models.Wallpaper;
import dev.ralvirex.frames.ui.activities.base.BaseLicenseCheckerActivity;
import dev.ralvirex.frames.ui.activities.base.BasePermissionsRequestActivity;
import dev.ralvirex.frames.ui.activities.base.PermissionsResult;
import dev.ralvirex.frames.ui.fragments.SettingsFragment;

import java.util.List;
import java.util.Locale;

public final /* synthetic */ class ViewerDialogFunction implements ia.l_2 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object target;
    public final /* synthetic */ Object second;

    /**
     * The argument order is target, kind, then second.
     */
    public /* synthetic */ ViewerDialogFunction(Object obj, int kind, Object obj2) {
        this.kind = kind;
        this.target = obj;
        this.second = obj2;
    }

    @Override // ia.l_2
    public final Object invoke(Object obj) {
        MaterialAlertDialogBuilder materialAlertDialogBuilder;
        switch (this.kind) {
            case 0:
                // For kind 0, target is the ViewerActivity, second the Wallpaper the list belongs
                // to, and obj the loaded list.
                Wallpaper wallpaper = (Wallpaper) this.second;
                List list = (List) obj;
                return ViewerActivity.onWallpaperListLoaded((ViewerActivity) this.target, wallpaper, list);
            case 1:
                return ViewerActivity.buildMessageDialog((ViewerActivity) this.target, (String) this.second, (MaterialAlertDialogBuilder) obj);
            case 2:
                materialAlertDialogBuilder = (MaterialAlertDialogBuilder) obj;
                // The positions flip here: target holds the String and second the activity, unlike
                // kind 1.
                String str = (String) this.target;
                return BaseLicenseCheckerActivity.buildLicenseDialog(str, (BaseLicenseCheckerActivity) this.second, materialAlertDialogBuilder);
            case 3:
                // target is the PermissionsResult, second the requesting activity, and obj the
                // Snackbar to configure.
                return BasePermissionsRequestActivity.configureSnackbar((PermissionsResult) this.target, (BasePermissionsRequestActivity) this.second, (Snackbar) obj);
            default:
                materialAlertDialogBuilder = (MaterialAlertDialogBuilder) obj;
                // target is the list of locales and second the Locale handed to buildLocaleDialog
                // with the builder.
                return SettingsFragment.buildLocaleDialog((List) this.target, (Locale) this.second, materialAlertDialogBuilder);
        }
    }
}
