package alarm

import android.content.BroadcastReceiver
import android.content.Context
import androidx.work.workDataOf
import dev.ralvirex.frames.utils.ReleaseSafeLog
import scheduling.AutoWallpaperScheduler

/**
 * The auto wallpaper alarm's work: one changer run now, marked as started by the alarm (it then
 * does not reschedule when it is not due), and the broadcast is finished.
 */
class AlarmChangeTask(
    private val context: Context,
    private val dueAt: Long,
    private val pendingResult: BroadcastReceiver.PendingResult,
) : Runnable {
    override fun run() {
        try {
            ReleaseSafeLog.d("AutoWallpaper", "Alarm due at $dueAt fired at ${System.currentTimeMillis()}")
            AutoWallpaperScheduler.enqueueNow(context, workDataOf("from_alarm" to true))
        } catch (e: Exception) {
            ReleaseSafeLog.e("AutoWallpaper", "Alarm run not enqueued", e)
        } finally {
            pendingResult.finish()
        }
    }
}
