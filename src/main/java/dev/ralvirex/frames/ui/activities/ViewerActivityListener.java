package dev.ralvirex.frames.ui.activities;

import e4.i_2;

/**
 * Forwards each event to ViewerActivity.handleEvent unchanged, with no filtering.
 */
public final /* synthetic */ class ViewerActivityListener implements e4.g_2 {
    public final /* synthetic */ ViewerActivity activity;

    public ViewerActivityListener(ViewerActivity viewerActivity) {
        this.activity = viewerActivity;
    }

    @Override // e4.g_2
    public final void c(i_2 event) {
        ViewerActivity.handleEvent(this.activity, event);
    }
}
