/*
 * Decodes a picked photo on the IO dispatcher, hides the loading view, and shows an error toast if
 * decoding failed; otherwise a dialog asks whether to cut the photo out before adding it as a
 * layer.
 */
package dev.ralvirex.frames.ui.diy

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dev.ralvirex.frames.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DiyWallpaperActivity.importPhoto(uri: Uri) {
    val bitmap: Bitmap? = withContext(Dispatchers.IO) { decodeImportedPhoto(uri) }
    loading?.visibility = View.GONE
    if (bitmap == null) {
        Toast.makeText(this, getString(R.string.unexpected_error_occurred), Toast.LENGTH_SHORT).show()
        return
    }
    // Each button passes the bitmap to addPhotoLayer; cancelling the dialog recycles it instead.
    MaterialAlertDialogBuilder(this)
        .setTitle(R.string.diy_cutout_dialog_title)
        .setMessage(R.string.diy_cutout_dialog_message)
        .setPositiveButton(R.string.diy_cutout_remove) { _, _ -> addPhotoLayer(bitmap, cutOut = true) }
        .setNegativeButton(R.string.diy_cutout_keep) { _, _ -> addPhotoLayer(bitmap, cutOut = false) }
        .setOnCancelListener { bitmap.recycle() }
        .show()
}
