/*
 * Robolectric tests of the settings screen, driven through its rows the way a user taps them.
 * settingsRow walks the view tree depth first to find a clickable row by its title text, and row
 * and clickRow apply it from the activity's decor view. The tests check that dialogs and switches
 * write to Preferences, that switch states survive the AMOLED recreation, that the About screen
 * opens dark, and that seven taps on the version row unlock a diagnostics report that can be
 * copied.
 */
package dev.ralvirex.frames.ui

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.materialswitch.MaterialSwitch
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.ui.activities.AboutActivity
import dev.ralvirex.frames.ui.activities.FramesActivity
import dev.ralvirex.frames.ui.activities.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Finds the settings row titled [title] (the clickable row of item_settings_row). */
fun View.settingsRow(title: String): View? {
    // findViewById also matches the view itself, so the first clickable view whose title
    // descendant reads title is returned, which is the row container rather than its inner
    // TextView.
    if (hasOnClickListeners() && findViewById<TextView>(R.id.setting_title)?.text?.toString() == title) return this
    if (this !is ViewGroup) return null
    // Children are searched in order and the first match wins; a leaf that is not a ViewGroup and
    // does not match yields null.
    return (0 until childCount).firstNotNullOfOrNull { getChildAt(it).settingsRow(title) }
}

/**
 * Throws IllegalStateException naming the title when no row matches, so a missing row fails the
 * test with a clear message.
 */
fun SettingsActivity.row(title: String): View = window.decorView.settingsRow(title) ?: error("no row $title")

fun SettingsActivity.clickRow(title: Int) {
    // Idles first so posted main-thread work, such as building a recreated screen, has run before
    // the row is looked up.
    shadowOf(Looper.getMainLooper()).idle()
    row(getString(title)).performClick()
}

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = Preferences(context)

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Dialog buttons answer through the main looper. */
    private fun AlertDialog.press(which: Int) {
        // Idling before the click lets the dialog settle; idling after it runs the work the button
        // posts, so callers can assert straight away.
        shadowOf(Looper.getMainLooper()).idle()
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun settingsFromTheMainScreenChangeWhatTheAppReadsAndOpenAbout() {
        val frames = Robolectric.buildActivity(FramesActivity::class.java).setup().get()
        shadowOf(frames).clickMenuItem(R.id.settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(frames).nextStartedActivity.component!!.className)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.clickRow(R.string.app_theme)
        // ThemeKey.DARK.value serves as the list position of the dark choice, so the enum value
        // and the dialog's item order must agree.
        latestDialog().listView.performItemClick(null, Preferences.ThemeKey.DARK.value, 0L)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(Preferences.ThemeKey.DARK, prefs.currentTheme)

        // The controller is kept so that, after the AMOLED switch recreates the screen,
        // controller.get() returns the new instance.
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val again = controller.get()
        again.clickRow(R.string.download_on_wifi_only)
        assertTrue(prefs.shouldDownloadOnWiFiOnly)
        again.clickRow(R.string.community)
        assertEquals(AboutActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        again.clickRow(R.string.use_amoled_theme)
        assertTrue(prefs.usesAmoledTheme)

        // AMOLED recreates the screen; every switch keeps what the user set, in Preferences and on screen.
        shadowOf(Looper.getMainLooper()).idle()
        val recreated = controller.get()
        // An identity check: a different object proves the screen really was recreated rather than
        // updated in place.
        assertTrue(recreated !== again)
        assertTrue(prefs.usesAmoledTheme && prefs.shouldDownloadOnWiFiOnly && prefs.animationsEnabledPreference)
        for (title in listOf(R.string.use_amoled_theme, R.string.download_on_wifi_only, R.string.interface_animations)) {
            assertTrue(recreated.row(recreated.getString(title)).findViewById<MaterialSwitch>(R.id.setting_switch).isChecked)
        }

        // A new screen starts dark, on the AMOLED black.
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, about.delegate.localNightMode)
        val background = TypedValue().also { about.theme.resolveAttribute(android.R.attr.colorBackground, it, true) }
        assertEquals(Color.BLACK, background.data)
        // The About list must hold exactly three items.
        assertEquals(3, about.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }

    @Test
    fun sevenTapsOnTheVersionShowThePremiumDiagnosticsToCopy() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val version = settings.row(settings.getString(R.string.app_name))
        // The version row is the one titled with the app name, and its summary is asserted word
        // for word.
        assertEquals("1.0 (1)", version.findViewById<TextView>(R.id.setting_summary).text.toString())
        // Six taps are not enough; only the seventh sets premiumDiagnosticsUnlocked.
        repeat(6) { version.performClick() }
        assertFalse(prefs.premiumDiagnosticsUnlocked)
        version.performClick()
        assertTrue(prefs.premiumDiagnosticsUnlocked)

        settings.clickRow(R.string.premium_diagnostics)
        val report = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(report.isNotBlank())
        // The positive button puts the report on the clipboard, and the first clip item must equal
        // the message text shown.
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        val clip = settings.getSystemService(ClipboardManager::class.java).primaryClip
        assertNotNull(clip)
        assertEquals(report, clip!!.getItemAt(0).text.toString())
    }
}
