/*
 * Watches draws on a root view and reacts only once, using a flag stored on the activity. On a
 * later message it detaches itself and queues the activity's startup callbacks.
 */
package dev.ralvirex.frames.ui.activities

import android.view.View
import android.view.ViewTreeObserver

/**
 * Handles the first draw only once, then schedules the deferred startup work
 * with staggered delays.
 */
class FirstDrawListener(
    private val activity: FramesActivity,
    private val root: View,
) : ViewTreeObserver.OnDrawListener {
    override fun onDraw() {
        if (activity.firstDrawObserved) return
        activity.firstDrawObserved = true
        // Posting runs the cleanup after the current draw pass, so the listener is not removed
        // during its own dispatch.
        root.post {
            handleFirstDraw(root, activity)
        }
    }

    companion object {
        private fun handleFirstDraw(view: View, activity: FramesActivity) {
            activity.firstDrawListener?.let {
                if (view.viewTreeObserver.isAlive) {
                    view.viewTreeObserver.removeOnDrawListener(it)
                }
            }
            activity.firstDrawListener = null
            // The listener is already detached here, so a closing activity simply gets no startup
            // callbacks.
            if (activity.isFinishing || activity.isDestroyed) return
            view.postDelayed(activity.postFirstDrawAdsReady, 1_000L)
            view.postDelayed(activity.deferredProAnimations, 1_250L)
            view.postDelayed(activity.deferredStartupWork, 2_000L)
            view.postDelayed(activity.fullyDrawnFallback, 4_000L)
        }
    }
}
