/*
 * Repeats LiveWallpaperState.finalizePendingApply with a pause between tries until one commits. It
 * returns that committed result, or a non-committed result with an empty set once all tries fail.
 */
package dev.ralvirex.frames.ui.live

import android.content.Context
import kotlinx.coroutines.delay

object LiveWallpaperApplyCoordinator {
    
    suspend fun finalizePendingApply(
        context: Context,
        attempts: Int = 8,
        delayMs: Long = 250L,
    ): LiveWallpaperState.FinalizeResult {
        // Values below 1 still give one try.
        val safeAttempts = attempts.coerceAtLeast(1)
        repeat(safeAttempts) { attempt ->
            val result = LiveWallpaperState.finalizePendingApply(context)
            if (result.committed) return result
            // No pause follows the final try.
            if (attempt < attempts - 1) delay(delayMs)
        }
        return LiveWallpaperState.FinalizeResult(false, emptySet())
    }
}
