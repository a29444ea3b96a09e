/*
 * Makes sure the ML Kit subject segmentation module is on the device, segments bitmaps with it,
 * and classifies errors from that path. ensureReady is the entry point: it returns at once once a
 * readiness flag is set, and otherwise serialises install attempts behind a mutex. Under the lock,
 * install builds a segmenter and installWith checks availability, requests the module (throttled
 * by a cooldown), then polls until a deadline. markReady sets the flag. segmentForeground calls
 * ensureReady first and throws if the module is not ready, and the two classifier functions walk
 * an error's cause chain.
 */
package dev.ralvirex.frames.ui.live

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import com.google.android.gms.common.moduleinstall.InstallStatusListener
import com.google.android.gms.common.moduleinstall.ModuleInstall
import com.google.android.gms.common.moduleinstall.ModuleInstallClient
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.concurrent.TimeUnit

object SegmentationModelInstaller {

    sealed class Result {
        object Ready : Result()
        object Unsupported : Result()
        object TimedOut : Result()
        data class Failed(val cause: Throwable?) : Result()
    }

    interface ProgressCallback {
        fun onProgress(progress: Int)
    }

    @Volatile
    private var knownReady: Boolean = false

    private val installMutex = Mutex()
    /**
     * Read and written only inside installMutex, so concurrent callers cannot both pass the
     * cooldown check.
     */
    private var lastInstallRequestAt: Long = 0L

    private const val AVAILABILITY_TIMEOUT_S = 20L
    private const val INSTALL_REQUEST_TIMEOUT_S = 30L
    private const val DEFAULT_TIMEOUT_MS = 120_000L
    private const val INSTALL_REQUEST_COOLDOWN_MS = 60_000L
    private const val POLL_INTERVAL_MS = 1_500L

    suspend fun ensureReady(
        context: Context,
        timeoutMs: Long = DEFAULT_TIMEOUT_MS,
        onProgress: ProgressCallback? = null,
    ): Result = withContext(Dispatchers.IO) {
        if (knownReady) return@withContext Result.Ready
        installMutex.withLock {
            // Checked again under the lock because a coroutine that waited here may find the
            // module already installed by the holder before it.
            if (knownReady) return@withLock Result.Ready
            install(context, timeoutMs, onProgress)
        }
    }

    private suspend fun install(
        context: Context,
        timeoutMs: Long,
        progress: ProgressCallback?,
    ): Result {
        val segmenter = try {
            val options = SubjectSegmenterOptions.Builder()
                .enableForegroundBitmap()
                .build()
            SubjectSegmentation.getClient(options)
        } catch (t: Throwable) {
            return Result.Failed(t)
        }
        // use closes the segmenter whichever way installWith ends, including by exception.
        return segmenter.use { installWith(context, timeoutMs, progress, it) }
    }

    private suspend fun installWith(
        context: Context,
        timeoutMs: Long,
        progress: ProgressCallback?,
        segmenter: SubjectSegmenter,
    ): Result {
        val client = try {
            ModuleInstall.getClient(context)
        } catch (t: Throwable) {
            return Result.Failed(t)
        }

        // A failed availability check (null) is treated like "not available" and falls through to
        // the install request.
        when (isAvailable(client, segmenter)) {
            true -> return markReady()
            false, null -> Unit
        }

        val listener = InstallStatusListener { update ->
            val info = update.progressInfo
            if (info != null && info.totalBytesToDownload > 0) {
                // Computed in Long before narrowing to Int. For example, 30 of 120 bytes gives
                // 3000 / 120 = 25.
                val p = (100L * info.bytesDownloaded / info.totalBytesToDownload).toInt().coerceIn(0, 100)
                progress?.onProgress(p)
            } else {
                // -1 signals that the progress is indeterminate
                progress?.onProgress(-1)
            }
        }
        try {
            var lastError: Throwable? = null
            val now = SystemClock.elapsedRealtime()
            // Avoid re-requesting the module install too often
            if (now - lastInstallRequestAt > INSTALL_REQUEST_COOLDOWN_MS) {
                lastInstallRequestAt = now
                try {
                    Tasks.await(
                        client.installModules(
                            ModuleInstallRequest.newBuilder()
                                .addApi(segmenter)
                                .setListener(listener)
                                .build()
                        ),
                        INSTALL_REQUEST_TIMEOUT_S,
                        TimeUnit.SECONDS,
                    )
                } catch (t: Throwable) {
                    lastError = t
                }
            }
            // An unsupported device ends the attempt here, without spending the polling timeout.
            if (lastError != null && isUnsupported(lastError)) return Result.Unsupported
            // The deadline starts after the install request returns, so a call can run up to 30 s
            // longer than timeoutMs, plus up to 20 s for a last availability check.
            val deadline = SystemClock.elapsedRealtime() + timeoutMs
            while (SystemClock.elapsedRealtime() < deadline) {
                if (isAvailable(client, segmenter) == true) return markReady()
                delay(POLL_INTERVAL_MS)
            }
            // If polling expires and the install request had thrown, the caller gets that error
            // rather than TimedOut.
            lastError?.let { return Result.Failed(it) }
            return Result.TimedOut
        } finally {
            // Runs on every exit, including returns from inside the loop, and errors from
            // unregistering are ignored.
            runCatching { client.unregisterListener(listener) }
        }
    }

