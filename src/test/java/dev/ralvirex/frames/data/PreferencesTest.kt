/*
 * Checks how Preferences derives entitlements. isPremium turns true only after the billing prefs
 * record a purchase. Streak rewards available are the milestones reached minus those claimed: one
 * milestone and no claims gives 1, one claim gives 0. A URL counts as paid for when its
 * toFirestoreId form is in the unlocked set. A second test checks that three accessors read the
 * same interval key.
 */
package dev.ralvirex.frames.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.ralvirex.frames.extensions.utils.toFirestoreId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.PrefsAccess
import preferences.PrefsFactory

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun onlyBillingGrantsPremiumAndAStreakRewardUnlocksOneWallpaper() {
        val prefs = Preferences(context)
        assertFalse(prefs.isPremium)
        prefs.streakMilestonesReached = 1
        assertEquals(1, prefs.streakRewardsAvailable)
        prefs.streakUnlockedUrls = setOf("https://x/a.png".toFirestoreId())
        prefs.streakRewardsClaimed = 1
        assertEquals(0, prefs.streakRewardsAvailable)
        assertTrue(prefs.isAlreadyPaidFor("https://x/a.png"))
        // Only the unlocked URL's id matches; any other URL stays unpaid.
        assertFalse(prefs.isAlreadyPaidFor("https://x/b.png"))

        // Written straight to the billing prefs file, so isPremium must read that file again
        // rather than a value cached when prefs was built.
        context.getSharedPreferences(Preferences.BILLING_PREFS, 0).edit().putBoolean("isPurchased", true).commit()
        assertTrue(prefs.isPremium)
    }

    @Test
    fun theIntervalTheSettingsScreenSavesIsTheOneTheWorkerAndBootReceiverRead() {
        Preferences(context).prefs.edit().putLong("auto_wallpaper_frequency_minutes", 60L).commit()
        // Both readers must return the value the Preferences store committed under the same key.
        assertEquals(60L, PrefsFactory.get(context).intervalMinutes())
        assertEquals(60L, PrefsAccess.of(context).autoWallpaperIntervalMinutes)
    }
}
