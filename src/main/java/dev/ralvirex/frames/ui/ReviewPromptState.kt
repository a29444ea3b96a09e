package dev.ralvirex.frames.ui

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * Uses the same "AppPrefs" file as PreviewAdCadence, so the keys must not collide.
 */
object ReviewPromptState {

    private const val PREFS_NAME = "AppPrefs"
    private const val KEY_APPLIED_PENDING_REVIEW = "applied_pending_review"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Flags that a wallpaper was applied, so a review prompt is pending. */
    fun markWallpaperApplied(context: Context) {
        prefs(context).edit { putBoolean(KEY_APPLIED_PENDING_REVIEW, true) }
    }

    /** Returns whether the pending-review flag was set, clearing it if so. */
    fun consumeWallpaperApplied(context: Context): Boolean {
        val p = prefs(context)
        val applied = p.getBoolean(KEY_APPLIED_PENDING_REVIEW, false)
        // Cleared after reading, so each markWallpaperApplied yields true only once.
        if (applied) p.edit { putBoolean(KEY_APPLIED_PENDING_REVIEW, false) }
        return applied
    }
}
