/*
 * Wraps onError in a suspend CoroutineScope lambda that only invokes it.
 */
package dev.ralvirex.frames.ui.activities

import kotlinx.coroutines.CoroutineScope

private fun reportDownloadError(onError: () -> Unit): suspend CoroutineScope.() -> Unit = {
    onError()
}
