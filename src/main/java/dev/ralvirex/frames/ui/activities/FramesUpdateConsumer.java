/*
 * Receives an AppUpdateInfo and passes it to FramesActivity: kind 0 goes to handleUpdateInfo, and
 * any other kind goes to handleResumedUpdateInfo. invoke always returns Unit, so nothing from the
 * handlers reaches the caller.
 */
package dev.ralvirex.frames.ui.activities;

import com.google.android.play.core.appupdate.AppUpdateInfo;

public final /* synthetic */ class FramesUpdateConsumer implements kotlin.jvm.functions.Function1 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ FramesActivity activity;

    public FramesUpdateConsumer(FramesActivity framesActivity, int kind) {
        this.kind = kind;
        this.activity = framesActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // obj is cast to AppUpdateInfo on both paths, so any other type throws ClassCastException
        // before a handler runs.
        switch (this.kind) {
            case 0:
                FramesActivity.handleUpdateInfo(this.activity, (AppUpdateInfo) obj);
                return kotlin.Unit.INSTANCE;
            default:
                FramesActivity.handleResumedUpdateInfo(this.activity, (AppUpdateInfo) obj);
                return kotlin.Unit.INSTANCE;
        }
    }
}
