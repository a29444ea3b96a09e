/*
 * Ends a background-removal run that found no subject by hiding the loading view, re-enabling the
 * toggle and toasting.
 */
package dev.ralvirex.frames.ui.activities

import android.view.View
import android.widget.Toast
import dev.ralvirex.frames.R

internal fun WallpaperEditorActivity.runBackgroundRemovalNoSubjects() {
    bgRemoveLoading?.visibility = View.GONE
    btnToggleBgRemove?.isEnabled = true
    Toast.makeText(this, getString(R.string.editor_no_subjects_detected), Toast.LENGTH_SHORT).show()
}
