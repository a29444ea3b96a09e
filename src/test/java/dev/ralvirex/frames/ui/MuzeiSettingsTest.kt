package dev.ralvirex.frames.ui

import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.data.db.FramesDatabase
import dev.ralvirex.frames.idleUntil
import dev.ralvirex.frames.serveCatalogue
import dev.ralvirex.frames.stopServing
import dev.ralvirex.frames.ui.activities.MuzeiSettingsActivity
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MuzeiSettingsTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private var server: MockWebServer? = null

    @Before
    fun serve() {
        FramesDatabase.destroyInstance()
        server = serveCatalogue()
    }

    @After
    fun stop() {
        stopServing(server)
        FramesDatabase.getAppDatabase(context)?.close()
    }

    @Test
    fun muzeiSettingsSaveTheChosenCollectionsAndWifiOnly() {
        val activity = Robolectric.buildActivity(MuzeiSettingsActivity::class.java).setup().get()
        val summary = activity.findViewById<TextView>(R.id.choose_collections_summary)
        assertEquals(context.getString(R.string.all_collections), summary.text)

        idleUntil {
            activity.findViewById<android.view.View>(R.id.choose_collections).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog?)?.listView?.adapter?.count == 4
        }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 0, 0L)
        dialog.listView.performItemClick(null, 2, 0L)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val prefs = Preferences(context)
        assertEquals("Abstract,Minimal", prefs.muzeiCollections)
        assertEquals("Abstract, Minimal", summary.text)
        activity.findViewById<android.view.View>(R.id.wifi_only).performClick()
        assertTrue(prefs.refreshMuzeiOnWiFiOnly)
    }
}
