package dev.ralvirex.frames.ui.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

// Applies the final visibility and margins of the actions row once its show/hide animation finishes.
internal class ActionsRowAnimatorListener(
    private val cancelled: Ref.BooleanRef,
    private val hidden: Boolean,
    private val view: View,
    private val lp: ViewGroup.MarginLayoutParams,
    private val fragment: WallpapersFragment,
) : AnimatorListenerAdapter() {

    // Called when the animation for this component has been cancelled.
    override fun onAnimationCancel(animation: Animator) {
        // Android calls onAnimationEnd right after a cancel, so this flag stops that call from
        // settling the row.
        cancelled.element = true
        fragment.actionsRowAnimator = null
    }

    // Skipped if the animation was cancelled; otherwise settles the row in its hidden or expanded state.
    override fun onAnimationEnd(animation: Animator) {
        if (cancelled.element) return
        if (hidden) {
            view.visibility = View.GONE
            // Zero height and margins remove all the space the row took.
            lp.height = 0
            lp.topMargin = 0
            lp.bottomMargin = 0
        } else {
            view.visibility = View.VISIBLE
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.topMargin = fragment.actionsRowExpandedTopMargin
            lp.bottomMargin = fragment.actionsRowExpandedBottomMargin
        }
        // Resets the animated properties so the next animation starts from rest.
        view.alpha = 1f
        view.translationY = 0f
        // Reassigning layoutParams requests a relayout so the new height and margins take effect.
        view.layoutParams = lp
        fragment.actionsRowAnimator = null
    }
}
