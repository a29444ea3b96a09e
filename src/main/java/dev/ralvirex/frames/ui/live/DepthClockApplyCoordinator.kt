/*
 * Waits for a pending Depth Clock apply by calling DepthClockCache.finalizePendingApply repeatedly
 * with a doubling delay, until it reports a commit or the deadline passes. If it never commits and
 * Depth Clock is active, the outcome is AWAITING_SYSTEM. Otherwise the pending session is cleared
 * and the outcome is CANCELLED. Both of these carry an empty, uncommitted result. The
 * appliedMessageRes overloads map a result's targets to a string resource.
 */
package dev.ralvirex.frames.ui.live

import android.content.Context
import android.os.SystemClock
import dev.ralvirex.frames.R
import kotlinx.coroutines.delay

/**
 * Turns an asynchronous Depth Clock apply result into a concrete outcome by
 * polling [DepthClockCache] until the apply commits or the timeout elapses.
 */
object DepthClockApplyCoordinator {

    enum class Outcome {
        COMMITTED,
        CANCELLED,
        AWAITING_SYSTEM
    }

    data class ApplyResult(
        val outcome: Outcome,
        val result: DepthClockCache.FinalizeResult
    ) {
        val committed: Boolean get() = outcome == Outcome.COMMITTED
        val samsungLockBlocked: Boolean get() = result.samsungLockBlocked
        val targets get() = result.targets
    }

    private const val INITIAL_POLL_INTERVAL_MS = 100L
    private const val MAX_POLL_INTERVAL_MS = 750L
    private const val DEFAULT_TIMEOUT_MS = 8_000L

    suspend fun finalizePendingApply(
        context: Context,
        timeoutMs: Long = DEFAULT_TIMEOUT_MS
    ): ApplyResult {
        // A negative timeout becomes zero, which still allows exactly one finalize attempt before
        // the deadline check breaks out.
        val safeTimeoutMs = timeoutMs.coerceAtLeast(0L)
        val deadlineMs = SystemClock.elapsedRealtime() + safeTimeoutMs
        var intervalMs = INITIAL_POLL_INTERVAL_MS

        while (true) {
            val result = DepthClockCache.finalizePendingApply(context)
            if (result.committed) return ApplyResult(Outcome.COMMITTED, result)

            // The deadline is only checked after a poll, so the last delay can run past it by up
            // to MAX_POLL_INTERVAL_MS.
            if (SystemClock.elapsedRealtime() >= deadlineMs) break
            delay(intervalMs)
            // Delays go 100, 200, 400, then stay at 750 ms for every later attempt.
            intervalMs = (intervalMs * 2L).coerceAtMost(MAX_POLL_INTERVAL_MS)
        }

        // If the activity check throws, it counts as inactive, which leads to the cancel path and
        // clears the pending session.
        if (runCatching { DepthClockCache.isDepthClockActive(context) }.getOrDefault(false)) {
            // The live engine exists, but final activation is still owned by the
            // system.
            return ApplyResult(
                Outcome.AWAITING_SYSTEM,
                DepthClockCache.FinalizeResult(false, emptySet())
            )
        }

        DepthClockCache.clearPendingSession(context)
        return ApplyResult(
            Outcome.CANCELLED,
            DepthClockCache.FinalizeResult(false, emptySet())
        )
    }

    fun appliedMessageRes(result: DepthClockCache.FinalizeResult): Int {
        // Both targets give the combined message; an empty target set, as in the AWAITING_SYSTEM
        // and CANCELLED results, gives the failure message.
        val home = result.targets.contains(DepthClockCache.Target.HOME)
        val lock = result.targets.contains(DepthClockCache.Target.LOCK)
        return when {
            home && lock -> R.string.depth_clock_applied_home_and_lock
            home -> R.string.depth_clock_applied_home
            lock -> R.string.depth_clock_applied_lock
            else -> R.string.depth_clock_failed
        }
    }

    fun appliedMessageRes(result: ApplyResult): Int =
        appliedMessageRes(result.result)
}
