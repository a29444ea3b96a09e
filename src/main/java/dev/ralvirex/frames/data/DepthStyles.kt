/*
 * Supplies the list of depth style presets, preferring a downloaded copy on disk and falling back
 * to the copy bundled in the app's assets. all() parses that text once and keeps the result in
 * memory. parse() and validate() drop malformed or duplicate entries. refresh() downloads the
 * hosted file on the IO dispatcher, limited by a time-to-live and a retry gap that are stored in
 * shared preferences, and uses ETags for conditional requests. A successful download is written
 * through a temp file and then invalidate() clears the memory copy, so the next all() re-reads
 * disk.
 */
package dev.ralvirex.frames.data

import android.content.Context
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.models.DepthStyle
import dev.ralvirex.frames.data.models.DepthStyleFile
import dev.ralvirex.frames.data.network.SharedHttpClient
import dev.ralvirex.frames.utils.ReleaseSafeLog
import java.io.File
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

object DepthStyles {

    private const val TAG = "DepthStyles"

    private const val DIR_NAME = "depth_styles"
    private const val CACHE_FILE = "styles.json"
    private const val TMP_SUFFIX = ".tmp"
    private const val ASSET_FILE = "depthstyles.json"

    private const val PREFS = "depth_styles"
    private const val KEY_FETCHED_AT = "fetched_at"
    private const val KEY_ATTEMPTED_AT = "attempted_at"
    private const val KEY_ETAG = "etag"

    // Check at most every 12 h unless forced.
    internal val TTL_MS = TimeUnit.HOURS.toMillis(12)
    // Minimum gap between fetch attempts.
    internal val RETRY_BACKOFF_MS = TimeUnit.MINUTES.toMillis(5)

    /**
     * Null means not loaded yet; all() fills it and invalidate() resets it.
     */
    @Volatile private var cached: List<DepthStyle>? = null

    /**
     * Creates the directory as a side effect on every call, so callers can write without checking
     * it exists.
     */
    internal fun cacheFile(context: Context): File =
        File(File(context.filesDir, DIR_NAME).apply { mkdirs() }, CACHE_FILE)

    /**
     * Returns the cache text only if the file exists and holds non-blank text; otherwise the asset
     * text. If both fail it returns "", which parse() turns into a default file.
     */
    private fun source(context: Context): String {
        try {
            cacheFile(context).let {
                if (it.exists() && it.length() > 0) {
                    val text = it.readText()
                    if (text.isNotBlank()) return text
                }
            }
        } catch (_: Throwable) {
            // Corrupt or unreadable cache — fall through to the bundled copy.
        }
        return try {
            context.assets.open(ASSET_FILE).bufferedReader().use { it.readText() }
        } catch (e: Throwable) {
            ReleaseSafeLog.e(TAG, "Bundled $ASSET_FILE missing or unreadable: ${e.message}")
            ""
        }
    }

    /** Validate one preset object; null if it is invalid. */
    private fun validate(obj: JSONObject): DepthStyle? {
        // A missing or whitespace-only id makes the whole preset invalid, as does a missing config
        // object below.
        val id = obj.optString("id").trim()
        if (id.isEmpty()) return null

        val config = obj.optJSONObject("config") ?: return null

        // Presets referencing device-local brand font keys are rejected.
        val fontFamily = config.optString("fontFamily", "")
        if (BrandKit.isBrandFontKey(fontFamily)) {
            ReleaseSafeLog.e(
                TAG,
                "Skipping preset '$id': references device-local font '$fontFamily'"
            )
            return null
        }

        val rawTags = obj.optJSONArray("tags")
        // Tags are trimmed and blank ones are dropped; a missing array gives no tags.
        val tags = if (rawTags == null) emptyList() else (0 until rawTags.length())
            .mapNotNull { idx -> rawTags.optString(idx).trim().takeIf(String::isNotEmpty) }

        // Example: {"id":"a","config":{}} becomes name "a", all flags false, freeFallback null and
        // no tags.
        return DepthStyle(
            id = id,
            name = obj.optString("name").trim().ifEmpty { id },
            tags = tags,
            pro = obj.optBoolean("pro", false),
            freeAccess = obj.optBoolean("freeAccess", false),
            watchAd = obj.optBoolean("watchAd", false),
            freeFallback = obj.optString("freeFallback").trim().ifEmpty { null },
            hidden = obj.optBoolean("hidden", false),
            config = config
        )
    }

    /**
     * The body goes to a .tmp sibling first, so a failed write never touches the existing cache.
     * The result is renameTo's result, so a failed rename also reports false.
     */
    internal fun writeCache(context: Context, body: String): Boolean = try {
        val target = cacheFile(context)
        val tmp = File(target.parentFile, target.name + TMP_SUFFIX)
        tmp.writeText(body)
        if (target.exists()) target.delete()
        tmp.renameTo(target)
    } catch (e: Throwable) {
        ReleaseSafeLog.e(TAG, "Could not write style cache: ${e.message}")
        false
    }

