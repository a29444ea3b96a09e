package dev.ralvirex.frames.ui.activities

import dev.ralvirex.frames.extensions.resources.toReadableByteCount
import dev.ralvirex.frames.utils.ReleaseSafeLog
import okhttp3.Request

/**
 * Blocking HEAD request fetches only headers; gives the readable size. Missing or unparseable
 * Content-Length counts as 0 and gives null.
 */
internal fun ViewerActivity.fetchFileSize(url: String): String? {
    return try {
        val request = Request.Builder()
            .url(url)
            .method("HEAD", null)
            .build()
        viewerHttpClient.newCall(request).execute().use { response ->
            val sizeBytes = response.header("Content-Length")?.toLongOrNull() ?: 0L
            if (sizeBytes > 0L) {
                sizeBytes.toReadableByteCount()
            } else null
        }
    } catch (e: Exception) {
        ReleaseSafeLog.printStackTrace(e)
        null
    }
}
