package dev.ralvirex.frames.data.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import dev.ralvirex.frames.R
import java.util.Locale

/** The languages the app can be shown in: the system's, then each one it ships (R.array.app_locales). */
class LocalesViewModel(application: Application) : AndroidViewModel(application) {

    /** [tag] null stands for the system language. */
    data class AppLocale(val name: String, val tag: String?)

    var locales: List<AppLocale> = emptyList()
        private set

    fun loadAppLocales() {
        val app = getApplication<Application>()
        locales = listOf(AppLocale(app.getString(R.string.default_language), null)) +
            app.resources.getStringArray(R.array.app_locales).map { tag ->
                val locale = Locale.forLanguageTag(tag)
                AppLocale(locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) }, tag)
            }
    }
}
