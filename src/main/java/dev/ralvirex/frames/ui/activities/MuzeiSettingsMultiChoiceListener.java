/*
 * Forwards each check-box toggle in a multi-choice dialog to
 * MuzeiSettingsActivity.onChoiceToggled, along with the stored choices list, the index of the
 * pressed item and its new checked state.
 */
package dev.ralvirex.frames.ui.activities;

import android.content.DialogInterface;

import java.util.ArrayList;

public final /* synthetic */ class MuzeiSettingsMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final /* synthetic */ ArrayList choices;

    public MuzeiSettingsMultiChoiceListener(ArrayList arrayList) {
        this.choices = arrayList;
    }

    @Override // android.content.DialogInterface.OnMultiChoiceClickListener
    public final void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        MuzeiSettingsActivity.onChoiceToggled(this.choices, dialogInterface, which, isChecked);
    }
}
