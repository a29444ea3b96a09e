package preferences

import android.content.Context
import android.content.SharedPreferences
import dev.ralvirex.frames.data.Preferences

/** The boot receiver's view of the auto-wallpaper settings ([Preferences], same file and keys). */
class PrefsAccess private constructor(private val preferences: Preferences) {
    val isAutoEnabled: Boolean get() = preferences.autoWallpaperEnabled
    val sharedPreferences: SharedPreferences get() = preferences.prefs
    val autoWallpaperIntervalMinutes: Long get() = preferences.autoWallpaperIntervalMinutes

    companion object {
        fun of(context: Context) = PrefsAccess(Preferences(context))
    }
}
