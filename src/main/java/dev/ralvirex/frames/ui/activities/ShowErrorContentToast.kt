/*
 * Shows a short toast with action_error_content; call it on the main thread.
 */
package dev.ralvirex.frames.ui.activities

import android.widget.Toast
import dev.ralvirex.frames.R

internal fun ViewerActivity.showErrorContentToast() {
    Toast.makeText(this, getString(R.string.action_error_content), Toast.LENGTH_SHORT).show()
}
