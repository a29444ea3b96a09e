/*
 * Tells whether a URL's image is an animated WebP or GIF by reading the header of its copy in
 * Coil's disk cache, and remembers the answer per URL. On a miss, probe queues its callback under
 * the URL, and only the first caller for that URL schedules a read on the single daemon thread. A
 * successful read is stored, and all queued callbacks then run on the main thread. isAnimated only
 * reads stored answers.
 */
package dev.ralvirex.frames.ui.live

import android.content.Context
import android.os.Handler
import android.os.Looper
import coil.imageLoader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AnimatedThumbnails {

    /**
     * The map is wiped whole once it reaches MAX_REMEMBERED entries, rather than evicting one
     * entry.
     */
    private val known = ConcurrentHashMap<String, Boolean>()
    /**
     * Guarded by its own monitor; when a URL's key is present, a read is already scheduled for
     * that URL.
     */
    private val pending = HashMap<String, MutableList<(Boolean) -> Unit>>()
    private val io: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "animated-thumb-probe").apply { isDaemon = true }
    }
    private val main = Handler(Looper.getMainLooper())

    private const val ANIMATION_FLAG = 0x02
    private const val HEADER_BYTES = 64L
    private const val MAX_REMEMBERED = 512

    /**
     * Cheap, non-blocking cache lookup. Calls [onResult] synchronously if we already
     * know the answer; otherwise an IO task peeks at the disk cached file and
     * delivers on the main thread.
     */
    fun probe(context: Context, url: String, onResult: (Boolean) -> Unit) {
        if (url.isBlank()) return

        val cached = known[url]
        if (cached != null) {
            onResult(cached)
            return
        }

        val appContext = context.applicationContext
        val needsSchedule: Boolean
        synchronized(pending) {
            val callbacks = pending[url]
            if (callbacks != null) {
                callbacks.add(onResult)
                needsSchedule = false
            } else {
                pending[url] = mutableListOf(onResult)
                needsSchedule = true
            }
        }
        if (!needsSchedule) return

        io.execute {
            val isAnim: Boolean? = runCatching { readIsAnimated(appContext, url) }.getOrNull()
            // Waiters are taken out before the result is checked, so a null result (nothing
            // cached, or the read threw) drops them uncalled and caches nothing; the next probe
            // for that URL schedules a fresh read.
            val callbacks: List<(Boolean) -> Unit> = synchronized(pending) {
                pending.remove(url) ?: emptyList()
            }
            if (isAnim == null) return@execute
            if (known.size >= MAX_REMEMBERED) known.clear()
            known[url] = isAnim
            main.post { callbacks.forEach { it(isAnim) } }
        }
    }

    /** Reads cached value without triggering a probe. Returns null if unknown. */
    fun isAnimated(url: String?): Boolean? {
        if (url.isNullOrBlank()) return null
        return known[url]
    }

    // Reads only the header bytes of the disk-cached file; null when nothing is cached.
    private fun readIsAnimated(context: Context, url: String): Boolean? {
        val cache = context.imageLoader.diskCache ?: return null
        val snapshot = cache.openSnapshot(url) ?: return null
        snapshot.use {
            // A file shorter than HEADER_BYTES makes this read throw, and the runCatching in probe
            // turns that into null.
            val bytes = cache.fileSystem.read(snapshot.data) {
                readByteArray(minOf(HEADER_BYTES, 4096L))
            }
            return isAnimatedWebP(bytes) || isGif(bytes)
        }
    }

    private fun isAnimatedWebP(b: ByteArray): Boolean {
        if (b.size < 21) return false
        if (!b.startsWith(0, "RIFF") || !b.startsWith(8, "WEBP")) return false
        if (!b.startsWith(12, "VP8X")) return false
        // Needs a VP8X chunk at offset 12 and tests ANIMATION_FLAG in byte 20, hence the 21-byte
        // minimum.
        return (b[20].toInt() and ANIMATION_FLAG) != 0
    }

    private fun isGif(b: ByteArray): Boolean {
        if (b.size < 6) return false
        return b.startsWith(0, "GIF8")
    }

    private fun ByteArray.startsWith(offset: Int, marker: String): Boolean {
        if (size < offset + marker.length) return false
        for (i in marker.indices) {
            if (this[offset + i].toInt().toChar() != marker[i]) return false
        }
        return true
    }
}
