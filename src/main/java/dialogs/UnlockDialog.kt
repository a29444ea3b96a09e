package dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dev.ralvirex.frames.R
import dev.ralvirex.frames.ui.activities.base.BaseBillingActivity

/** Fragment result sent when the unlock dialog closes, so the screen refreshes its locks. */
const val UNLOCK_RESULT_KEY = "unlock_dialog_result"

/** Tells that the chosen item is a Pro feature and offers the premium purchase. */
class UnlockDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.pro_feature_required)
            .setMessage(R.string.unlock_dialog_message)
            .setPositiveButton(R.string.unlock_dialog_get_pro) { _, _ ->
                (activity as? BaseBillingActivity)?.showPremiumPurchase(0)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (isAdded) setFragmentResult(UNLOCK_RESULT_KEY, Bundle())
    }
}

fun createUnlockDialog(): DialogFragment = UnlockDialog()

fun showDialog(manager: FragmentManager, dialog: DialogFragment) {
    dialog.show(manager, dialog.javaClass.simpleName)
}
