package dev.ralvirex.frames.ui.fragments.viewer

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import dev.ralvirex.frames.R

// Dialog shown after a download completes, offering to open the downloaded file.
class DownloadCompletedDialogFragment : DialogFragment() {

    // Holds the listener used for on open click.
    var onOpenClick: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme and only drops the title.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    // Creates and returns the inflated view for this component.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_download_completed, container, false)
    }

    // Makes the dialog window background transparent.
    override fun onStart() {
        super.onStart()
        // A transparent window lets the layout's own background show instead of the default dialog
        // frame.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    // Wires the close and open buttons; both dismiss the dialog.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val btnClose = view.findViewById<MaterialButton>(R.id.btn_close)
        // dismissAllowingStateLoss does not throw if the click arrives after state was saved.
        btnClose?.setOnClickListener { dismissAllowingStateLoss() }
        
        val btnOpen = view.findViewById<MaterialButton>(R.id.btn_open)
        btnOpen?.setOnClickListener { 
            // Exceptions from the callback are logged so the dialog still dismisses.
            try { onOpenClick?.invoke() } catch (e: Exception) { Log.w(TAG, "Open callback failed", e) }
            dismissAllowingStateLoss() 
        }
    }

    companion object {
        const val TAG = "DownloadCompletedDialogFragment"
        fun create(): DownloadCompletedDialogFragment {
            // Set onOpenClick after creating. It is not saved with the fragment, so a recreated
            // dialog has it null and Open only dismisses.
            return DownloadCompletedDialogFragment()
        }
    }
}
