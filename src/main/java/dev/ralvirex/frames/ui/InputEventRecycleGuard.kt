package dev.ralvirex.frames.ui

import android.os.Looper
import android.util.Log

/**
 * Keeps the main thread running when [android.view.InputEvent.recycle] throws because an
 * event was recycled twice: the exception is logged and the main Looper is run again.
 * Any other uncaught exception is passed on to the previously installed handler.
 */
internal object InputEventRecycleGuard {

    private const val TAG = "InputEventRecycleGuard"

    fun install() {
        // Chains only to the handler present at install time. A handler set later replaces this
        // guard.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            val isMainThread = thread === Looper.getMainLooper().thread
            // Matching exceptions on other threads are passed on like any other exception.
            if (isMainThread && isRecycledTwice(throwable)) {
                Log.w(TAG, "Suppressed framework InputEvent double-recycle race; resuming main loop", throwable)
                // Resume the main Looper instead of dying; it is started again whenever it
                // returns or throws the same race.
                while (true) {
                    try {
                        Looper.loop()
                    } catch (again: Throwable) {
                        if (isRecycledTwice(again)) {
                            Log.w(TAG, "Suppressed framework InputEvent double-recycle race; resuming main loop", again)
                            continue
                        }
                        // Any other failure from the resumed loop ends here, after the previous
                        // handler sees it.
                        previous?.uncaughtException(thread, again)
                        return@setDefaultUncaughtExceptionHandler
                    }
                }
            }
            // With no previous handler, nothing more happens for the exception.
            previous?.uncaughtException(thread, throwable)
        }
    }

    private fun isRecycledTwice(throwable: Throwable): Boolean {
        if (throwable !is RuntimeException) return false
        // Only the top frame is checked, so an empty stack trace never matches.
        val top = throwable.getStackTrace().firstOrNull() ?: return false
        return top.className == "android.view.InputEvent" && top.methodName == "recycle"
    }
}
