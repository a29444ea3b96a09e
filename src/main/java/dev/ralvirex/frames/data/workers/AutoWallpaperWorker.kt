/*
 * Changes the device wallpaper in the background, drawing from one of three pools: user-picked
 * gallery images, database wallpapers tagged with chosen categories, or the user's favorites.
 * runAutoChange checks that the feature is on and that a change is due, limits non-premium users
 * to daily changes on both screens, and then dispatches by source. Each picker builds its pool,
 * turns the feature off when fewer than two candidates exist, avoids repeating the last applied
 * item, and passes a decoded bitmap to applyWallpaper, which records when the change happened and
 * which URL was used. Network pools go through applyFromPool and pruneCache, which download into a
 * per-source cache directory, prefetch the next pick and trim old files. A successful apply
 * schedules the next run a full interval out, while a failed attempt retries after at most 15
 * minutes.
 */
package dev.ralvirex.frames.data.workers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.util.Log
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import dev.ralvirex.frames.data.db.FramesDatabase
import dev.ralvirex.frames.data.network.SharedHttpClient
import dev.ralvirex.frames.utils.ReleaseSafeLog
import dev.ralvirex.frames.utils.StaticWallpaperApplier
import downloads.UserAgentInterceptor
import preferences.PrefsFactory
import providers.ProviderCapabilities
import providers.ProviderRules
import providers.Repository
import providers.WallpaperUsage
import scheduling.AutoWallpaperScheduler
import settings.AutoWallpaperPrefs
import validation.isValidUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import okhttp3.Request

/**
 * The WorkManager entry point. The companion holds the gate logic and the gallery path, and the
 * instance methods handle the database-backed pools and downloads.
 */