    /** The effective preset list (cached-or-bundled). Hidden entries included. */
    fun all(context: Context): List<DepthStyle> =
        cached ?: synchronized(this) {
            // Checked again under the lock so threads that raced past the first null check parse
            // only once.
            cached ?: parse(source(context)).styles.also { cached = it }
        }

    /**
     * A null or blank id returns null without loading anything; otherwise the first exact match is
     * returned.
     */
    fun byId(context: Context, id: String?): DepthStyle? =
        if (id.isNullOrBlank()) null else all(context).firstOrNull { it.id == id }

    /** Drop the in-memory copy so the next [all] re-reads disk. */
    fun invalidate() {
        cached = null
    }

    fun parse(body: String): DepthStyleFile {
        // Blank input returns the default file without logging.
        if (body.isBlank()) return DepthStyleFile()
        return try {
            val root = JSONObject(body)
            val rawStyles = root.optJSONArray("styles") ?: return DepthStyleFile()
            val styles = ArrayList<DepthStyle>(rawStyles.length())
            val seenIds = HashSet<String>()
            for (i in 0 until rawStyles.length()) {
                // Non-object entries and presets that fail validation are skipped silently.
                val style = validate(rawStyles.optJSONObject(i) ?: continue) ?: continue
                // Duplicate IDs: first wins.
                if (seenIds.add(style.id)) styles.add(style)
            }
            // An absent schemaVersion reads as 1 and an absent updatedAt as 0.
            DepthStyleFile(
                schemaVersion = root.optInt("schemaVersion", 1),
                updatedAt = root.optLong("updatedAt", 0L),
                styles = styles
            )
        } catch (e: Throwable) {
            ReleaseSafeLog.e(TAG, "Unparseable style file: ${e.message}")
            DepthStyleFile()
        }
    }

    /**
     * Fetch the hosted preset file into the device cache. Never throws and never
     * blanks a working cache: any problem — no browsable URL in strings, network
     * error, invalid file — keeps the current cached/bundled presets.
     * @return true when a fresh file was downloaded and applied.
     */
    suspend fun refresh(context: Context, force: Boolean = false): Boolean =
        withContext(Dispatchers.IO) {
            val url = try {
                context.getString(R.string.json_url_depth_styles).trim()
            } catch (_: Throwable) {
                ""
            }
            // A missing string resource yields "" and ends here, so builds without a URL never hit
            // the network.
            if (!url.startsWith("http", ignoreCase = true)) return@withContext false

            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            // Example: fetched 11 h ago gives false unless force is set. The backoff check below
            // applies even when forced, so an attempt 3 min ago still gives false.
            if (!force && now - prefs.getLong(KEY_FETCHED_AT, 0L) < TTL_MS)
                return@withContext false
            if (now - prefs.getLong(KEY_ATTEMPTED_AT, 0L) < RETRY_BACKOFF_MS)
                return@withContext false
            // The attempt is recorded before any network work, so failures and errors are also
            // spaced by the backoff.
            prefs.edit().putLong(KEY_ATTEMPTED_AT, now).apply()

            return@withContext try {
                val request = Request.Builder().apply {
                    url(url)
                    header("Accept", "application/json")
                    // The ETag is sent only while a cache file exists; a 304 with no cached body
                    // would otherwise leave only the bundled presets.
                    prefs.getString(KEY_ETAG, null)?.takeIf { it.isNotBlank() && cacheFile(context).exists() }
                        ?.let { header("If-None-Match", it) }
                }.build()
                SharedHttpClient.SHARED.newCall(request).execute().use { response ->
                    if (response.code == 304) {
                        prefs.edit().putLong(KEY_FETCHED_AT, now).apply()
                        return@use false
                    }
                    if (!response.isSuccessful) {
                        ReleaseSafeLog.e(TAG, "Style refresh failed: HTTP ${response.code}")
                        return@use false
                    }
                    val body = response.body?.string().orEmpty()
                    // Refuse to replace a working cache with something unusable.
                    val parsed = parse(body)
                    // fetched_at is not updated here, so another try can happen once the backoff
                    // has passed.
                    if (parsed.styles.isEmpty()) {
                        ReleaseSafeLog.e(TAG, "Style refresh rejected: no valid presets in downloaded file")
                        return@use false
                    }
                    if (!writeCache(context, body)) return@use false
                    prefs.edit().putLong(KEY_FETCHED_AT, now).apply()
                    // The ETag is stored only after a successful write; a response without one
                    // leaves the previous value in place.
                    response.header("ETag")?.let { prefs.edit().putString(KEY_ETAG, it).apply() }
                    // Without this, all() would keep serving the old list until the process
                    // restarts.
                    invalidate()
                    ReleaseSafeLog.d(TAG, "Style refresh applied: ${parsed.styles.size} presets")
                    true
                }
            } catch (e: Throwable) {
                ReleaseSafeLog.e(TAG, "Style refresh error: ${e.message}")
                false
            }
        }
}
