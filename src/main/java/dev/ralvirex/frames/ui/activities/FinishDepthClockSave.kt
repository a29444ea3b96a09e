/*
 * On a successful save, clears both pending depth bitmaps and reopens the depth clock picker; on
 * failure, shows a short toast instead.
 */
package dev.ralvirex.frames.ui.activities

import android.widget.Toast
import dev.ralvirex.frames.R

internal fun ViewerActivity.finishDepthClockSave(saved: Boolean) {
    if (saved) {
        pendingDepthBg = null
        pendingDepthFg = null
        launchDepthClockPicker()
    } else {
        Toast.makeText(
            this,
            getString(R.string.depth_clock_failed),
            Toast.LENGTH_SHORT
        ).show()
    }
}
