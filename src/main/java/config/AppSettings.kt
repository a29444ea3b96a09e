package config

import android.content.Context
import android.content.SharedPreferences
import dev.ralvirex.frames.data.Preferences

enum class ThemeMode { LIGHT, DARK, FOLLOW_SYSTEM }

/** The auto-wallpaper screen's view of the app settings ([Preferences], same file and keys). */
class AppSettings(context: Context) {
    private val preferences = Preferences(context)

    val prefs: SharedPreferences get() = preferences.prefs
    val autoWallpaperSource: String get() = preferences.autoWallpaperSource
    val isAutoWallpaperEnabled: Boolean get() = preferences.autoWallpaperEnabled
    /** Minutes between changes. */
    val autoWallpaperFrequency: Long get() = preferences.autoWallpaperIntervalMinutes
    val isPro: Boolean get() = preferences.isPremium
    val accentColor: Int get() = preferences.adaptiveAccentColor
    /** The light theme is chosen outright (not through the system setting). */
    val forcesLightTheme: Boolean get() = preferences.currentTheme == Preferences.ThemeKey.LIGHT
    val currentTheme: ThemeMode get() = ThemeMode.valueOf(preferences.currentTheme.name)
}
