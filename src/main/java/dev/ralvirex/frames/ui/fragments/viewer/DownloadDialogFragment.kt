/*
 * Shows a non-cancelable dialog that follows one WorkManager job by id, shows its percent progress
 * and closes when the job finishes. The create factory stores the work id and an optional title in
 * the arguments. onCreate reads them back, and onViewCreated binds the label and progress
 * indicator and then starts observing. Each WorkInfo update goes through updateProgress, and a
 * successful finish notifies the host activity through OnDownloadCompletedListener.
 */
package dev.ralvirex.frames.ui.fragments.viewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import dev.ralvirex.frames.R
import dev.ralvirex.frames.extensions.context.getMainAccentColor
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.util.UUID

class DownloadDialogFragment : DialogFragment() {
    private lateinit var progressBar: CircularProgressIndicator
    /**
     * Stays null when the arguments carry no id; then nothing is observed and the cancel button
     * only dismisses.
     */
    private var workId: UUID? = null
    private var title: String? = null
    private lateinit var titleView: TextView

    interface OnDownloadCompletedListener {
        fun onDownloadCompleted()
    }

    /**
     * With a null title the default string is used, so "Photo" at 40 gives the titled label and no
     * title gives the default one.
     */
    private fun getProgressLabel(progress: Int): String = title?.let {
        getString(R.string.download_progress_with_title, it, progress)
    } ?: getString(R.string.download_progress_default, progress)

    private fun observeWorkProgress() {
        val currentWorkId = workId ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts from the latest
            // WorkInfo after each return to STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                val workInfoFlow = WorkManager.getInstance(requireContext())
                    .getWorkInfoByIdLiveData(currentWorkId)
                    .asFlow()

                workInfoFlow.collectLatest { workInfo ->
                    if (workInfo != null) {
                        val progress = workInfo.progress.getInt("progress", 0)
                        updateProgress(progress)
                    }
                    // isFinished is true for SUCCEEDED, FAILED and CANCELLED, but only SUCCEEDED
                    // notifies the activity, and only if it implements the listener.
                    if (workInfo?.state?.isFinished == true) {
                        if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                            (activity as? OnDownloadCompletedListener)?.onDownloadCompleted()
                        }
                        // Allows state loss because the finish can arrive after the host has saved
                        // its state.
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
    }

    fun updateProgress(progress: Int) {
        titleView.text = getProgressLabel(progress)
        // A value of 0 or less shows an indeterminate spinner; 40 switches to a determinate
        // indicator at 40.
        progressBar.isIndeterminate = progress <= 0
        if (progress > 0) {
            progressBar.setProgress(progress)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // UUID.fromString throws on a malformed id string.
        workId = arguments?.getString(WORK_ID_KEY)?.let { UUID.fromString(it) }
        title = arguments?.getString(TITLE_KEY)
        setStyle(STYLE_NO_TITLE, 0)
        // Back and outside taps cannot close the dialog, so only the cancel button or a finished
        // job dismisses it.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_download_expressive, container, false)

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView = view.findViewById(R.id.download_title)
        progressBar = view.findViewById(R.id.download_progress_bar)
        // Shows the 0% label until the first WorkInfo arrives.
        titleView.text = getProgressLabel(0)
        progressBar.setIndicatorColor(requireContext().getMainAccentColor())

        view.findViewById<MaterialButton>(R.id.btn_cancel_download)
            ?.setOnClickListener {
                workId?.let {
                    WorkManager.getInstance(requireContext()).cancelWorkById(it)
                }
                dismissAllowingStateLoss()
            }

        observeWorkProgress()
    }

    companion object {
        const val TAG = "DownloadDialogFragment"
        private const val WORK_ID_KEY = "work_id"
        private const val TITLE_KEY = "title"
        private const val PROGRESS_KEY = "progress"

        /**
         * Use this factory so that onCreate finds the id and title in the arguments.
         */
        fun create(workId: UUID, title: String? = null): DownloadDialogFragment =
            DownloadDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(WORK_ID_KEY, workId.toString())
                    putString(TITLE_KEY, title)
                }
            }
    }
}
