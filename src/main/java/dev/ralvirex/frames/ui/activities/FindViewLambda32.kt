/*
 * Wraps an activity's findViewById lookup as a no-argument function that returns the matching
 * view, or null.
 */
package dev.ralvirex.frames.ui.activities

import android.app.Activity
import android.view.View
import dev.ralvirex.frames.utils.ReleaseSafeLog

class FindViewLambda32(
    private val activity: Activity,
    private val id: Int,
    private val logException: Boolean
) : () -> View? {
    override fun invoke(): View? = try {
        activity.findViewById<View?>(id)
    } catch (e: Exception) {
        // Any exception becomes a null result, and its stack trace is printed only when
        // logException is true.
        if (logException) {
            ReleaseSafeLog.printStackTrace(e)
        }
        null
    }
}
