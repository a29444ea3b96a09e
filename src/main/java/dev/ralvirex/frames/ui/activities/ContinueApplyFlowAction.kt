package dev.ralvirex.frames.ui.activities

import android.widget.Toast
import com.google.android.material.button.MaterialButton
import dev.ralvirex.frames.R

/**
 * Re-enable the Apply button; on failure show a toast, otherwise launch
 * the depth-clock picker.
 */
internal fun DepthClockStudioActivity.finishApplyFlow(saved: Boolean) {
    // Re-enabled on both paths, so the user can retry after a failed save.
    findViewById<MaterialButton>(R.id.btn_studio_apply)?.isEnabled = true
    if (!saved) {
        Toast.makeText(this, getString(R.string.depth_clock_failed), Toast.LENGTH_SHORT).show()
        return
    }
    launchDepthClockPicker()
}
