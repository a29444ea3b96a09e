/*
 * Small Context helpers for settings, resources, package info, notification permission, theme,
 * links and feedback. The resource and package lookups are wrapped in runCatching and return the
 * caller's default, 0L or null instead of throwing. The toast and link helpers can be called from
 * any context: the toast is posted to the main looper, and links start with a new-task flag.
 */
package dev.ralvirex.frames.extensions.context

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.HapticFeedbackConstants
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.BoolRes
import androidx.annotation.DimenRes
import androidx.annotation.IntegerRes
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import com.google.android.material.color.MaterialColors
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.Preferences

/** The app settings ([Preferences] over the default SharedPreferences file). */
val Context.preferences: Preferences
    get() = Preferences(this)

/** Same as [preferences]; `Activity.getPreferences()` with no argument resolves here. */
@JvmName("preferencesOf")
fun Context.getPreferences(): Preferences = preferences

fun Context.resolveColor(@AttrRes attr: Int, fallback: Int): Int = MaterialColors.getColor(this, attr, fallback)

/**
 * For example, an id that names no dimension makes getDimensionPixelSize throw
 * Resources.NotFoundException, which is caught here and returns default.
 */
fun Context.dimenPixelSize(@DimenRes res: Int, default: Int): Int =
    runCatching { resources.getDimensionPixelSize(res) }.getOrDefault(default)

fun Context.integer(@IntegerRes res: Int, default: Int): Int =
    runCatching { resources.getInteger(res) }.getOrDefault(default)

fun Context.boolean(@BoolRes res: Int, default: Boolean): Boolean =
    runCatching { resources.getBoolean(res) }.getOrDefault(default)

val Context.appName: String
    get() = applicationInfo.loadLabel(packageManager).toString()

/**
 * Null both when the lookup fails and when the package has no versionName.
 */
val Context.currentVersionName: String?
    get() = runCatching { packageManager.getPackageInfo(packageName, 0).versionName }.getOrNull()

/**
 * PackageInfoCompat joins the major and minor version codes into one Long on every API level; the
 * result is 0 when the lookup fails.
 */
val Context.currentVersionCode: Long
    get() = runCatching {
        PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))
    }.getOrDefault(0L)

/**
 * From Android 13 the runtime POST_NOTIFICATIONS grant decides. Earlier versions have no such
 * runtime permission, so the user's notification switch for the app is used.
 */
val Context.hasNotificationsPermission: Boolean
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    } else {
        NotificationManagerCompat.from(this).areNotificationsEnabled()
    }

/**
 * uiMode also carries the device-type bits, so the night bits are masked out before the
 * comparison.
 */
val Context.isNightMode: Boolean
    get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
        Configuration.UI_MODE_NIGHT_YES

/**
 * NEW_TASK lets a non-activity context start the intent; a URL with no app to handle it is
 * swallowed by runCatching.
 */
fun Context.openLink(url: String) {
    runCatching {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** The theme's primary colour, else the app accent. */
fun Context.getMainAccentColor(): Int =
    resolveColor(androidx.appcompat.R.attr.colorPrimary, ContextCompat.getColor(this, R.color.accent))

/** A short confirmation pulse on the activity's window. */
fun Context.successHaptic() {
    // CONFIRM exists only from Android 11, so older versions get VIRTUAL_KEY. A context that is
    // not an Activity does nothing.
    val constant = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) HapticFeedbackConstants.CONFIRM
    else HapticFeedbackConstants.VIRTUAL_KEY
    (this as? Activity)?.window?.decorView?.performHapticFeedback(constant)
}

/** Shows a toast from any thread. */
fun Context.toast(duration: Int, message: String) {
    // Uses the application context so a pending toast does not hold on to an activity. Posting to
    // the main looper lets background threads call this.
    val app = applicationContext ?: this
    Handler(Looper.getMainLooper()).post { Toast.makeText(app, message, duration).show() }
}
