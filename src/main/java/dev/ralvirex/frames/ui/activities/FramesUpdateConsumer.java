package dev.ralvirex.frames.ui.activities;

import com.google.android.play.core.appupdate.AppUpdateInfo;

/**
 * Passes an AppUpdateInfo to FramesActivity; kind picks the first check or the check made on
 * resume.
 */
public final /* synthetic */ class FramesUpdateConsumer implements ia.l_2 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ FramesActivity activity;

    public FramesUpdateConsumer(FramesActivity framesActivity, int kind) {
        this.kind = kind;
        this.activity = framesActivity;
    }

    @Override // ia.l_2
    public final Object invoke(Object obj) {
        // Only kind 0 reaches handleUpdateInfo; every other kind goes to handleResumedUpdateInfo.
        switch (this.kind) {
            case 0:
                return FramesActivity.handleUpdateInfo(this.activity, (AppUpdateInfo) obj);
            default:
                return FramesActivity.handleResumedUpdateInfo(this.activity, (AppUpdateInfo) obj);
        }
    }
}
