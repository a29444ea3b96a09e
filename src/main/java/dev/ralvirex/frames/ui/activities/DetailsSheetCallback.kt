/*
 * Reacts to the details bottom sheet. Dragging or expanding hides the menu, and the sheet hint is
 * cancelled or marked seen. Collapsing realigns the preview to the card. Sliding fades a
 * click-blocking scrim.
 */
package dev.ralvirex.frames.ui.activities

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import androidx.core.math.MathUtils

internal class DetailsSheetCallback(private val activity: ViewerActivity) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_EXPANDED) {
            activity.toggleMenu(false)
        }
        if (newState == BottomSheetBehavior.STATE_DRAGGING) activity.cancelSheetHint()
        if (newState == BottomSheetBehavior.STATE_EXPANDED) activity.markSheetHintSeen()
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            // Posted so the sync runs after the current state callback has finished.
            bottomSheet.post { activity.syncPreviewToCollapsedCard(bottomSheet) }
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // slideOffset runs from -1 (hidden) to 1 (expanded), so clamping keeps the scrim gone at
        // or below the collapsed position.
        val progress = MathUtils.clamp(slideOffset, 0f, 1f)
        val scrim = activity.sheetScrim ?: return
        if (progress <= 0f) {
            scrim.alpha = 0f
            scrim.isClickable = false
            scrim.visibility = View.GONE
            return
        }

        scrim.visibility = View.VISIBLE
        // Half open (0.5) gives an alpha of 0.225, and full expansion peaks at 0.45.
        scrim.alpha = progress * 0.45f
        scrim.isClickable = true
    }
}
