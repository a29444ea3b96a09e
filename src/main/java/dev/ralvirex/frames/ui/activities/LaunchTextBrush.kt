/*
 * Starts the given text-brush intent, adding the image path under tb_image_path only when a path
 * is supplied.
 */
package dev.ralvirex.frames.ui.activities

import android.content.Intent

internal fun WallpaperEditorActivity.launchTextBrush(
    imagePath: String?,
    tbIntent: Intent
) {
    if (imagePath != null) {
        tbIntent.putExtra("tb_image_path", imagePath)
    }
    startActivity(tbIntent)
}
