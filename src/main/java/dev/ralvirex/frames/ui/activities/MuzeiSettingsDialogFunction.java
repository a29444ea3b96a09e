/*
 * Covers two dialog steps for MuzeiSettingsActivity that share one list of choices: one builds the
 * multi-choice dialog from a MaterialAlertDialogBuilder, and the other handles confirmation with
 * the DialogInterface. The constructor's argument order, not a parameter, fixes which step runs.
 */
package dev.ralvirex.frames.ui.activities;

import kotlin.jvm.functions.Function1;

import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

public final /* synthetic */ class MuzeiSettingsDialogFunction implements Function1<Object, Object> {
    public final /* synthetic */ int kind;
    public final /* synthetic */ MuzeiSettingsActivity activity;
    public final /* synthetic */ ArrayList list;

    /**
     * Activity first, then list: sets kind 0, so invoke expects a DialogInterface and calls
     * onChoicesConfirmed.
     */
    public MuzeiSettingsDialogFunction(MuzeiSettingsActivity muzeiSettingsActivity, ArrayList arrayList) {
        this.kind = 0;
        this.activity = muzeiSettingsActivity;
        this.list = arrayList;
    }

    /**
     * List first, then activity: sets kind 1, so invoke expects a MaterialAlertDialogBuilder and
     * calls buildChoicesDialog.
     */
    public MuzeiSettingsDialogFunction(ArrayList arrayList, MuzeiSettingsActivity muzeiSettingsActivity) {
        this.kind = 1;
        this.list = arrayList;
        this.activity = muzeiSettingsActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return MuzeiSettingsActivity.onChoicesConfirmed(this.activity, this.list, (DialogInterface) obj);
            default:
                return MuzeiSettingsActivity.buildChoicesDialog(this.list, this.activity, (MaterialAlertDialogBuilder) obj);
        }
    }
}
