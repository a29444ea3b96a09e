/*
 * Restores the background-removal toggle and hides its loading view, then tells the user in a long
 * toast that the image is too large.
 */
package dev.ralvirex.frames.ui.activities

import android.view.View
import android.widget.Toast
import dev.ralvirex.frames.R

internal fun showBackgroundRemovalTooLarge(activity: WallpaperEditorActivity) {
    activity.bgRemoveLoading?.visibility = View.GONE
    activity.btnToggleBgRemove?.isEnabled = true
    Toast.makeText(
        activity,
        activity.getString(R.string.editor_background_removal_image_too_large),
        Toast.LENGTH_LONG
    )
        .show()
}
