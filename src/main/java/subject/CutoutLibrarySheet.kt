/*
 * Builds the library sheet's views in code, then loads the saved cutouts and their thumbnails off
 * the main thread and adds one thumbnail per entry to a horizontal row. A tap closes the sheet and
 * hands the entry to onCutoutPicked; a long press deletes it at once from the library and the row
 * and reports its id. The callbacks are plain fields that start as no-ops.
 */
package subject

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.cutouts.CutoutLibrary
import dev.ralvirex.frames.extensions.context.getMainAccentColor
import dev.ralvirex.frames.extensions.resources.decodeSampledBitmapFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The saved cutouts to pick from, and a button for a new photo. A long press deletes an entry.
 * The host sets the callbacks again after it is recreated.
 */
class CutoutLibrarySheet : BottomSheetDialogFragment() {

    /**
     * Compared with each entry's id when thumbnails are added; the matching entry gets an accent
     * border.
     */
    var selectedId: String = ""
    var onCutoutPicked: (CutoutLibrary.Cutout) -> Unit = {}
    var onPickNew: () -> Unit = {}
    var onEntryDeleted: (String) -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val density = resources.displayMetrics.density
        val pad = (16 * density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        root.addView(TextView(context).apply { setText(R.string.cutout_library_title) })
        // The empty message shows until the load finishes, then stays only when the list is empty.
        val empty = TextView(context).apply { setText(R.string.cutout_library_empty) }
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        root.addView(empty)
        root.addView(HorizontalScrollView(context).apply { addView(row) })
        root.addView(MaterialButton(context).apply {
            setText(R.string.cutout_library_new_photo)
            setOnClickListener {
                dismiss()
                onPickNew()
            }
        })
        // Thumbnails are 96 dp square; at density 3 that is 288 px, passed to the decode and used
        // as the view size.
        val size = (96 * density).toInt()
        viewLifecycleOwner.lifecycleScope.launch {
            // Listing and decoding run on the IO dispatcher and the results come back to the main
            // thread to build views; the launch is tied to the view lifecycle, so it is cancelled
            // when the view is destroyed.
            val entries = withContext(Dispatchers.IO) {
                CutoutLibrary.list(context).map { it to it.file.path.decodeSampledBitmapFile(size, size, android.graphics.Bitmap.Config.ARGB_8888) }
            }
            empty.visibility = if (entries.isEmpty()) View.VISIBLE else View.GONE
            entries.forEach { (cutout, thumb) ->
                row.addView(ImageView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(size, size).apply { marginEnd = pad / 2 }
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setImageBitmap(thumb)
                    contentDescription = getString(R.string.cutout_library_title)
                    if (cutout.id == selectedId) {
                        background = GradientDrawable().apply { setStroke((3 * density).toInt(), context.getMainAccentColor()) }
                    }
                    setOnClickListener {
                        dismiss()
                        onCutoutPicked(cutout)
                    }
                    // Deletion happens without confirmation; removing the last thumbnail brings
                    // back the empty message.
                    setOnLongClickListener { view ->
                        CutoutLibrary.delete(context, cutout.id)
                        row.removeView(view)
                        if (row.childCount == 0) empty.visibility = View.VISIBLE
                        onEntryDeleted(cutout.id)
                        true
                    }
                })
            }
        }
        return root
    }
}
