/*
 * After boot or an app update, if auto mode is on, this schedules the wallpaper worker again with
 * a delay that continues the interval from the last recorded change.
 */
package dev.ralvirex.frames.data.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dev.ralvirex.frames.data.workers.AutoWallpaperWorker
import java.util.concurrent.TimeUnit
import preferences.PrefsAccess

class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return

        when (intent.action) {
            // All four broadcasts reschedule the same way, and any other action is ignored.
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_LOCKED_BOOT_COMPLETED,
            "android.intent.action.QUICKBOOT_POWERON",
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                try {
                    val prefs = PrefsAccess.of(context)
                    if (!prefs.isAutoEnabled) return

                    // The -1 default, and any stored value of 0 or below, count as no prior
                    // change, so the delay is 0.
                    val lastChange = prefs.sharedPreferences
                        .getLong("auto_wallpaper_last_change", -1L)
                        .takeIf { it > 0L }
                    // Time left until the next change is due, counted from the last change
                    val delayMs = if (lastChange != null) {
                        // For example, a 60-minute interval with the last change 20 minutes ago
                        // gives 2,400,000 ms. An overdue change goes negative and is clamped to 0.
                        // 90,001 ms rounds to 2 minutes.
                        TimeUnit.MINUTES.toMillis(prefs.autoWallpaperIntervalMinutes) +
                            lastChange - System.currentTimeMillis()
                    } else {
                        0L
                    }
                    // Round the remaining delay up to whole minutes
                    AutoWallpaperWorker.schedule(
                        context,
                        (delayMs.coerceAtLeast(0L) + 59999L) / 60000L,
                        false
                    )
                } catch (_: Exception) {
                    // Never crash on boot
                }
            }
        }
    }
}
