/*
 * Installs a gallery bitmap as the editor's new source image, or toasts a load failure when it is
 * null. If the launching intent named the bg_remove tool, that tool is then selected.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Bitmap
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import dev.ralvirex.frames.R

internal fun WallpaperEditorActivity.loadFromGalleryUriSuccess(bitmap: Bitmap?) {
    if (bitmap != null) {
        originalBitmap = bitmap
        displayedBitmap = bitmap
        previewImage?.setImageBitmap(bitmap)
        // A new image starts with an empty undo history, and the undo button is refreshed to match
        // it.
        history.clear()
        updateUndoButton()
        resetEditorState()
        extractPalette(bitmap)
        if (intent.getStringExtra("openTool") == "bg_remove") {
            val ids = listOf(
                R.id.btn_tool_crop, R.id.btn_tool_blur, R.id.btn_tool_text_brush,
                R.id.btn_tool_glass, R.id.btn_tool_filters, R.id.btn_tool_grain,
                R.id.btn_tool_saturation, R.id.btn_tool_pixel_art, R.id.btn_tool_brightness,
                R.id.btn_tool_contrast, R.id.btn_tool_vignette, R.id.btn_tool_color_grade,
                R.id.btn_tool_glitch, R.id.btn_tool_bg_remove
            )
            // Checks only the background-removal button and unchecks the others; ids with no
            // button are skipped.
            ids.forEach { findViewById<MaterialButton>(it)?.isChecked = (it == R.id.btn_tool_bg_remove) }
            onToolSelected(R.id.btn_tool_bg_remove)
        }
    } else {
        Toast.makeText(this, getString(R.string.editor_failed_to_load_image), Toast.LENGTH_SHORT).show()
    }
}
