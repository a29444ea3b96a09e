/*
 * Runs a Material container transform between a tapped view in one activity and the whole content
 * view of the activity it opens. The caller passes the view and a name to
 * containerTransformOptions and puts the same name in the intent under
 * EXTRA_CONTAINER_TRANSFORM_NAME. The opened activity calls applyContainerTransformEnter, which
 * gives its content view that name and installs enter and return transitions built by
 * buildContainerTransform.
 */
package dev.ralvirex.frames.extensions.views

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.animation.PathInterpolator
import com.google.android.material.R
import com.google.android.material.motion.MotionUtils
import com.google.android.material.transition.platform.MaterialContainerTransform
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import dev.ralvirex.frames.extensions.context.getPreferences

/**
 * The launching and opened activities must both use this key, because the lookup uses its string
 * value, not the constant's name.
 */
const val EXTRA_CONTAINER_TRANSFORM_NAME = "EXTRA_TRANSITION_NAME"

private const val DEFAULT_ENTER_DURATION = 450L

private const val DEFAULT_RETURN_DURATION = 400L

/**
 * Sets up MaterialContainerTransform enter and return transitions for the shared element
 * named by [EXTRA_CONTAINER_TRANSFORM_NAME] in the intent. Returns true when that name was found.
 */
fun Activity.applyContainerTransformEnter(
    enterDuration: Long = DEFAULT_ENTER_DURATION,
    returnDuration: Long = DEFAULT_RETURN_DURATION
): Boolean {
    // When there is no intent or no extra, nothing on the window is changed and false is returned.
    val transitionName = intent?.getStringExtra(EXTRA_CONTAINER_TRANSFORM_NAME) ?: return false
    setEnterSharedElementCallback(MaterialContainerTransformSharedElementCallback())
    // The content view gets the name the launching activity gave the card, so the two are matched
    // as one shared element.
    findViewById<View>(android.R.id.content).transitionName = transitionName
    window.sharedElementEnterTransition = buildContainerTransform(enterDuration, true)
    window.sharedElementReturnTransition = buildContainerTransform(returnDuration, false)
    return true
}

private fun Activity.buildContainerTransform(
    duration: Long,
    entering: Boolean
): MaterialContainerTransform = MaterialContainerTransform().apply {
    addTarget(android.R.id.content)
    this.duration = duration
    fadeMode = MaterialContainerTransform.FADE_MODE_THROUGH
    scrimColor = Color.TRANSPARENT
    isElevationShadowEnabled = false
    // Only the enter transition narrows the fade to the first 40% of progress; the return keeps
    // the default thresholds.
    if (entering) {
        fadeProgressThresholds = MaterialContainerTransform.ProgressThresholds(0f, 0.4f)
    }
    // Uses the theme's emphasized easing, or this cubic curve if the theme does not define one.
    interpolator = MotionUtils.resolveThemeInterpolator(
        this@buildContainerTransform,
        R.attr.motionEasingEmphasizedInterpolator,
        PathInterpolator(0.2f, 0f, 0f, 1f)
    )
}

/**
 * Gives [card] the transition name and returns scene transition options for it, or null
 * when animations are disabled.
 */
fun Activity.containerTransformOptions(card: View, transitionName: String): ActivityOptionsCompat? {
    // A null result lets the caller start the activity without scene transition options.
    if (!getPreferences().animationsEnabled) return null
    ViewCompat.setTransitionName(card, transitionName)
    return ActivityOptionsCompat.makeSceneTransitionAnimation(this, card, transitionName)
}
