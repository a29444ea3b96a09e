/*
 * Reloads a live wallpaper engine's composition when a reload-data broadcast arrives.
 */
package dev.ralvirex.frames.ui.diy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class ReloadReceiver(private val engine: DiyLiveWallpaperService.DiyEngine) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == DiyLiveWallpaperService.ACTION_RELOAD_DATA) {
            // Loading is queued on the engine's ioHandler instead of running inside onReceive, and
            // other actions are ignored.
            engine.ioHandler.post { engine.loadComposition() }
        }
    }
}
