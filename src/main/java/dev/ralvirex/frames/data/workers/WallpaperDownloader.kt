/*
 * Downloads a wallpaper URL as a background work task and reuses earlier copies where it can.
 * doWork checks the URL and splits it into a name and an extension. On Android 10 and later it
 * tries saveToMediaStore, and a null result from that sends it down the plain-file route: pick a
 * writable directory, check the stored destination in the "frames_download_records" preferences,
 * probe numbered names with findAvailableFile, then stream with downloadFile. Both write routes
 * use a client from createHttpClient, try up to three times with 1.5 s pauses and report progress.
 * A name already on disk is reused only when no other URL is recorded as its owner and the remote
 * size, when known, equals the local size.
 */
package dev.ralvirex.frames.data.workers

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.BaseColumns
import android.provider.MediaStore
import android.widget.Toast
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import downloads.FileResult
import downloads.MediaResult
import downloads.UserAgentInterceptor
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.network.SharedHttpClient
import dev.ralvirex.frames.extensions.context.preferences
import dev.ralvirex.frames.extensions.context.toast
import files.createTheDirectoryIfNeeded
import files.getFileUri
import files.mimeType
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import naming.getNameAndExtension
import naming.urlHashSuffix
import network.MediaScanListener
import okhttp3.OkHttpClient
import okhttp3.Request
import validation.cleanupForDisplayedValue
import validation.isValidWallpaperURLFormat

/**
 * Worker that downloads the wallpaper at input "download_url". It reports "progress" from 0 to 100
 * while writing, and on success outputs "download_path" and "download_file_existed". On Android 10
 * and later it first tries MediaStore under Pictures/JalveTix, then falls back to a plain file.
 */
