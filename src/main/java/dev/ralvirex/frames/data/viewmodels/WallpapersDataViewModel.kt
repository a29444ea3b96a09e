/*
 * Loads the wallpaper catalogue over HTTP, keeps a copy in Room and republishes it through
 * LiveData to the screens that observe it. loadData runs on viewModelScope and may first publish
 * the cached rows. It then fetches and parses the served JSON on the IO dispatcher, replaces the
 * cached table, applies favourite flags and publishes the result. Every change goes through
 * publish, which rewrites the wallpaper, collection and both trending lists together. Favourite
 * toggles and ad unlocks patch the in-memory list and republish, and failures land in a one-shot
 * error LiveData drained by observeDataErrors.
 */
package dev.ralvirex.frames.data.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.db.Favorite
import dev.ralvirex.frames.data.db.FramesDatabase
import dev.ralvirex.frames.data.models.Collection
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.data.network.SharedHttpClient
import dev.ralvirex.frames.utils.ReleaseSafeLog
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The wallpaper catalogue: a JSON list of wallpapers read from R.string.json_url, cached in the
 * Room table `wallpapers` (one row per url and type: latest, stock or live), with the collections
 * and the trending lists derived from it and the favourites kept in `favorites`.
 */
class WallpapersDataViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The kinds of failure handed to observers. loadData maps IOException to NO_NETWORK,
     * JSONException to MALFORMED and any other unclassified exception to DATABASE.
     */
    enum class DataError { NO_NETWORK, SERVER, MALFORMED, DATABASE }

    /**
     * Carries an already chosen DataError through the catch in loadData. A non-success HTTP status
     * or an empty catalogue therefore keeps its own kind instead of going through the
     * exception-type mapping.
     */
    private class CatalogueException(val error: DataError, message: String) : Exception(message)

    /**
     * Null until the first publish, and loadData reads that null as nothing loaded yet. An empty
     * published list still counts as loaded.
     */
    private val wallpapersData = MutableLiveData<List<Wallpaper>>()
    private val collectionsData = MutableLiveData<List<Collection>>()
    /**
     * True only while a loadData coroutine runs; the finally block resets it even when the load
     * fails.
     */
    private val loadingData = MutableLiveData(false)
    private val risingData = MutableLiveData<List<Wallpaper>>(emptyList())
    private val topWeekData = MutableLiveData<List<Wallpaper>>(emptyList())
    /**
     * Holds at most one pending error. A new error overwrites one not yet handed on, and
     * observeDataErrors sets it back to null after delivery.
     */
    private val errorData = MutableLiveData<Pair<DataError, String?>?>()
    /**
     * Lets loadData ignore a call while an earlier load is still active.
     */
    private var loadJob: Job? = null

    /**
     * Looked up on each access and may be null. Every DAO use goes through ?., so a null database
     * yields empty lists, a count of 0 or a failed favourite write.
     */
    private val database: FramesDatabase?
        get() = FramesDatabase.getAppDatabase(getApplication())

    /**
     * Snapshots of the last published lists, empty before the first publish.
     */
    val wallpapers: List<Wallpaper> get() = wallpapersData.value.orEmpty()
    val collections: List<Collection> get() = collectionsData.value.orEmpty()

    fun observeWallpapers(owner: LifecycleOwner, onChange: (List<Wallpaper>) -> Unit) =
        wallpapersData.observe(owner) { onChange(it) }

    fun observeCollections(owner: LifecycleOwner, onChange: (List<Collection>) -> Unit) =
        collectionsData.observe(owner) { onChange(it) }

    fun observeLoading(owner: LifecycleOwner, onChange: (Boolean) -> Unit) =
        loadingData.observe(owner) { onChange(it) }

    /**
     * Both trending observers share one owner, and publish always rewrites the two lists together.
     */
    fun observeTrending(
        owner: LifecycleOwner,
        onRising: (List<Wallpaper>) -> Unit,
        onTopWeek: (List<Wallpaper>) -> Unit
    ) {
        risingData.observe(owner) { onRising(it) }
        topWeekData.observe(owner) { onTopWeek(it) }
    }

    /** Each error is handed on once. */
    fun observeDataErrors(owner: LifecycleOwner, onError: (DataError, String?) -> Unit) =
        errorData.observe(owner) { pending ->
            pending ?: return@observe
            // Cleared before the callback so the same error is not delivered again when an
            // observer re-attaches; the null this sets is dropped by the early return above.
            errorData.value = null
            onError(pending.first, pending.second)
        }

    fun getRisingWallpapers(): List<Wallpaper> = risingData.value.orEmpty()

    fun getTopWeekWallpapers(): List<Wallpaper> = topWeekData.value.orEmpty()

    /** The trending lists come from the catalogue; this loads it when nothing is loaded yet. */
    fun fetchTrendingData() = loadData(false)

    /**
     * Runs the count on IO; a missing database or any exception gives 0.
     */
    suspend fun getWallpaperCountFromDatabase(): Int = withContext(Dispatchers.IO) {
        runCatching { database?.wallpapersDao()?.count() ?: 0 }.getOrDefault(0)
    }

    /**
     * Without [force], a catalogue already loaded here is kept, and the cached rows are shown
     * while the served one is fetched. With [force] the served catalogue is always fetched. A
     * failed fetch keeps the cached rows and reports a [DataError].
     */
    fun loadData(force: Boolean = false) {
        // Returns early while a load is active, even when forced, so a forced refresh made during
        // a load does nothing. Without force it also returns once any list has been published.
        if (loadJob?.isActive == true || (!force && wallpapersData.value != null)) return
        loadJob = viewModelScope.launch {
            loadingData.value = true
            if (!force) {
                // A failed cache read becomes an empty list so it cannot stop the network fetch.
                // An empty cache publishes nothing and leaves the value null.
                val cached = withContext(Dispatchers.IO) { runCatching { readCached() }.getOrDefault(emptyList()) }
                if (cached.isNotEmpty()) publish(cached)
            }
            try {
                // The fetch, the table replace and the favourite marking all run on IO. Rows are
                // stored as parsed, and favourite flags are applied afterwards from the separate
                // favorites table.
                val fresh = withContext(Dispatchers.IO) {
                    val list = fetchCatalogue()
                    try {
                        database?.wallpapersDao()?.replaceAll(list)
                    } catch (e: Exception) {
                        // Rewrapped so a write failure reports DATABASE, with the exception's
                        // class name standing in for a null message.
                        throw CatalogueException(DataError.DATABASE, e.message ?: e.javaClass.simpleName)
                    }
                    markFavorites(list)
                }
                publish(fresh)
            } catch (e: Exception) {
                ReleaseSafeLog.e(TAG, "Catalogue load failed: ${e.message}")
                // Reached when the fetch failed and nothing was published yet, for example a
                // forced first load or an empty cache. Publishing here, even an empty list, makes
                // the value non-null, so later calls without force return early.
                if (wallpapersData.value == null) {
                    publish(withContext(Dispatchers.IO) { runCatching { readCached() }.getOrDefault(emptyList()) })
                }
                // For example, a socket timeout (an IOException) gives NO_NETWORK, HTTP 503 gives
                // SERVER through CatalogueException, and a body JSONArray cannot read gives
                // MALFORMED.
                val error = (e as? CatalogueException)?.error ?: when (e) {
                    is IOException -> DataError.NO_NETWORK
                    is JSONException -> DataError.MALFORMED
                    else -> DataError.DATABASE
                }
                errorData.value = error to e.message
            } finally {
                loadingData.value = false
            }
        }
    }

    fun addToFavorites(wallpaper: Wallpaper) = setFavorite(wallpaper, true)

    fun removeFromFavorites(wallpaper: Wallpaper) = setFavorite(wallpaper, false)

    /**
     * Writes the favorites row first and patches the in-memory list only if the write succeeded.
     * Republishing carries the new flag into the collections and trending lists too. A missing
     * database or any exception reports DATABASE with no message.
     */
    private fun setFavorite(wallpaper: Wallpaper, favorite: Boolean) {
        viewModelScope.launch {
            val done = withContext(Dispatchers.IO) {
                runCatching {
                    val dao = database?.favoritesDao() ?: return@runCatching false
                    val row = Favorite(wallpaper.url, wallpaper.type)
                    if (favorite) dao.addToFavorites(row) else dao.removeFromFavorites(row)
                    true
                }.getOrDefault(false)
            }
            if (!done) {
                errorData.value = DataError.DATABASE to null
                return@launch
            }
            publish(wallpapers.map {
                // Matches on url and type together, the same key that Favorite rows and
                // markFavorites use.
                if (it.url == wallpaper.url && it.type == wallpaper.type) it.copy(isInFavorites = favorite) else it
            })
        }
    }

    /**
     * Does blocking DAO reads; its only callers are the Dispatchers.IO blocks in loadData.
     */
    private fun readCached(): List<Wallpaper> =
        markFavorites(database?.wallpapersDao()?.getAllWallpapers().orEmpty())

    /**
     * Builds a set of (url, type) pairs once, so each wallpaper check is a hash lookup. It only
     * ever sets the flag to true, so flags already true on the input stay.
     */
    private fun markFavorites(list: List<Wallpaper>): List<Wallpaper> {
        val favorites = database?.favoritesDao()?.getAllFavorites().orEmpty()
            .map { it.url to it.type }.toSet()
        return list.map { if ((it.url to it.type) in favorites) it.copy(isInFavorites = true) else it }
    }

    /**
     * Sets value rather than posting, so it must run on the main thread; the coroutines here run
     * on viewModelScope's main dispatcher.
     */
    private fun publish(list: List<Wallpaper>) {
        wallpapersData.value = list
        collectionsData.value = Collection.fromWallpapers(list)
        // Rising is the first 8 latest entries in catalogue order. Top week is the next 24 or
        // fewer non-live entries not already in rising. For example, 10 latest followed by 30
        // stock gives rising latest 1 to 8, and top week latest 9 and 10 plus stock 1 to 22.
        val rising = list.filter { it.type == TYPE_LATEST }.take(RISING_COUNT)
        risingData.value = rising
        topWeekData.value = list.filter { it.type != TYPE_LIVE && it !in rising }.take(TOP_WEEK_COUNT)
    }

    private fun fetchCatalogue(): List<Wallpaper> {
        // Trimmed so stray whitespace in the string resource does not break the URL.
        val url = getApplication<Application>().getString(R.string.json_url).trim()
        val request = Request.Builder().url(url).header("Accept", "application/json").build()
        // execute blocks, so this is called only inside the IO block of loadData; use closes the
        // response both on success and when it throws.
        val body = SharedHttpClient.SHARED.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw CatalogueException(DataError.SERVER, "HTTP ${response.code}")
            // A missing body becomes an empty string, which JSONArray rejects with a JSONException
            // that is reported as MALFORMED.
            response.body?.string().orEmpty()
        }
        val list = parse(body)
        // An empty or unusable file never replaces the cached catalogue.
        if (list.isEmpty()) throw CatalogueException(DataError.MALFORMED, "No wallpapers in the catalogue")
        return list
    }

    companion object {
        private const val TAG = "WallpapersData"
        const val TYPE_LATEST = "latest"
        const val TYPE_STOCK = "stock"
        const val TYPE_LIVE = "live"
        private const val RISING_COUNT = 8
        private const val TOP_WEEK_COUNT = 24

        /**
         * Parses a catalogue: a JSON array of wallpaper objects with the [Wallpaper] field names.
         * Entries without a url are skipped; the type defaults to "latest"; the first of two
         * entries with the same url and type wins.
         */
        fun parse(body: String): List<Wallpaper> {
            // Throws JSONException unless the body is a JSON array; elements that are not objects
            // are skipped below.
            val array = JSONArray(body)
            val seen = HashSet<Pair<String, String>>()
            return (0 until array.length()).mapNotNull { i ->
                val o = array.optJSONObject(i) ?: return@mapNotNull null
                val url = o.optString("url").trim().takeIf { it.isNotEmpty() } ?: return@mapNotNull null
                // Lowercased so that Live and live both match TYPE_LIVE; an empty or missing type
                // becomes latest.
                val type = o.optString("type").trim().lowercase().ifEmpty { TYPE_LATEST }
                // For example, url a with types Stock and stock collapses to the first entry,
                // while url a with types latest and live keeps both.
                if (!seen.add(url to type)) return@mapNotNull null
                // optString gives an empty string for a missing key, so name is never null but may
                // be empty. lock defaults to false, the other flags stay null when absent or JSON
                // null, and size is null only when the key is absent.
                Wallpaper(
                    name = o.optString("name").trim(),
                    url = url,
                    author = o.text("author"),
                    type = type,
                    thumbnail = o.text("thumbnail"),
                    collections = o.text("collections"),
                    dimensions = o.text("dimensions"),
                    copyright = o.text("copyright"),
                    downloadable = o.flag("downloadable"),
                    lock = o.flag("lock") ?: false,
                    size = if (o.has("size")) o.optLong("size") else null,
                    watch_ad = o.flag("watch_ad"),
                    depth = o.flag("depth"),
                    depth_style = o.text("depth_style"),
                    depth_mask_url = o.text("depth_mask_url"),
                )
            }
        }

        /**
         * isNull is true for both an absent key and JSON null, and a blank string also becomes
         * null.
         */
        private fun JSONObject.text(key: String): String? =
            if (isNull(key)) null else optString(key).trim().takeIf { it.isNotEmpty() }

        /**
         * An absent or null key gives null. optBoolean gives false for any value that is not a
         * boolean or a true/false string.
         */
        private fun JSONObject.flag(key: String): Boolean? = if (isNull(key)) null else optBoolean(key)
    }

    // the ad unlock of BaseFavoritesConnectedActivity.updateWatchAd
    /** A rewarded ad unlocked [wallpaper]: watch_ad (never stored) is lifted in the lists. */
    fun unlockWatchAd(wallpaper: Wallpaper) =
        publish(wallpapers.map { if (it.url == wallpaper.url) it.copy(watch_ad = false) else it })
}
