/*
 * Checks that MuzeiSettingsActivity saves the chosen collections and the Wi-Fi-only switch to
 * Preferences, and shows the choice in its summary. The collections dialog fills from the served
 * catalogue, so the test keeps clicking until the dialog lists four entries. It then ticks two,
 * confirms, and drains the main looper before reading back the stored values.
 */
package dev.ralvirex.frames.ui

import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import dev.ralvirex.frames.R
import dev.ralvirex.frames.ServedCatalogue
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.idleUntil
import dev.ralvirex.frames.ui.activities.MuzeiSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MuzeiSettingsTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    @get:Rule
    val served = ServedCatalogue()

    @Test
    fun muzeiSettingsSaveTheChosenCollectionsAndWifiOnly() {
        val activity = Robolectric.buildActivity(MuzeiSettingsActivity::class.java).setup().get()
        val summary = activity.findViewById<TextView>(R.id.choose_collections_summary)
        assertEquals(context.getString(R.string.all_collections), summary.text)

        idleUntil {
            // Clicking on every poll reopens the dialog until the catalogue has loaded and the
            // list shows all four collections.
            activity.findViewById<android.view.View>(R.id.choose_collections).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog?)?.listView?.adapter?.count == 4
        }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Positions 0 and 2 are ticked. The saved value joins them with a bare comma, while the
        // summary uses a comma and a space.
        dialog.listView.performItemClick(null, 0, 0L)
        dialog.listView.performItemClick(null, 2, 0L)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Draining the main looper lets the confirm's work finish before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle()

        val prefs = Preferences(context)
        assertEquals("Abstract,Minimal", prefs.muzeiCollections)
        assertEquals("Abstract, Minimal", summary.text)
        activity.findViewById<android.view.View>(R.id.wifi_only).performClick()
        // One click on the Wi-Fi-only row must leave the stored setting on.
        assertTrue(prefs.refreshMuzeiOnWiFiOnly)
    }
}
