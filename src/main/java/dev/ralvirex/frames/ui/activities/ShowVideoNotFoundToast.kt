/*
 * Shows a short toast with error_video_not_found; call it on the main thread.
 */
package dev.ralvirex.frames.ui.activities

import android.widget.Toast
import dev.ralvirex.frames.R

internal fun ViewerActivity.showVideoNotFoundToast() {
    Toast.makeText(this, getString(R.string.error_video_not_found), Toast.LENGTH_SHORT).show()
}
