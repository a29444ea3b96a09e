package sheets

import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetDialog
import assets.PremiumManager
import dev.ralvirex.frames.ui.diy.DiyTemplatePickerActivity
import dev.ralvirex.frames.ui.diy.DiyTemplates
import dev.ralvirex.frames.ui.diy.DiyTemplatesAdapter
import kotlinx.coroutines.Job

/**
 * The variants sheet of a template: [onPick] opens the chosen variant, [onLocked] answers a pro
 * variant that the user has not unlocked.
 */
class VariantSheet(
    private val activity: DiyTemplatePickerActivity,
    val template: DiyTemplates.DiyTemplate,
    private val onPick: (DiyTemplates.DiyTemplate) -> Unit,
    private val onLocked: (DiyTemplates.DiyTemplate) -> Unit,
) {
    val dialog = BottomSheetDialog(activity)
    val previews: MutableList<ImageView> = ArrayList()
    val jobs: MutableList<Job> = ArrayList()
    val premiumManager: PremiumManager get() = activity.premium()

    suspend fun loadPreview(variant: DiyTemplates.DiyTemplate, target: ImageView) =
        DiyTemplatesAdapter.loadPreview(activity, variant, target)

    fun choose(variant: DiyTemplates.DiyTemplate) {
        if (variant.isPro && !premiumManager.isPremium()) return onLocked(variant)
        dialog.dismiss()
        onPick(variant)
    }

    /** Stops the preview renders and lets their images go. */
    fun release() {
        jobs.forEach { it.cancel() }
        jobs.clear()
        previews.forEach { it.setImageDrawable(null) }
        previews.clear()
    }
}
