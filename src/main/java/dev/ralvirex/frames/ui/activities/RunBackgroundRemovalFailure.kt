/*
 * Resets the background-removal controls after a failed attempt and shows a toast explaining why
 * it failed.
 */
package dev.ralvirex.frames.ui.activities

import android.view.View
import android.widget.Toast
import dev.ralvirex.frames.R
import dev.ralvirex.frames.extensions.resources.sanitizeError

internal fun showBackgroundRemovalFailure(
    activity: WallpaperEditorActivity,
    isModelDownloading: Boolean,
    mlKitCode: Int?,
    e: Exception
) {
    activity.bgRemoveLoading?.visibility = View.GONE
    activity.btnToggleBgRemove?.isEnabled = true

    // Checked in order, so a model that is still downloading takes precedence over both the error
    // code and the exception.
    val message = when {
        isModelDownloading -> activity.getString(R.string.depth_clock_model_downloading)
        // ML Kit error code treated as "feature not supported"
        mlKitCode == 12 -> {
            activity.getString(R.string.ml_feature_not_supported)
        }

        else -> {
            // A null result from sanitizeError falls back to the generic unexpected-error text.
            val detail = sanitizeError(e.message, activity)
                ?: activity.getString(R.string.unexpected_error_occurred)
            activity.getString(R.string.editor_background_removal_failed, detail)
        }
    }
    // The downloading notice gets a long toast, while other failures get a short one.
    Toast.makeText(
        activity,
        message,
        if (isModelDownloading) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    )
        .show()
}
