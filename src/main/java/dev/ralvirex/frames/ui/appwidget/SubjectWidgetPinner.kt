/*
 * Asks the launcher to pin a SubjectWidgetProvider widget on API 26 and above, returning false
 * instead of throwing when pinning is unavailable or fails. requestPin first checks isSupported,
 * whose answer is cached for the process. It then passes a PendingIntent that opens
 * SubjectWidgetConfigActivity with the configure action once the widget is placed.
 */
package dev.ralvirex.frames.ui.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

internal object SubjectWidgetPinner {

    private const val PIN_REQUEST_CODE = 23312

    @Volatile
    private var cachedSupport: Boolean? = null

    fun isSupported(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
        cachedSupport?.let { return it }
        // An exception from the manager counts as unsupported, and that false is cached as well.
        val supported = runCatching {
            AppWidgetManager.getInstance(context).isRequestPinAppWidgetSupported
        }.getOrDefault(false)
        cachedSupport = supported
        return supported
    }

    fun requestPin(
        context: Context,
        provider: Class<out SubjectWidgetProvider> = SubjectWidgetProvider::class.java
    ): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
        if (!isSupported(context)) return false
        return runCatching {
            val manager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, provider)
            val configCallback = configureCallback(context)
            manager.requestPinAppWidget(componentName, null, configCallback)
        }.getOrDefault(false)
    }

    // Opens the widget configuration screen once the pinned widget has been placed.
    private fun configureCallback(context: Context): PendingIntent {
        val callbackIntent = Intent(context, SubjectWidgetConfigActivity::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // FLAG_MUTABLE on API 31+ lets the system fill in the new widget id, and
        // FLAG_UPDATE_CURRENT replaces any earlier intent under the same request code.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE
            else 0
        return PendingIntent.getActivity(context, PIN_REQUEST_CODE, callbackIntent, flags)
    }
}
