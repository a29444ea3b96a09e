/*
 * Each request goes through one launcher registered at construction. The launcher remembers the
 * last permission asked for and turns the system's answer into a PermissionsResult for
 * onPermissionsResult. A refusal shows a snackbar on the content view, and configureSnackbar sets
 * its action to either ask again or open the app's settings.
 */
package dev.ralvirex.frames.ui.activities.base

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.material.snackbar.Snackbar
import dev.ralvirex.frames.R
import dev.ralvirex.frames.extensions.context.hasNotificationsPermission

/** The answer to one runtime permission request. */
data class PermissionsResult(val permission: String, val granted: Boolean, val permanentlyDenied: Boolean)

/** Requests runtime permissions and explains a refusal in a snackbar. */
abstract class BasePermissionsRequestActivity : BaseThemedActivity() {

    /**
     * Only one request is tracked; a second request before the answer replaces the first.
     */
    private var pendingPermission: String? = null

    /**
     * Registered as a field, before the activity starts, as the result API requires. After a
     * refusal, a false rationale means Android will no longer show the prompt, which counts as
     * permanently denied.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val permission = pendingPermission ?: return@registerForActivityResult
        pendingPermission = null
        onPermissionsResult(
            PermissionsResult(permission, granted, !granted && !shouldShowRequestPermissionRationale(permission))
        )
    }

    /** Notifications need a runtime permission from Android 13 on; before that they are allowed. */
    fun requestNotificationsPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || hasNotificationsPermission) return
        requestPermission(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Set before launch so the callback knows which permission was answered.
     */
    fun requestPermission(permission: String) {
        pendingPermission = permission
        permissionLauncher.launch(permission)
    }

    open fun onPermissionsResult(result: PermissionsResult) {
        if (result.granted) return
        // With no content view, the refusal is dropped silently.
        val root = findViewById<android.view.View>(android.R.id.content) ?: return
        Snackbar.make(root, R.string.permission_denied_message, Snackbar.LENGTH_LONG)
            .also { configureSnackbar(result, this, it) }
            .show()
    }

    companion object {
        /** Retry while Android still asks; once refused for good, the action opens the app's settings. */
        @JvmStatic
        fun configureSnackbar(result: PermissionsResult, activity: BasePermissionsRequestActivity, snackbar: Snackbar): Snackbar {
            if (result.permanentlyDenied) {
                snackbar.setAction(R.string.open_app_settings) {
                    activity.startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                    )
                }
            } else {
                snackbar.setAction(R.string.retry) { activity.requestPermission(result.permission) }
            }
            return snackbar
        }
    }
}