    private fun isAvailable(
        client: ModuleInstallClient,
        segmenter: SubjectSegmenter,
    ): Boolean? = try {
        // Blocks the calling thread for up to 20 s. Both callers reach it on Dispatchers.IO.
        val response = Tasks.await(
            client.areModulesAvailable(segmenter),
            AVAILABILITY_TIMEOUT_S,
            TimeUnit.SECONDS,
        )
        response.areModulesAvailable()
    } catch (t: Throwable) {
        null
    }

    private fun isUnsupported(error: Throwable): Boolean {
        // Walks the cause chain until a null cause, or a cause that is the throwable itself, and
        // looks for ML Kit error code 12.
        return generateSequence(error) { it.cause.takeIf { c -> c !== it } }
            .filterIsInstance<MlKitException>()
            .any { it.errorCode == 12 }
    }

    private fun markReady(): Result {
        knownReady = true
        return Result.Ready
    }

    class ModelUnavailableException(val result: Result) :
        Exception("Subject segmentation model unavailable: $result")

    @Throws(ModelUnavailableException::class)
    suspend fun segmentForeground(
        context: Context,
        bitmap: Bitmap,
        progress: ProgressCallback? = null,
    ): Bitmap? {
        val state = ensureReady(context, onProgress = progress)
        /**
         * Ready is a singleton object, so any other result, including Failed, TimedOut or
         * Unsupported, becomes an exception carrying that result.
         */
        if (state != Result.Ready) throw ModelUnavailableException(state)
        return withContext(Dispatchers.IO) {
            // A fresh segmenter is built and closed for each call. The bitmap is passed with
            // rotation 0, and the await has no timeout.
            SubjectSegmentation.getClient(
                SubjectSegmenterOptions.Builder().enableForegroundBitmap().build()
            ).use { segmenter ->
                val mask = Tasks.await(segmenter.process(InputImage.fromBitmap(bitmap, 0)))
                // May be null, which is why the function returns Bitmap?.
                mask.foregroundBitmap
            }
        }
    }

    fun isModelUnavailable(error: Throwable): Boolean {
        // A seeded generateSequence can be iterated again, so the three scans below each restart
        // from error.
        val causes = generateSequence(error) { it.cause.takeIf { c -> c !== it } }
        val exception = causes.any {
            // An Unsupported result is left out here and reported by isUnsupportedDevice instead.
            it is ModelUnavailableException && it.result !is Result.Unsupported
        }
        if (exception) return true
        val mlKit = causes.filterIsInstance<MlKitException>().any {
            it.errorCode == 14 || it.errorCode == 5 || it.errorCode == 9
        }
        if (mlKit) return true
        // Message matching is a fallback. Null messages count as empty and are joined across the
        // cause chain, skipping ModelUnavailableException, which is classified by its result above.
        val text = causes
            .filterNot { it is ModelUnavailableException }
            .joinToString(" ") { it.message.orEmpty() }
            .lowercase(Locale.ROOT)
        // For example, "Module not installed" lowercases to text containing both "module" and
        // "not", so it matches.
        return text.contains("optional module")
                || (text.contains("model") && text.contains("download"))
                || (text.contains("module") && text.contains("not"))
                || text.contains("unavailable")
                || text.contains("not yet available")
    }

    fun isUnsupportedDevice(error: Throwable): Boolean {
        val causes = generateSequence(error) { it.cause.takeIf { c -> c !== it } }
        // Either signal counts: a ModelUnavailableException whose result is Unsupported, or ML Kit
        // error code 12 anywhere in the chain.
        return causes.any {
            (it is ModelUnavailableException && it.result is Result.Unsupported) ||
                (it is MlKitException && it.errorCode == 12)
        }
    }
}
