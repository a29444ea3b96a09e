/*
 * Pushes an undo state, then stores the refined bitmap, sets usePng, relabels the toggle as
 * restore and schedules a preview render.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Bitmap
import android.view.View
import dev.ralvirex.frames.R

internal fun WallpaperEditorActivity.runBackgroundRemovalSuccess(refinedBitmap: Bitmap) {
    bgRemoveLoading?.visibility = View.GONE
    btnToggleBgRemove?.isEnabled = true
    pushUndoState()
    bgRemovedBitmap = refinedBitmap
    usePng = true
    btnToggleBgRemove?.text = getString(R.string.editor_restore_background)
    schedulePreviewRender()
}
