/*
 * Builds a one-button bottom sheet in code whose tap sends an empty fragment result under
 * REQUEST_KEY and closes the sheet; a listener registered for that key on the same fragment
 * manager receives it.
 */
package sheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import dev.ralvirex.frames.R

/** The editor's save sheet: confirming posts [REQUEST_KEY] to the activity, which exports. */
class SaveOptionsSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // 24 dp of padding turned into pixels by the screen density; at density 2 that is 48 px.
        val pad = (24 * resources.displayMetrics.density).toInt()
        return LinearLayout(requireContext()).apply {
            setPadding(pad, pad, pad, pad)
            addView(MaterialButton(requireContext()).apply {
                id = R.id.save_options_save
                setText(R.string.save_options_save)
                setOnClickListener {
                    // The result carries no data; its arrival alone means save was chosen.
                    setFragmentResult(REQUEST_KEY, Bundle())
                    dismiss()
                }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    companion object {
        const val REQUEST_KEY = "save_options"

        fun newInstance() = SaveOptionsSheet()
    }
}
