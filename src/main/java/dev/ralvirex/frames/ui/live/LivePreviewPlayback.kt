/*
 * Decides whether animated previews may play and keeps a per-view playback flag. isSupported needs
 * the animations preference on, a device that is not low-RAM and power-save mode off. The low-RAM
 * answer is read once and kept for the life of the process. Power-save mode is re-read at most
 * once per second. The per-view flag is stored as a view tag, and a view without the tag counts as
 * allowed.
 */
package dev.ralvirex.frames.ui.live

import android.app.ActivityManager
import android.content.Context
import android.os.PowerManager
import android.os.SystemClock
import android.view.View
import dev.ralvirex.frames.R
import dev.ralvirex.frames.extensions.context.preferences

object LivePreviewPlayback {

    /**
     * Null until first queried; once set it is never cleared.
     */
    @Volatile private var lowRamDevice: Boolean? = null

    @Volatile private var cachedPowerSaveMode = false

    @Volatile private var cachedPowerSaveModeAt = 0L

    private const val POWER_SAVE_CACHE_MS = 1_000L

    /**
     * If the ActivityManager cannot be obtained, the device is treated as low-RAM, which disables
     * playback.
     */
    private fun isLowRamDevice(context: Context): Boolean =
            lowRamDevice
                    ?: (
                            (context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                                    ?.isLowRamDevice ?: true
                            )
                            .also { lowRamDevice = it }

    private fun isPowerSaveMode(context: Context): Boolean {
        val now = SystemClock.uptimeMillis()
        // Example: a value cached at uptime 5000 is returned for calls up to 5999, and a call at
        // 6000 queries again.
        if (now - cachedPowerSaveModeAt < POWER_SAVE_CACHE_MS) return cachedPowerSaveMode

        val value =
                (context.applicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager)
                        ?.isPowerSaveMode
                        ?: false
        cachedPowerSaveMode = value
        cachedPowerSaveModeAt = now
        return value
    }

    /**
     * Short-circuit order means the system services are not queried while animations are disabled
     * in preferences.
     */
    fun isSupported(context: Context): Boolean =
            context.preferences.animationsEnabled &&
                    !isLowRamDevice(context) &&
                    !isPowerSaveMode(context)

    internal fun setPlaybackAllowed(view: View, allowed: Boolean) {
        view.setTag(R.id.live_preview_playback_allowed, allowed)
    }

    fun isPlaybackAllowed(view: View): Boolean =
            view.getTag(R.id.live_preview_playback_allowed) as? Boolean ?: true
}
