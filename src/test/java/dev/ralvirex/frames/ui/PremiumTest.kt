/*
 * Robolectric tests of the premium flow on a device with no billing service, and of how
 * SettingsActivity.processPurchases grants or withdraws premium from purchase records. Both tests
 * read the same Preferences the app writes, plus the raw billing shared preferences, so they see
 * exactly what processPurchases stored. The @After hook signs Firebase out, so a sign-in made in
 * one test cannot carry over into the next.
 */
package dev.ralvirex.frames.ui

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.data.models.DetailedPurchaseRecord
import dev.ralvirex.frames.idleUntil
import dev.ralvirex.frames.ui.activities.GetPremiumActivity
import dev.ralvirex.frames.ui.activities.SettingsActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PremiumTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = Preferences(context)
    /**
     * Opens the billing store directly, so a test can seed entitlement flags by key the way the
     * app keeps them; mode 0 is private mode.
     */
    private val billing = context.getSharedPreferences(Preferences.BILLING_PREFS, 0)

    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    @Test
    fun thePremiumScreenLoadsWithoutBillingAndTheAppStaysUnpaid() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.btn_get_started).performClick()
        // The dialog is not up straight after the click, so the test idles until the latest dialog
        // is showing before casting and reading it.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val donations = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(context.getString(R.string.billing_unavailable), donations.findViewById<TextView>(android.R.id.message)!!.text)

        // Robolectric records the started intent but launches nothing, so the test builds
        // GetPremiumActivity itself from that intent.
        settings.showPremiumPurchase(1)
        val intent = shadowOf(settings).nextStartedActivity
        val premium = Robolectric.buildActivity(GetPremiumActivity::class.java, intent).setup().get()
        val title = premium.findViewById<TextView>(R.id.tvPremium)
        idleUntil { title.text == context.getString(R.string.billing_unavailable) }
        // With billing unavailable, the title shows the same message and subscribing stays
        // disabled; pressing restore must still leave premium off.
        assertFalse(premium.findViewById<View>(R.id.btnSubscribe).isEnabled)
        premium.findViewById<View>(R.id.tvRestore).performClick()
        assertFalse(prefs.isPremium)
    }

    /** Play's word is not enough: the server (signed in) or the guest check must confirm. */
    @Test
    fun aPurchaseIsGrantedOnlyAfterVerificationAndAnEntitlementWithoutPurchaseEnds() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // A lifetime product record with a purchase time of one hour before now (3,600,000 ms).
        val lifetime = DetailedPurchaseRecord("pro_lifetime", "token-1", System.currentTimeMillis() - 3_600_000L, false, true, false)
        // As a guest, with no confirmation from the guest check, the purchase alone must not grant
        // premium.
        runBlocking { activity.processPurchases(listOf(lifetime), fromPurchaseFlow = true) }
        assertFalse(prefs.isPremium)
        // Signs in with a made-up Google credential, so processPurchases takes the signed-in path
        // that needs the server to confirm.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("buyer", null))
        runBlocking { activity.processPurchases(listOf(lifetime), fromPurchaseFlow = true) }
        // Runs any main-thread work left by the sign-in and the purchase check before asserting
        // that premium is still off.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prefs.isPremium)
        FirebaseAuth.getInstance().signOut()

        // An entitlement Play no longer lists: a subscription ends at once, a lifetime one on the second empty answer.
        billing.edit().putBoolean("isSubscribed", true).putBoolean("isPurchased", true).commit()
        runBlocking { activity.processPurchases(emptyList(), fromPurchaseFlow = false) }
        assertFalse(billing.getBoolean("isSubscribed", false))
        // After the first empty answer, isSubscribed is cleared while isPurchased still holds
        // premium on.
        assertTrue(prefs.isPremium)
        runBlocking { activity.processPurchases(emptyList(), fromPurchaseFlow = false) }
        assertFalse(prefs.isPremium)
    }
}
