package scheduling

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import dev.ralvirex.frames.data.receivers.AutoWallpaperAlarmReceiver
import dev.ralvirex.frames.data.workers.AutoWallpaperWorker
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/**
 * Schedules the auto wallpaper changer. A run due now is one unique [AutoWallpaperWorker] run on
 * WorkManager; a later run is an alarm (request code [requestCode], extra `due_at`) that fires
 * [AutoWallpaperAlarmReceiver] at the due time, also while the device idles. Alarms do not
 * survive a reboot: BootReceiver re-arms them.
 */
class AutoWallpaperScheduler(val requestCode: Int) {

    /** [force] (skip the due check) applies to a run due now. */
    fun scheduleNext(context: Context, minutes: Long, force: Boolean = false) {
        if (minutes <= 0L) {
            enqueueNow(context, workDataOf("force" to force))
            return
        }
        val dueAt = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes)
        context.getSystemService(AlarmManager::class.java)
            ?.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, dueAt, alarmIntent(context, requestCode, dueAt))
    }

    companion object {
        const val WORK_NAME = "auto_wallpaper_change"

        /** One run now; a run already waiting or running is kept. */
        fun enqueueNow(context: Context, input: Data) {
            val request = OneTimeWorkRequestBuilder<AutoWallpaperWorker>().setInputData(input).build()
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request)
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
            val pending = alarmIntent(context, AutoWallpaperWorker.scheduler.requestCode, 0L)
            context.getSystemService(AlarmManager::class.java)?.cancel(pending)
            pending.cancel()
        }

        fun isVideoUrl(url: String): Boolean =
            AutoWallpaperWorker.VIDEO_EXTENSIONS.any { url.substringBefore('?').endsWith(it, ignoreCase = true) }

        /** The same file name for the same URL. */
        fun cachedFile(dir: File, url: String): File = File(
            dir,
            MessageDigest.getInstance("SHA-256").digest(url.toByteArray()).joinToString("") { "%02x".format(it) },
        )

        private fun alarmIntent(context: Context, requestCode: Int, dueAt: Long): PendingIntent =
            PendingIntent.getBroadcast(
                context, requestCode,
                Intent(context, AutoWallpaperAlarmReceiver::class.java).putExtra("due_at", dueAt),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
    }
}
