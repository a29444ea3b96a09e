/*
 * Reads the process exit records Android keeps for this package and reports those newer than a
 * timestamp saved in Preferences. Every new exit goes to Analytics. Exits caused by low memory, or
 * whose description names the memory limiter, are also logged and recorded in Crashlytics with
 * custom keys. All failures are caught, so calling this at startup cannot throw.
 */
package dev.ralvirex.frames.ui

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.utils.ReleaseSafeLog

/**
 * Reports the process exits the system recorded since the last report. Exits caused by memory
 * pressure are also sent to Crashlytics as a non-fatal [ProcessMemoryKill].
 */
object MemoryExitReporter {

    private const val TAG = "MemoryExitReporter"

    /** Most exit records read from the system at once. */
    private const val MAX_RECORDS = 15

    private const val MEMORY_LIMITER_MARKER = "MemoryLimiter"

    class ProcessMemoryKill(message: String) : Exception(message)

    /** No-op below API 30. */
    fun reportRecentExits(context: Context) {
        /**
         * getHistoricalProcessExitReasons only exists from API 30.
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        runCatching { collectAndReport(context.applicationContext) }
            .onFailure { ReleaseSafeLog.w(TAG, "Reading process exit reasons failed", it) }
    }

    private fun collectAndReport(context: Context) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return
        val packageName = context.packageName
        // A pid of 0 asks for the exits of every process in the package, up to MAX_RECORDS.
        val exits = activityManager.getHistoricalProcessExitReasons(packageName, 0, MAX_RECORDS)
        if (exits.isEmpty()) return

        val prefs = Preferences(context)
        val lastReported = prefs.memoryExitLastReportedAt
        // The saved timestamp is a high-water mark. If it is 1000 and the exits are at 900, 1100
        // and 1200, only 1100 and 1200 are new, and 1200 is stored.
        val fresh = exits.filter { it.timestamp > lastReported }
        if (fresh.isEmpty()) return
        // The mark is saved before reporting starts, so an exit is never sent twice, even if
        // reporting stops partway.
        prefs.memoryExitLastReportedAt = fresh.maxOf { it.timestamp }

        // Oldest exits are reported first.
        fresh.sortedBy { it.timestamp }.forEach { report(it) }
    }

    private fun report(exit: ApplicationExitInfo) {
        val description = exit.description.orEmpty()
        // A null description becomes empty, so it never matches the limiter marker.
        val memoryLimiter = description.contains(MEMORY_LIMITER_MARKER, ignoreCase = true)
        val memoryCaused =
            exit.reason == ApplicationExitInfo.REASON_LOW_MEMORY || memoryLimiter

        // Logged for every exit reason, not only memory kills.
        runCatching {
            Analytics.logProcessExit(exit.reason, exit.rss, exit.pss, exit.importance, memoryLimiter)
        }

        // Exits not caused by memory get only the Analytics event.
        if (!memoryCaused) return

        ReleaseSafeLog.w(
            TAG,
            "Previous process died for memory: reason=${exit.reason} rss=${exit.rss}kB"
        )

        // Crashlytics errors are swallowed so that the remaining exits are still reported.
        runCatching {
            FirebaseCrashlytics.getInstance().run {
                setCustomKey("exit_reason", exit.reason.toString())
                setCustomKey("exit_description", description.take(200))
                // rss and pss are in kB, and integer division gives whole MB: 524,800 kB becomes
                // 512.
                setCustomKey("exit_rss_mb", (exit.rss / 1024L).toInt().toString())
                setCustomKey("exit_pss_mb", (exit.pss / 1024L).toInt().toString())
                setCustomKey("exit_importance", exit.importance.toString())
                setCustomKey("exit_memory_limiter", memoryLimiter.toString())
                recordException(
                    ProcessMemoryKill(
                        "Process killed for memory: reason=${exit.reason}, " +
                            "rss=${exit.rss / 1024L}MB, pss=${exit.pss / 1024L}MB, " +
                            "limiter=$memoryLimiter, description=${description.take(120)}",
                    ),
                )
            }
        }
    }
}
