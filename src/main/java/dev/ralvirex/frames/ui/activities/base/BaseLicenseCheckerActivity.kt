package dev.ralvirex.frames.ui.activities.base

import android.os.Bundle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dev.ralvirex.frames.R

/**
 * Screens that name a Play licensing key check the licence on start. No licensing service is
 * built into this app, so the check never passes by itself: the screen explains it and closes.
 */
abstract class BaseLicenseCheckerActivity : BasePermissionsRequestActivity() {

    /** The Play licensing public key; null when the screen runs no licence check. */
    open fun getPublicKey(): String? = null

    open val licenseCheckEnabled: Boolean get() = getPublicKey() != null

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (licenseCheckEnabled) onLicenseRefused()
    }

    private fun onLicenseRefused() {
        buildLicenseDialog(getString(R.string.license_not_verified), this, MaterialAlertDialogBuilder(this)).show()
    }

    companion object {
        @JvmStatic
        fun buildLicenseDialog(message: String, activity: BaseLicenseCheckerActivity, builder: MaterialAlertDialogBuilder) =
            builder.setTitle(R.string.license_check_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.close) { _, _ -> activity.finish() }
    }
}