class AutoWallpaperWorker(context: Context, params: WorkerParameters) :
    ContextAwareWorker(context, params) {

    /**
     * Runs on the IO dispatcher because the downstream work uses blocking HTTP calls, file copies,
     * database reads and bitmap decoding.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        runAutoChange(this@AutoWallpaperWorker)
    }

    companion object {
        val logger = ReleaseSafeLog

        val scheduler = AutoWallpaperScheduler(29)
        val HOUR_MILLIS = TimeUnit.HOURS.toMillis(1)
        val WEEK_MILLIS = TimeUnit.DAYS.toMillis(7)

        val VIDEO_EXTENSIONS = listOf(".mp4", ".mov", ".mkv", ".avi", ".webm")

        suspend fun runAutoChange(worker: AutoWallpaperWorker): Result {
            // Without a context nothing can be read or scheduled, so the run reports failure and
            // does not reschedule.
            val ctx = worker.contextOrNull() ?: return Result.failure()
            val prefs = PrefsFactory.get(ctx)

            // When the feature is off, any pending run is cancelled. The result is success so that
            // WorkManager does not retry.
            if (!prefs.isEnabled) {
                AutoWallpaperScheduler.cancel(ctx)
                return Result.success()
            }

            val sp = prefs.prefs
            val lastChange = sp.getLong("auto_wallpaper_last_change", -1L)
            val intervalMillis = TimeUnit.MINUTES.toMillis(prefs.intervalMinutes())
            // A negative value means the interval has already passed. On the first run the key is
            // -1, and the lastChange > 0 check below lets that run through.
            val remaining = lastChange + intervalMillis - System.currentTimeMillis()
            // Sets an early-run allowance of 10% of the interval, clamped to between 10 s and 5
            // min, plus 5 s. For 15 min: 90,000 ms stays in range, giving 95,000 ms. For 1440 min:
            // 8,640,000 ms is clamped to 300,000, giving 305,000 ms. For 1 min: 6,000 ms is raised
            // to 10,000, giving 15,000 ms.
            val tolerance = (intervalMillis / 10).coerceIn(10 * 1000L, 5 * 60 * 1000L) + 5000L

            val force = worker.inputData.getBoolean("force", false)

            // The run is skipped only when it is not forced, a previous change exists, and more
            // than the tolerance is still left. A run arriving slightly early therefore still
            // proceeds.
            if (!force  && lastChange > 0L && remaining > tolerance) {
                ReleaseSafeLog.d("AutoWallpaper", "Not due for ${remaining / 1000}s; skipping")

                val fromAlarm = worker.inputData.getBoolean("from_alarm", false)
                if(!fromAlarm) {
                    // Rounds the remaining time up to whole minutes, so 90,000 ms becomes (149,999
                    // / 60,000) = 2. Runs started from an alarm skip this reschedule.
                    scheduler.scheduleNext(ctx, (remaining + 59999) / 60000)
                }
                return Result.success()
            }

            // A user counts as premium through the flag, or when the last billing success was
            // under seven days ago. A missing timestamp defaults to 0, which makes the difference
            // huge and the check false.
            val isPremium = prefs.isPremium ||
                System.currentTimeMillis() - prefs.context
                    .getSharedPreferences("BillingEntitlementPrefs", Context.MODE_PRIVATE)
                    .getLong("billing_last_success_at", 0L) < WEEK_MILLIS

            // Non-premium users are pushed back to allowed settings. The gallery source becomes
            // category when categories are saved and favorites otherwise, the interval is set to
            // 1440 minutes, and the screen target is set to both.
            if (!isPremium) {
                if (prefs.source() == "gallery") {
                    val savedCats = sp.getString("auto_wallpaper_categories", "") ?: ""
                    prefs.editor.putString("auto_wallpaper_source", if (!savedCats.isBlank()) "category" else "favorites").apply()
                }
                if (prefs.intervalMinutes() != 1440L) {
                    prefs.editor.putLong("auto_wallpaper_frequency_minutes", 1440L).apply()
                }
                val target = sp.getString("auto_wallpaper_screen_target", "both") ?: "both"
                if (target != "both") {
                    prefs.editor.putString("auto_wallpaper_screen_target", "both").apply()
                }
            }
            // The source is read only after the downgrade above, so the dispatch below uses the
            // adjusted setting.
            val source = prefs.source()

            ReleaseSafeLog.d("AutoWallpaper", "Worker started — source=$source")

            return try {
                when (source) {
                    "gallery" -> pickGalleryWallpaper(ctx, prefs)
                    "category" -> worker.pickCategoryWallpaper(ctx, prefs, isPremium)
                    else -> worker.pickFavoriteWallpaper(ctx, prefs, isPremium)
                }
            } catch (e: Exception) {
                // The kotlinx CancellationException is an alias of this JDK type. Rethrowing it
                // lets coroutine cancellation propagate instead of being treated as an ordinary
                // failure.
                if (e is CancellationException) throw e
                Log.println(Log.ERROR, "AutoWallpaper", "Unhandled error: ${e.message}")
                // Catches any failure a picker throws, including the IllegalStateException from
                // applyWallpaper. It retries in the shorter of 15 minutes and the interval.
                scheduler.scheduleNext(ctx, minOf(15L, prefs.intervalMinutes()))
                Result.failure()
            }
        }

        // ---------------------------------------------------------------
        // Apply
        // ---------------------------------------------------------------

        fun applyWallpaper(
            context: Context,
            prefs: AutoWallpaperPrefs,
            bitmap: Bitmap,
            sourceUrl: String,
        ) {
            // Screen target codes: 0 = home, 1 = lock, 2 = both
            val target = when (prefs.prefs.getString("auto_wallpaper_screen_target", "both") ?: "both") {
                "home" -> 0
                "lock" -> 1
                else -> 2
            }

            // The call receives the numeric code 0, 1 or 2 derived above. The returned result
            // reports which screens were requested and which were actually set.
            val result = StaticWallpaperApplier.applyBitmapDetailed(context, bitmap, target)
            // The apply counts as failed when any requested screen was not set.
            val failed = (
                result.requestedHome && !result.homeApplied
                    || result.requestedLock && !result.lockApplied
                )
            if (failed) {
                // A failure is fatal for a single-screen target, or for both when neither screen
                // took. With target both, if home applies and lock fails, the code only logs a
                // warning and still records the change.
                if (target != 2 || (!result.homeApplied && !result.lockApplied)) {
                    val targetLabel = prefs.prefs.getString("auto_wallpaper_screen_target", "both") ?: "both"
                    throw IllegalStateException("Auto wallpaper apply failed for $targetLabel: ${result.summary()}")
                }
                Log.println(Log.WARN, "AutoWallpaper", "Partial Both apply; continuing without retry loop. ${result.summary()}")
            }

            val now = System.currentTimeMillis()
            // The time and URL are written only after a successful or partial apply. The due check
            // and the repeat avoidance in pickNextUrl depend on these two keys.
            prefs.editor.putLong("auto_wallpaper_last_change", now).apply()
            prefs.editor.putString("auto_wallpaper_last_url", sourceUrl).apply()

        }

        // ---------------------------------------------------------------
        // Gallery source
        // ---------------------------------------------------------------

        fun pickGalleryWallpaper(
            context: Context,
            prefs: AutoWallpaperPrefs,
        ): Result {
            // Gallery URIs are stored as one string separated by "|". Empty segments are dropped,
            // so "a||b|" yields two entries.
            val rawUris = prefs.prefs.getString("auto_wallpaper_gallery_uris", "") ?: ""
            val uriStrings = rawUris.split("|").filter { it.isNotEmpty() }

            // Rotation needs at least two photos. With fewer, the feature is switched off and
            // cancelled, and success is returned so that WorkManager does not retry.
            if (uriStrings.size < 2) {
                ReleaseSafeLog.d("AutoWallpaper", "Not enough gallery photos (${uriStrings.size}), disabling.")
                prefs.setEnabled(false)
                AutoWallpaperScheduler.cancel(context)
                return Result.success()
            }

            val lastUrl = prefs.prefs.getString("auto_wallpaper_last_url", "") ?: ""
            val targetUri = pickNextUrl(lastUrl, uriStrings)
            val uri = Uri.parse(targetUri)

            return try {
                // openInputStream can return null, and decodeStream returns null for data it
                // cannot decode. Both cases end up in the null branch below.
                val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                if (bitmap == null) {
                    Log.println(Log.ERROR, "AutoWallpaper", "Could not decode gallery image: $uri")
                    scheduler.scheduleNext(context, minOf(15L, prefs.intervalMinutes()))
                    return Result.failure()
                }
                applyWallpaper(context, prefs, bitmap, targetUri)
                scheduler.scheduleNext(context, prefs.intervalMinutes())
                Result.success()
            } catch (e: Exception) {
                Log.println(Log.ERROR, "AutoWallpaper", "Gallery read error: ${e.message}")
                scheduler.scheduleNext(context, minOf(15L, prefs.intervalMinutes()))
                Result.failure()
            }
        }

        /**
         * Picks a random element while avoiding the last one used, comparing by toString. For [a,
         * b, c] with last b, drawing b causes a redraw from [a, c]. If every element equals the
         * last one, the first draw is returned. The list must not be empty, or nextInt(0) throws.
         */
        fun <T> pickNextUrl(lastUrl: String, urls: List<T>): T {
            val next = urls[Random.nextInt(urls.size)]
            val result = if (urls.size > 1 && next.toString() == lastUrl) {
                val others = urls.filter { it.toString() != lastUrl }
                if (others.isNotEmpty()) others[Random.nextInt(others.size)] else next
            } else next
            return result
        }

        /**
         * A network counts as usable only when it has the internet capability, has been validated,
         * and the active network info reports it as connected. Any null along the way means false.
         */
        private fun hasUsableNetwork(context: Context): Boolean {
            val connectivityManager = context.getSystemService(ConnectivityManager::class.java) ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                ?: return false
            if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ||
                !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            ) {
                return false
            }
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo?.isConnected == true
        }

        /** A changer run after [delayMinutes]; [force] skips the due check. */
        fun schedule(context: Context, delayMinutes: Long, force: Boolean) =
            scheduler.scheduleNext(context, delayMinutes, force)

        fun cancel(context: Context) = AutoWallpaperScheduler.cancel(context)

    }

    suspend fun pickCategoryWallpaper(
        ctx: Context,
        prefs: AutoWallpaperPrefs,
        isPremium: Boolean,
    ): Result {
        val rawCategories = prefs.prefs.getString("auto_wallpaper_categories", "") ?: ""
        // Categories are stored comma-separated. They are trimmed and deduplicated, so " Nature,
        // City,,Nature" becomes {Nature, City}.
        val categories = rawCategories.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toSet()

        // With no categories saved, the category source falls back to the favorites pool.
        if (categories.isEmpty()) {
            return pickFavoriteWallpaper(ctx, prefs = prefs, isPremium = isPremium)
        }

        val db = FramesDatabase.getAppDatabase(ctx)
        // A missing database gives an empty list. The list is then filtered by the repository's
        // usage rules for the auto changer before any category matching.
        val wallpapers = Repository.filterUsable(
            ctx,
            db?.wallpapersDao()?.getAllWallpapers() ?: emptyList(),
            WallpaperUsage.AUTO_CHANGER,
            Repository.capabilities(ctx),
        )

        val urls = wallpapers
            .asSequence()
            .filter { wallpaper -> 
                wallpaper.collections?.split(",", ";")?.any { it.trim() in categories } == true
             }
            .filter { !it.url.isNullOrBlank() }
            .filterNot { AutoWallpaperScheduler.isVideoUrl(it.url.orEmpty()) }
            .toList()
            .mapNotNull { it.url }
            .let { pool -> 
                if(isPremium)
                    // Premium users rotate through the whole matching pool. Others get only the
                    // first three, in database order.
                    pool
                else
                    pool.take(3)
            }

        ReleaseSafeLog.d("AutoWallpaper", "Category pool=${urls.size} premium=$isPremium")
        // Fewer than two usable wallpapers makes rotation impossible, so the feature is disabled,
        // as in the gallery path.
        if (urls.size < 2) {
            ReleaseSafeLog.d("AutoWallpaper", "Not enough category wallpapers (${urls.size}).")
            prefs.setEnabled(false)
            AutoWallpaperScheduler.cancel(ctx)
            return Result.success()
        }

        return applyFromPool(ctx, prefs, urls, cacheDirName = "cat_cache")
    }

    suspend fun pickFavoriteWallpaper(
        ctx: Context,
        prefs: AutoWallpaperPrefs,
        isPremium: Boolean,
    ): Result {
        // A missing database or DAO is treated as temporary. The run fails and retries after at
        // most 15 minutes instead of disabling the feature.
        val db = FramesDatabase.getAppDatabase(ctx) ?: run {
            Log.println(Log.ERROR, "AutoWallpaper", "Favorites database unavailable; retrying later.")
            scheduler.scheduleNext(ctx, minOf(15L, prefs.intervalMinutes()))
            return Result.failure()
        }

        val favoritesDao = db.favoritesDao() ?: run {
            Log.println(Log.ERROR, "AutoWallpaper", "Favorites database unavailable; retrying later.")
            scheduler.scheduleNext(ctx, minOf(15L, prefs.intervalMinutes()))
            return Result.failure()
        }

        // If loading the wallpaper table throws, the map is empty, and every favorite then skips
        // the provider rule check below.
        val wallpapersDbMap = runCatching {
            val all = db.wallpapersDao()?.getAllWallpapers() ?: emptyList()
            all.associateBy { it.url }
        }.getOrDefault(emptyMap())

        val favorites = favoritesDao.getAllFavorites()
        val urls = favorites
            .map { it.url }
            .filterNotNull()
            .filter { it.isValidUrl() && !AutoWallpaperScheduler.isVideoUrl(it) }
            .filter { url ->
                val dbWallpaper = wallpapersDbMap[url]
                // Favorites with a matching database row must pass the provider rules for the auto
                // changer. Favorites with no row are allowed.
                val allowByProviderRules = if (dbWallpaper != null) {
                    val capabilities = ProviderCapabilities.from(ctx)
                    ProviderRules.isAllowed(dbWallpaper, WallpaperUsage.AUTO_CHANGER, capabilities, allowDirectSourceFallback = true)
                } else {
                    true
                }
                allowByProviderRules
            }
            .let { safeFavorites ->
                val apply = !isPremium
                // Non-premium users are limited to the first three favorites that pass the
                // filters.
                if (apply)
                    safeFavorites.take(3)
                else  
                    safeFavorites
            }

        ReleaseSafeLog.d("AutoWallpaper", "Favorites pool=${urls.size} premium=$isPremium")

        if (urls.size < 2) {
            ReleaseSafeLog.d("AutoWallpaper", "Not enough favorites (${urls.size}), disabling.")
            prefs.setEnabled(false)
            AutoWallpaperScheduler.cancel(ctx)
            return Result.success()
        }

        return applyFromPool(ctx, prefs, urls, cacheDirName = "fav_cache")
    }

    suspend fun applyFromPool(
        ctx: Context,
        prefs: AutoWallpaperPrefs,
        urls: List<String>,
        cacheDirName: String,
    ): Result {
        val cacheDir = File(ctx.cacheDir, cacheDirName)
        cacheDir.mkdirs()

        val precomputed = prefs.prefs.getString("auto_wallpaper_next_url", "") ?: ""
        // The URL prefetched by the previous pruneCache is reused only if it is still in the pool,
        // differs from the last applied URL, and is already on disk. Otherwise a fresh random pick
        // is made.
        val targetUrl = if (!precomputed.isEmpty() && precomputed in urls) {
            val lastUrl = prefs.prefs.getString("auto_wallpaper_last_url", "") ?: ""
            if (precomputed != lastUrl && AutoWallpaperScheduler.cachedFile(cacheDir, precomputed).exists()) {
                precomputed
            } else {
                pickNextUrl(lastUrl, urls)
            }
        } else {
            pickNextUrl(prefs.prefs.getString("auto_wallpaper_last_url", "") ?: "", urls)
        }

        val targetFile = AutoWallpaperScheduler.cachedFile(cacheDir, targetUrl)

        // Cached files are reused without checking the network. A failed download clears the
        // prefetched choice so that the next run picks again.
        if (!targetFile.exists()) {
            if (!downloadFile(targetUrl, targetFile)) {
                prefs.editor.putString("auto_wallpaper_next_url", "").apply()
                scheduler.scheduleNext(ctx, minOf(15L, prefs.intervalMinutes()))
                return Result.failure()
            }
        }

        // An unreadable file is deleted so the next attempt downloads it again instead of failing
        // on the same cached file.
        val bitmap = BitmapFactory.decodeFile(targetFile.absolutePath)
        if (bitmap == null) {
            Log.println(Log.ERROR, "AutoWallpaper", "Bitmap decode failed: ${targetFile.absolutePath}")
            targetFile.delete()
            prefs.editor.putString("auto_wallpaper_next_url", "").apply()
            scheduler.scheduleNext(ctx, minOf(15L, prefs.intervalMinutes()))
            return Result.failure()
        }

        // applyWallpaper may throw, and that exception propagates to the catch in runAutoChange.
        // The cache is pruned and the next run scheduled only after the apply succeeds.
        applyWallpaper(ctx, prefs, bitmap, targetUrl)
        pruneCache(ctx, prefs, urls, targetUrl, cacheDir)
        scheduler.scheduleNext(ctx, prefs.intervalMinutes())
        return Result.success()
    }

    suspend fun downloadFile(url: String, dest: File): Boolean {
        // Derives a client from the shared one with a user-agent interceptor added, rebuilt on
        // every call.
        val builder = SharedHttpClient.SHARED.newBuilder()
        builder.addInterceptor(UserAgentInterceptor())
        val client = builder.build()
        // Data is written to a ".part" file and renamed only once complete, so a finished name
        // never points at a partial download.
        val tmp = File(dest.parentFile, "${dest.name}.part")
        repeat(3) { attempt ->
            try {
                val req = Request.Builder().url(url).build()
                val resp = client.newCall(req).execute()
                val success = resp.use {
                    // A non-2xx response or a missing body returns false without throwing, which
                    // counts as a failed attempt.
                    val body = (if (resp.isSuccessful) resp.body else null) ?: return@use false
                    body.byteStream().use { input ->
                        FileOutputStream(tmp).use { out -> input.copyTo(out) }
                    }
                    // A failed rename also yields false, so that attempt is retried.
                    tmp.renameTo(dest)
                }
                if (success) return true
            } catch (e: Exception) {
                Log.println(Log.ERROR, "AutoWallpaper", "Download attempt ${attempt + 1} failed: ${e.message}")
            }
            tmp.delete()
            // There are at most three attempts, with a 3 s pause between them and none after the
            // last. The worst-case wait is therefore two delays plus three request timeouts.
            if (attempt < 2) delay(3000)
        }
        return false
    }

    suspend fun pruneCache(
        ctx: Context,
        prefs: AutoWallpaperPrefs,
        urls: List<String>,
        appliedUrl: String,
        cacheDir: File,
    ) {
        // The next candidate is drawn from the pool minus the wallpaper just applied.
        val remaining = urls.filter { it != appliedUrl }
        var nextUrl = if (remaining.isNotEmpty()) pickNextUrl(appliedUrl, remaining) else null

        // An uncached candidate is prefetched only on a validated connection. If there is no
        // network or the download fails, the candidate is dropped.
        if (nextUrl != null && !AutoWallpaperScheduler.cachedFile(cacheDir, nextUrl).exists()) {
            if (!hasUsableNetwork(ctx)) {
                nextUrl = null
            } else {
                val predictiveFile = AutoWallpaperScheduler.cachedFile(cacheDir, nextUrl)
                if (!downloadFile(nextUrl, predictiveFile)) {
                    nextUrl = null
                }
            }
        }

        // As a fallback, any remaining pool item already on disk becomes the next choice, so
        // applyFromPool can still use the precomputed path.
        if (nextUrl == null && remaining.isNotEmpty()) {
            val cachedCandidates = remaining.filter { AutoWallpaperScheduler.cachedFile(cacheDir, it).exists() }
            nextUrl = cachedCandidates.randomOrNull()
        }

        // An empty string means no prefetched choice. applyFromPool treats it as such and picks at
        // random.
        prefs.editor.putString("auto_wallpaper_next_url", nextUrl ?: "").apply()

        val now = System.currentTimeMillis()
        // Refreshes the timestamps of the applied file and the next file. Both are excluded from
        // deletion by keepFiles below.
        listOfNotNull(appliedUrl, nextUrl).forEach { url ->
            val file = AutoWallpaperScheduler.cachedFile(cacheDir, url)
            file.setLastModified(now)
        }
        val keepFiles = buildSet {
            add(AutoWallpaperScheduler.cachedFile(cacheDir, appliedUrl).name)
            nextUrl?.let { add(AutoWallpaperScheduler.cachedFile(cacheDir, it).name) }
        }

        // The other files are ordered newest first. The three newest are kept unless they are
        // ".part" leftovers, and everything older is deleted. For example, with six other files
        // the oldest three are removed.
        cacheDir.listFiles()
            ?.filterNot { it.name in keepFiles }
            ?.sortedByDescending { it.lastModified() }
            ?.forEachIndexed { index, file ->
                if (index < 3) {
                    if (file.name.endsWith(".part")) file.delete()
                } else {
                    file.delete()
                }
            }
    }
}
