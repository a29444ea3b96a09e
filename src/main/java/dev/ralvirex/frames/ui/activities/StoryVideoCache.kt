/*
 * Keeps one lazily created SimpleCache for story videos and builds HTTP data source factories that
 * read through it. prewarm starts a daemon thread that copies the start of a video into that
 * cache, so later playback built from cacheDataSourceFactory can read it from disk. prewarmedUrl
 * remembers the last URL passed to prewarm to skip repeat requests, and is cleared when a prewarm
 * fails so the URL can be retried.
 */
package dev.ralvirex.frames.ui.activities

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import dev.ralvirex.frames.utils.ReleaseSafeLog
import java.io.File

/** Shared on-disk cache for story videos and a background prewarm helper. */
object StoryVideoCache {
  private const val TAG = "StoryVideoCache"
  /**
   * 96 * 1024 * 1024 = 100,663,296 bytes before least recently used entries are evicted.
   */
  private const val MAX_CACHE_BYTES = 96L * 1024 * 1024
  private const val PREWARM_FRACTION = 0.30
  private const val PREWARM_MAX_BYTES = 15L * 1024 * 1024

  @Volatile private var cache: SimpleCache? = null
  @Volatile private var prewarmedUrl: String? = null

  /**
   * Every call builds a new factory, but all of them share the single cache from getCache.
   */
  fun cacheDataSourceFactory(context: Context): CacheDataSource.Factory {
    val upstreamFactory =
      DefaultHttpDataSource.Factory().apply {
        setAllowCrossProtocolRedirects(true)
      }
    return CacheDataSource.Factory()
      .setCache(getCache(context))
      .setUpstreamDataSourceFactory(upstreamFactory)
      .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
  }

  fun prewarm(context: Context, url: String) {
    // Only the latest URL is remembered, so prewarming A, then B, then A again starts a second job
    // for A.
    if (url.isBlank() || url == prewarmedUrl) return
    // Set before the thread starts so an immediate second call for the same URL returns early.
    prewarmedUrl = url
    val appContext = context.applicationContext
    Thread { prewarmInBackground(appContext, url) }.apply {
      isDaemon = true
      name = "story-prewarm"
    }.start()
  }

  private fun prewarmInBackground(context: Context, url: String) {
    var prefetchCompleted = false
    try {
      val dataSource = cacheDataSourceFactory(context).createDataSource()
      val dataSpec = DataSpec.Builder()
        .setUri(Uri.parse(url))
        .setPosition(0L)
        .setLength(C.LENGTH_UNSET.toLong())
        .build()
      var prefetchProgress = PREWARM_MAX_BYTES
      CacheWriter(dataSource, dataSpec, null) { contentLength, cachedBytes, _ ->
        // For known sizes cache only a fraction, capped at PREWARM_MAX_BYTES.
        prefetchProgress =
          if (contentLength > 0L) {
            (contentLength * PREWARM_FRACTION).toLong().coerceAtMost(PREWARM_MAX_BYTES)
          } else {
            PREWARM_MAX_BYTES
          }
        // Example: a 20 MiB video gives a 6 MiB target, while a 100 MiB video gives 30 MiB, capped
        // to 15 MiB.
        if (cachedBytes >= prefetchProgress) {
          // Reaching the target counts as success; the exception only stops the writer.
          prefetchCompleted = true
          throw InterruptedException("prewarm-target-reached")
        }
      }.cache()
      // Reached when cache() returns normally, meaning the writer finished the resource before
      // hitting the target.
      prefetchCompleted = true
    } catch (e: Throwable) {
      // The deliberate InterruptedException also lands here, and the flag keeps it from being
      // treated as a failure.
      if (prefetchCompleted.not()) {
        prewarmedUrl = null
        ReleaseSafeLog.d(TAG, "Story prewarm did not complete; will retry later.")
      }
    }
  }

  /**
   * Synchronized so two threads cannot each create a SimpleCache on the same folder.
   */
  @Synchronized
  private fun getCache(context: Context): SimpleCache {
    val existing = cache
    if (existing != null) return existing
    val cacheDir = File(context.applicationContext.cacheDir, "story_video_cache")
    return SimpleCache(
      cacheDir,
      LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES),
      StandaloneDatabaseProvider(context.applicationContext),
    ).also { cache = it }
  }
}
