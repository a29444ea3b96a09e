package settings

import android.content.Context
import android.content.SharedPreferences
import dev.ralvirex.frames.data.Preferences

/** The auto-wallpaper worker's view of its settings ([Preferences], same file and keys). */
class AutoWallpaperPrefs(val context: Context) {
    private val preferences = Preferences(context)

    val prefs: SharedPreferences get() = preferences.prefs
    /** A new editor on each use; callers apply it. */
    val editor: SharedPreferences.Editor get() = prefs.edit()
    val isEnabled: Boolean get() = preferences.autoWallpaperEnabled
    val isPremium: Boolean get() = preferences.isPremium

    fun intervalMinutes(): Long = preferences.autoWallpaperIntervalMinutes

    fun source(): String = preferences.autoWallpaperSource

    fun setEnabled(enabled: Boolean) {
        preferences.autoWallpaperEnabled = enabled
    }
}
