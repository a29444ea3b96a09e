/*
 * Wraps onComplete in a suspend CoroutineScope lambda that only invokes it.
 */
package dev.ralvirex.frames.ui.activities

import kotlinx.coroutines.CoroutineScope

private fun reportDownloadComplete(onComplete: () -> Unit): suspend CoroutineScope.() -> Unit = {
    onComplete()
}
