/*
 * Handles an alarm broadcast by reading its due time and passing it, with the async result, to a
 * task on a new thread.
 */
package dev.ralvirex.frames.data.receivers

import alarm.AlarmChangeTask
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AutoWallpaperAlarmReceiver : BroadcastReceiver() {

    companion object {
        const val DEFAULT_REQUEST_CODE = 0
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The broadcast stays pending after onReceive returns until finish is called on this
        // result.
        val pendingResult = goAsync()
        val appContext = context.applicationContext
        // A missing extra yields 0.
        val dueAt = intent.getLongExtra("due_at", 0L)

        Thread(AlarmChangeTask(appContext, dueAt, pendingResult)).start()
    }
}
