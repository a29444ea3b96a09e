package dev.ralvirex.frames.ui.activities.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.Preferences

/**
 * Applies the theme chosen in the settings (light, dark or system; AMOLED black) before any view,
 * and starts again when the choice changed while the screen was away.
 */
abstract class BaseThemedActivity : AppCompatActivity() {

    open val preferences: Preferences by lazy { Preferences(this) }

    private var appliedTheme: Pair<Preferences.ThemeKey, Boolean>? = null

    private fun chosenTheme() = preferences.currentTheme to preferences.usesAmoledTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        val (theme, amoled) = chosenTheme().also { appliedTheme = it }
        delegate.localNightMode = when (theme) {
            Preferences.ThemeKey.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            Preferences.ThemeKey.DARK -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        // The AMOLED theme paints black surfaces in night mode only (values-night).
        if (amoled) setTheme(R.style.Theme_Frames_Amoled)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (appliedTheme != chosenTheme()) recreate()
    }
}
