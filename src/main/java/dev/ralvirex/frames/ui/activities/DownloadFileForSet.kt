/*
 * Downloads a URL into a file with a blocking OkHttp call, then reports the result through one of
 * two callbacks run on the main thread. Call it from a background context, because execute blocks
 * until the response arrives.
 */
package dev.ralvirex.frames.ui.activities

import dev.ralvirex.frames.utils.ReleaseSafeLog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun ViewerActivity.downloadFileForSet(
    fileURL: String,
    onError: () -> Unit,
    file: File,
    onComplete: () -> Unit
) {
    try {
        val request = Request.Builder().url(fileURL).build()
        viewerHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                withContext(Dispatchers.Main) {
                    onError.invoke()
                }
                // Returning here skips onComplete, so any status outside 200 to 299 fires only
                // onError.
                return
            }
            // A null body leaves the file unwritten, but onComplete still runs.
            response.body?.byteStream()?.use {
                file.outputStream().use { output ->
                    it.copyTo(output)
                }
            }
        }
        withContext(Dispatchers.Main) {
            onComplete.invoke()
        }
    } catch (e: Exception) {
        ReleaseSafeLog.printStackTrace(e)
        withContext(Dispatchers.Main) {
            onError.invoke()
        }
    }
}
