/*
 * Receives the result of an activity launched through the Activity Result API and passes it, with
 * the ViewerActivity that registered it, to ViewerActivity.handleEvent, which reads the result
 * code and data.
 */
package dev.ralvirex.frames.ui.activities;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final /* synthetic */ class ViewerActivityListener implements ActivityResultCallback<ActivityResult> {
    public final /* synthetic */ ViewerActivity activity;

    public ViewerActivityListener(ViewerActivity viewerActivity) {
        this.activity = viewerActivity;
    }

    @Override // ActivityResultCallback
    public final void onActivityResult(ActivityResult event) {
        ViewerActivity.handleEvent(this.activity, event);
    }
}
