/*
 * Sends only error and warning messages to the Android log. Info, debug and stack-trace calls
 * return 0 or do nothing, so their messages are dropped. Errors and warnings pass through one
 * shared writer.
 */
package dev.ralvirex.frames.utils

import android.util.Log

object ReleaseSafeLog {
    fun e(tag: String, message: String, throwable: Throwable? = null): Int {
        return write(Log.ERROR, tag, message, throwable)
    }

    fun w(tag: String, message: String, throwable: Throwable? = null): Int {
        return write(Log.WARN, tag, message, throwable)
    }

    @Suppress("UNUSED_PARAMETER")
    fun i(tag: String, message: String, throwable: Throwable? = null): Int {
        return 0
    }

    @Suppress("UNUSED_PARAMETER")
    fun d(tag: String, message: String, throwable: Throwable? = null): Int {
        return 0
    }

    @Suppress("UNUSED_PARAMETER")
    fun printStackTrace(throwable: Throwable) {
        // Intentionally a no-op.
    }

    private fun write(priority: Int, tag: String, message: String, throwable: Throwable?): Int {
        if (throwable == null) return Log.println(priority, tag, message)

        // When a throwable is given, its stack trace is added after a newline so one log entry
        // holds both.
        val details = Log.getStackTraceString(throwable)
        return Log.println(priority, tag, "$message\n$details")
    }
}