class WallpaperDownloader(context: Context, params: WorkerParameters) :
    ContextAwareWorker(context, params) {
    init {
        MainScope()
    }

    override suspend fun doWork(): Result {
        CoroutineScope(Dispatchers.IO)
        // A missing URL, or one that fails the format check, ends the work with a failure at once,
        // before any network or disk access.
        val downloadUrl = (inputData.getString("download_url") ?: "")
            .takeIf { it.isValidWallpaperURLFormat() }
            ?: return Result.failure()
        val (fileName, fileExtension) = downloadUrl.getNameAndExtension()
        // A non-null result from MediaStore ends the work. Null means that route could not finish
        // (no context, the insert was refused, or every write attempt failed), so the same URL is
        // then fetched again into a plain file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val mediaStoreResult = saveToMediaStore(downloadUrl, fileName, fileExtension)
            if (mediaStoreResult != null) {
                return mediaStoreResult
            }
        }
        val appContext = appContext
        // First writable candidate directory, falling back to the cache folders
        val targetDir = appContext?.let { context ->
            buildList<File?> {
                add(context.preferences.downloadsFolder)
                // getExternalFilesDir can return null when external storage is unavailable, and
                // runCatching turns a throw into null as well; filterNotNull drops both.
                add(runCatching { context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) }.getOrNull())
                add(runCatching { context.getExternalFilesDir(null) }.getOrNull())
                add(context.filesDir)
                add(context.cacheDir)
            }.filterNotNull().firstOrNull { dir ->
                runCatching {
                    dir.createTheDirectoryIfNeeded() && dir.exists() && dir.canWrite()
                }.getOrDefault(false)
            }
        } ?: appContext?.externalCacheDir ?: appContext?.cacheDir
        ?: return Result.failure()
        if (appContext != null) {
            // The destination stored for this URL is trusted only if the file still exists and is
            // non-empty. Otherwise the stale record is forgotten, so the name search below is not
            // skipped for a vanished file, and a failed preferences read just skips this shortcut.
            val recordedPath = runCatching {
                appContext.getSharedPreferences("frames_download_records", Context.MODE_PRIVATE)
                    .getString("dest|$downloadUrl", null)
            }.getOrNull()
            if (recordedPath != null) {
                val recordedFile = File(recordedPath)
                if (recordedFile.exists() && recordedFile.length() > 0) {
                    scanMediaFile(recordedPath)
                    return Result.success(
                        workDataOf(
                            "download_path" to recordedPath,
                            "download_file_existed" to true,
                        )
                    )
                } else {
                    DownloadRecords.forget(appContext, downloadUrl)
                }
            }
        }
        val fileResult = findAvailableFile(
            appContext,
            targetDir,
            fileName,
            fileExtension,
            downloadUrl,
        )
        val file = fileResult.file
        // existed is true only when findAvailableFile found a same-size copy, so nothing is
        // downloaded and the caller is told the file was already there.
        if (fileResult.existed) {
            val absolutePath = file.absolutePath
            scanMediaFile(absolutePath)
            return Result.success(
                workDataOf(
                    "download_path" to absolutePath,
                    "download_file_existed" to true,
                )
            )
        }
        file.parentFile?.createTheDirectoryIfNeeded()
        // Clears whatever sits at the chosen path, for example an empty leftover or an old file
        // under the hash-suffixed fallback name, before a fresh download.
        file.delete()
        return downloadFile(downloadUrl, file)
    }

    /**
     * Streams the body into the file in 8 KiB chunks, retrying the whole request on any exception
     * and recording the result on success. It returns success with existed=false, or failure after
     * showing a toast.
     */
    suspend fun downloadFile(downloadUrl: String, file: File): Result {
        val httpClient = createHttpClient()
        val maxAttempts = 3
        var lastError: Exception? = null
        var attempt = 1
        // Retries the download, waiting between attempts
        while (attempt <= maxAttempts) {
            try {
                val request = Request.Builder().url(downloadUrl).build()
                val response = httpClient.newCall(request).execute()
                // A non-2xx status is turned into an exception, so it is handled like a network
                // error and counts as one used attempt.
                if (!response.isSuccessful) {
                    response.close()
                    throw Exception("Download failed with code ${response.code}")
                }
                val body = response.body ?: throw Exception("Response body is null")
                // contentLength() is -1 when the server gives no length, which is why progress is
                // only reported for a positive total.
                val totalSize = body.contentLength()
                body.byteStream().use { inputStream ->
                    file.outputStream().use { outputStream ->
                        val buffer = ByteArray(8 * 1024)
                        var bytesRead: Int
                        var totalBytesRead = 0L
                        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                            outputStream.write(buffer, 0, bytesRead)
                            totalBytesRead += bytesRead
                            if (totalSize > 0) {
                                // Multiplying before dividing keeps the Long math from truncating
                                // to zero; 400,000 of 1,600,000 bytes gives 40,000,000 / 1,600,000
                                // = 25.
                                val progress = (totalBytesRead * 100 / totalSize).toInt()
                                setProgress(workDataOf("progress" to progress))
                            }
                        }
                    }
                }
                val absolutePath = file.absolutePath
                scanMediaFile(absolutePath)
                // The file path is stored both as the location and as the destination, which the
                // stored-destination check in doWork later reads back for this URL.
                appContext?.let { DownloadRecords.claim(it, downloadUrl, absolutePath, absolutePath) }
                return Result.success(
                    workDataOf(
                        "download_path" to absolutePath,
                        "download_file_existed" to false,
                    )
                )
            } catch (e: Exception) {
                lastError = e
                // The wait happens only between attempts, so three failures cost at most two 1.5 s
                // delays, about 3 s, before giving up.
                if (attempt < maxAttempts) {
                    delay(1500L)
                }
            }
            attempt++
        }
        // Removes any partly written file once every attempt has failed, so a later name search
        // does not treat it as a finished download.
        runCatching { file.delete() }
        if (lastError != null) {
            // The toast is wrapped in try/catch so that reporting the failure can never throw out
            // of the worker.
            try {
                val reason = cleanupForDisplayedValue(appContext, lastError.message)
                appContext?.getString(R.string.download_failed_with_reason, reason)?.let { message ->
                    appContext?.toast(Toast.LENGTH_LONG, message)
                }
            } catch (_: Exception) {
            }
        }
        return Result.failure()
    }

    /**
     * Returns a finished Result, or null to tell doWork to fall back to a plain file. It reuses a
     * stored destination or a matching MediaStore entry before inserting a pending image row and
     * filling it.
     */
    suspend fun saveToMediaStore(
        downloadUrl: String,
        fileName: String,
        fileExtension: String,
    ): Result? {
        val context = appContext ?: return null
        val resolver = context.contentResolver
        val relativePath = Environment.DIRECTORY_PICTURES + "/JalveTix"
        val recordedDest = runCatching {
            context.getSharedPreferences("frames_download_records", Context.MODE_PRIVATE)
                .getString("dest|$downloadUrl", null)
        }.getOrNull()
        if (recordedDest != null) {
            val uri = runCatching { Uri.parse(recordedDest) }.getOrNull()
            // A stored destination may be a content URI or a plain path. A URI counts as present
            // if a query returns a row, and a path counts if the file is non-empty; otherwise the
            // record is forgotten.
            val recordedExists = if (uri?.scheme.equals("content", true)) {
                uri != null && runCatching {
                    resolver.query(uri, arrayOf(BaseColumns._ID), null, null, null)
                        ?.use { it.moveToFirst() } ?: false
                }.getOrDefault(false)
            } else {
                val javaFile = File(recordedDest)
                javaFile.exists() && javaFile.length() > 0
            }
            if (recordedExists) {
                return Result.success(
                    workDataOf(
                        "download_path" to recordedDest,
                        "download_file_existed" to true,
                    )
                )
            } else {
                DownloadRecords.forget(context, downloadUrl)
            }
        }
        val mediaEntry = findExistingMediaEntry(
            context,
            resolver,
            relativePath,
            fileName,
            fileExtension,
            downloadUrl,
        )
        val outName = mediaEntry.name
        val existingUri = mediaEntry.uri
        // A matching entry is recorded with its relative path as the location and its URI as the
        // destination. Unlike the file route, download_path here is the content URI string.
        if (existingUri != null) {
            val realPath = "$relativePath/$outName"
            val uriString = existingUri.toString()
            DownloadRecords.claim(
                context,
                downloadUrl,
                realPath,
                uriString
            )
            return Result.success(
                workDataOf(
                    "download_path" to existingUri.toString(),
                    "download_file_existed" to true,
                )
            )
        }
        // The extension is lowercased first, so ".PNG" maps to image/png. Any extension other than
        // png or webp, including an empty one, is labelled image/jpeg.
        val mime = when (fileExtension.lowercase()) {
            ".png" -> "image/png"
            ".webp" -> "image/webp"
            else -> "image/jpeg"
        }
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, outName)
            put(MediaStore.Images.Media.MIME_TYPE, mime)
            put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
            // The row is inserted as pending and only cleared at the update below after a full
            // write, so a half-written image is not shown as finished.
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }
        // A refused insert returns null, which sends doWork to the plain-file route.
        val insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: return null
        return try {
            if (writeStreamToUri(downloadUrl, insertUri)) {
                val clear = ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }
                resolver.update(insertUri, clear, null, null)
                val absolutePath = "$relativePath/$outName"
                DownloadRecords.claim(
                    context,
                    downloadUrl,
                    absolutePath,
                    insertUri.toString()
                )
                Result.success(
                    workDataOf(
                        "download_path" to insertUri.toString(),
                        "download_file_existed" to false,
                    )
                )
            } else {
                // A failed or throwing write deletes the pending row, so no empty placeholder is
                // left under the target folder.
                resolver.delete(insertUri, null, null)
                null
            }
        } catch (e: Exception) {
            runCatching { resolver.delete(insertUri, null, null) }
            null
        }
    }

    /**
     * Uses the same three-try download loop as downloadFile but writes through the ContentResolver
     * in "w" mode. It returns false after the last failure, or at once with no context, and leaves
     * cleanup and reporting to the caller.
     */
    suspend fun writeStreamToUri(url: String, targetUri: Uri): Boolean {
        val context = appContext ?: return false
        val httpClient = createHttpClient()
        val maxAttempts = 3
        var attempt = 1
        while (attempt <= maxAttempts) {
            try {
                val request = Request.Builder().url(url).build()
                val response = httpClient.newCall(request).execute()
                if (!response.isSuccessful) {
                    response.close()
                    throw Exception("Download failed with code ${response.code}")
                }
                val body = response.body ?: throw Exception("Response body is null")
                val totalSize = body.contentLength()
                body.byteStream().use { inputStream ->
                    val out = context.contentResolver.openOutputStream(targetUri, "w")
                        ?: throw Exception("Unable to open output stream")
                    out.use { outputStream ->
                        val buffer = ByteArray(8 * 1024)
                        var bytesRead: Int
                        var totalBytesRead = 0L
                        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                            outputStream.write(buffer, 0, bytesRead)
                            totalBytesRead += bytesRead
                            if (totalSize > 0) {
                                val progress = (totalBytesRead * 100 / totalSize).toInt()
                                setProgress(workDataOf("progress" to progress))
                            }
                        }
                    }
                }
                return true
            } catch (e: Exception) {
                if (attempt < maxAttempts) {
                    delay(1500L)
                }
            }
            attempt++
        }
        return false
    }

    /**
     * Only a known, positive remote length that differs from the local size counts as a mismatch.
     * With local 2048, a remote 2048 or an unknown -1 gives true, and a remote 1000 gives false.
     */
    suspend fun isSizeMatching(
        url: String,
        existingSize: Long,
    ): Boolean {
        val remoteLength = withContext(Dispatchers.IO) { remoteContentLength(url) }
        if (remoteLength > 0 && remoteLength != existingSize) {
            return false
        }
        return true
    }

    // A non-positive value means the remote size is unknown
    private fun remoteContentLength(url: String): Long = runCatching {
        // Sends a HEAD request. A failed call, a non-success status, or a missing or non-numeric
        // Content-Length all give -1.
        val request = Request.Builder().url(url).head().build()
        createHttpClient().newCall(request).execute().use { response ->
            if (response.isSuccessful) response.header("Content-Length")?.toLongOrNull() ?: -1L else -1L
        }
    }.getOrDefault(-1L)

    /**
     * Asks the media scanner to index the path. If scanFile throws, two broadcasts are sent
     * instead, and every exception is swallowed so indexing never changes the work's result.
     */
    fun scanMediaFile(path: String) {
        try {
            val context = appContext
            val file = File(path)
            val uri = getFileUri(context, file) ?: Uri.fromFile(file)
            try {
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf(path),
                    arrayOf(file.mimeType),
                    MediaScanListener(context)
                )
            } catch (e: Exception) {
                // Falls back to broadcasts when the scanner can't be used
                if (context != null) {
                    try {
                        context.sendBroadcast(Intent("android.intent.action.MEDIA_MOUNTED", uri))
                    } catch (_: Exception) {
                    }
                }
                if (context != null) {
                    val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                    intent.data = uri
                    context.sendBroadcast(intent)
                }
            }
        } catch (_: Exception) {
        }
    }

    suspend fun findAvailableFile(
        context: Context?,
        directory: File,
        fileName: String,
        fileExtension: String,
        downloadUrl: String,
    ): FileResult {
        // Tries "name.ext", then "name (1).ext" up to "name (100).ext", 101 names in all; for
        // example "sunset" with ".jpg" at index 2 gives "sunset (2).jpg".
        for (index in 0..100) {
            val name = if (index == 0) "${fileName}$fileExtension"
            else "$fileName ($index)$fileExtension"
            val currentFile = File(directory, name)
            val absFile = currentFile.absolutePath
            if (context != null) {
                val recordedOwner = runCatching {
                    context.getSharedPreferences("frames_download_records", Context.MODE_PRIVATE)
                        .getString("owner|$absFile", null)
                }.getOrNull()
                // A name recorded as owned by a different URL is skipped even if the file is gone,
                // so two wallpapers that share a base name never overwrite each other.
                if (recordedOwner != null && recordedOwner != downloadUrl) {
                    continue
                }
            }
            val existingFileSize = if (currentFile.exists()) currentFile.length() else 0L
            // A missing or empty file at an unowned name becomes the download target.
            if (existingFileSize <= 0) {
                return FileResult(currentFile, false)
            }
            // A non-empty file with a matching size is claimed and reused. A size mismatch moves
            // on to the next numbered name.
            if (isSizeMatching(downloadUrl, existingFileSize)) {
                if (context != null) {
                    DownloadRecords.claim(context, downloadUrl, absFile, absFile)
                }
                return FileResult(currentFile, true)
            }
        }
        // If all 101 names are taken, a name carrying urlHashSuffix of the URL is used instead,
        // marked as not existing.
        return FileResult(
            File(
                directory,
                "$fileName-${urlHashSuffix(downloadUrl)}$fileExtension"
            ),
            false
        )
    }

    /**
     * Follows the numbering and ownership rules of findAvailableFile but looks up MediaStore rows
     * by display name and relative path. It returns a name with a URI to reuse, or a name with
     * null URI to insert under.
     */
    suspend fun findExistingMediaEntry(
        context: Context,
        resolver: ContentResolver,
        relativePath: String,
        fileName: String,
        fileExtension: String,
        downloadUrl: String,
    ): MediaResult {
        for (index in 0..100) {
            val outName = if (index == 0) "${fileName}$fileExtension"
            else "$fileName ($index)$fileExtension"
            val pathForRecord = "$relativePath/$outName"
            val recordedOwner = runCatching {
                context.getSharedPreferences("frames_download_records", Context.MODE_PRIVATE)
                    .getString("owner|$pathForRecord", null)
            }.getOrNull()
            if (recordedOwner != null && recordedOwner != downloadUrl) {
                continue
            }
            // No matching row, or a failed query, returns this name at once as free to insert.
            // Only a row whose size mismatches moves the search on.
            val cursorInfo = runCatching {
                val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                resolver.query(
                    contentUri,
                    arrayOf(BaseColumns._ID, MediaStore.Images.Media.SIZE),
                    "${MediaStore.Images.Media.DISPLAY_NAME}=? AND ${MediaStore.Images.Media.RELATIVE_PATH}=?",
                    arrayOf(outName, "$relativePath/"),
                    null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))
                        val selectedSizeBytes =
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE))
                        // The row's content URI is built by appending its _ID to the images
                        // collection URI, paired with the stored size for the size check.
                        Uri.withAppendedPath(contentUri, id.toString()) to selectedSizeBytes
                    } else {
                        null
                    }
                }
            }.getOrNull() ?: return MediaResult(outName, null)
            if (isSizeMatching(downloadUrl, cursorInfo.second)) {
                return MediaResult(outName, cursorInfo.first)
            }
        }
        return MediaResult("${fileName}-${urlHashSuffix(downloadUrl)}$fileExtension", null)
    }

    companion object {
        @JvmStatic
        fun createHttpClient(): OkHttpClient {
            val builder = SharedHttpClient.SHARED.newBuilder()
            builder.addInterceptor(UserAgentInterceptor())
            return builder.build()
        }
    }
}
