package dev.ralvirex.frames.ui.activities.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.Preferences

/** Applies the theme chosen in the settings (light, dark or system; AMOLED black) before any view. */
abstract class BaseThemedActivity : AppCompatActivity() {

    open val preferences: Preferences by lazy { Preferences(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        val mode = when (preferences.currentTheme) {
            Preferences.ThemeKey.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            Preferences.ThemeKey.DARK -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        if (AppCompatDelegate.getDefaultNightMode() != mode) AppCompatDelegate.setDefaultNightMode(mode)
        // The AMOLED theme paints black surfaces in night mode only (values-night).
        if (preferences.usesAmoledTheme) setTheme(R.style.Theme_Frames_Amoled)
        super.onCreate(savedInstanceState)
    }
}
