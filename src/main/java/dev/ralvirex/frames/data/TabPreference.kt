package dev.ralvirex.frames.data

import android.content.Context
import androidx.core.content.edit
import dev.ralvirex.frames.R

/**
 * Persists the currently selected content tab. The source of truth is a string type
 * ("latest" / "stock" / "live").
 */
object TabPreference {

    const val LATEST = "latest"
    const val STOCK = "stock"
    const val LIVE = "live"

    private const val PREFS_NAME = "AppPrefs"
    private const val KEY_TYPE = "tab_type"
    private const val KEY_LEGACY_ID = "tab"
    private const val KEY_LEGACY_UNRESOLVED = "tab_type_legacy_unresolved"

    /** Maps a tab type to its positional index in the Latest / Stock / Live order. */
    fun indexOf(type: String): Int = when (type) {
        STOCK -> 1
        LIVE -> 2
        else -> 0
    }

    /**
     * Maps a nav index to its tab type string. Indices map 1→Stock, 2→Live and
     * anything else to Latest.
     */
    fun typeOfIndex(navIndex: Int): String = when (navIndex) {
        1 -> STOCK
        2 -> LIVE
        else -> LATEST
    }

    /**
     * Returns the persisted tab type. When no valid type is stored it migrates the
     * legacy integer id, then persists the result.
     */
    fun typeOf(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // getString throws if the key holds another type, and that case is treated as missing.
        val stored = runCatching { prefs.getString(KEY_TYPE, null) }.getOrNull()
        // Any other stored string falls through to migration.
        if (stored == LATEST || stored == LIVE || stored == STOCK) {
            return stored
        }

        // No valid type stored: fall back to the legacy integer id. Defaults to Latest
        // when the key is missing or the id does not match any known tab.
        val legacyId = runCatching { prefs.getInt(KEY_LEGACY_ID, 0) }.getOrDefault(0)
        // Resource ids are never 0, so 0 means no legacy value was saved.
        val type = when (legacyId) {
            R.id.live -> LIVE
            R.id.stock -> STOCK
            else -> LATEST
        }

        // Flag a legacy id that does not match any known tab.
        if (legacyId != 0 && type == LATEST && legacyId != R.id.latest) {
            // Synchronous commit so the flag is on disk before returning.
            runCatching {
                prefs.edit(commit = true) { putBoolean(KEY_LEGACY_UNRESOLVED, true) }
            }
        }

        // Writing the type makes later calls return early, so migration runs once. The legacy key
        // is left in place.
        setType(context, type)
        return type
    }

    /**
     * True when the persisted selection could not be faithfully migrated from a legacy
     * integer id.
     */
    fun isLegacyUnresolved(context: Context): Boolean = runCatching {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_LEGACY_UNRESOLVED, false)
    }.getOrDefault(false)

    /** Clears the unresolved marker. */
    fun clearLegacyUnresolved(context: Context) {
        runCatching {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit(commit = true) {
                remove(KEY_LEGACY_UNRESOLVED)
            }
        }
    }

    /** Persists the tab type. */
    fun setType(context: Context, type: String) {
        // Anything other than Stock or Live is stored as Latest, so the stored type is always one
        // of the three constants.
        val safeType = when (type) {
            STOCK, LIVE -> type
            else -> LATEST
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit(commit = true) {
            putString(KEY_TYPE, safeType)
        }
    }
}
