/*
 * Persists download bookkeeping in one private SharedPreferences file, with key prefixes letting
 * url-keyed and name-keyed entries share it. claim records a download, destinationFor reads it
 * back, forget removes it and isTakenByAnother checks name conflicts, and each swallows storage
 * failures.
 */
package dev.ralvirex.frames.data.workers

import android.content.Context
import android.content.SharedPreferences

// Keep track of the destination each url was downloaded to, and which
// url currently owns each saved file name
object DownloadRecords {

    private const val PREFS_NAME = "frames_download_records"
    private const val DESTINATION_PREFIX = "dest|"
    private const val NAME_PREFIX = "name|"
    private const val OWNER_PREFIX = "owner|"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * All three entries go into one editor, applied asynchronously; claiming a name that another
     * url owned hands ownership over but leaves that url's own entries in place.
     */
    fun claim(context: Context, url: String, name: String, destination: String) {
        runCatching {
            prefs(context)
                .edit()
                .putString(DESTINATION_PREFIX + url, destination)
                .putString(NAME_PREFIX + url, name)
                .putString(OWNER_PREFIX + name, url)
                .apply()
        }
    }

    /**
     * Returns null both for an unclaimed url and when reading fails.
     */
    fun destinationFor(context: Context, url: String): String? =
        runCatching { prefs(context).getString(DESTINATION_PREFIX + url, null) }.getOrNull()

    fun forget(context: Context, url: String) {
        runCatching {
            val wallpaperPrefs = prefs(context)
            val fileName = wallpaperPrefs.getString(NAME_PREFIX + url, null)
            wallpaperPrefs
                .edit()
                .remove(DESTINATION_PREFIX + url)
                .remove(NAME_PREFIX + url)
                .apply {
                    // The owner entry is dropped only while this url still owns the name, so a
                    // file since claimed by another url keeps its owner.
                    if (fileName != null && wallpaperPrefs.getString(OWNER_PREFIX + fileName, null) == url) {
                        this.remove(OWNER_PREFIX + fileName)
                    }
                }
                .apply()
        }
    }

    fun isTakenByAnother(context: Context, name: String, url: String): Boolean {
        val owner = runCatching { prefs(context).getString(OWNER_PREFIX + name, null) }.getOrNull()
        // No owner, or ownership by the same url, counts as free.
        return owner != null && owner != url
    }

}
