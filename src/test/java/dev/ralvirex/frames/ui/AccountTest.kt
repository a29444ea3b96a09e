/*
 * Covers two account paths, SettingsActivity sign-in and FirestoreManager streak sync, against
 * Firebase Auth and Firestore as set up for tests. One checks that signing in without a credential
 * provider leaves the user signed out and shows one of the app's sign-in messages. The other signs
 * in and seeds both a cloud streak document and local Preferences. It then checks how
 * syncAndMergeStreakProgress merges them in both directions. Signing out after each test keeps a
 * user from carrying into the next.
 */
package dev.ralvirex.frames.ui

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.data.realtime.FirestoreManager
import dev.ralvirex.frames.extensions.utils.toFirestoreId
import dev.ralvirex.frames.idleUntil
import dev.ralvirex.frames.ui.activities.SettingsActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val auth = FirebaseAuth.getInstance()

    @After
    fun signOut() = auth.signOut()

    @Test
    fun signInWithoutACredentialProviderShowsTheAppsMessageAndStaysSignedOut() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.clickRow(R.string.sign_in)
        // Waits for any toast, because the sign-in failure is reported asynchronously.
        idleUntil { ShadowToast.getLatestToast() != null }

        // Any of these six messages passes, since which failure is reported depends on what the
        // environment lacks.
        val messages = listOf(
            R.string.google_play_services_update_required_for_sign_in, R.string.google_play_services_unavailable_for_sign_in,
            R.string.google_no_account_for_sign_in, R.string.google_sign_in_provider_unavailable,
            R.string.google_sign_in_not_supported, R.string.google_sign_in_generic_failed,
        ).map(context::getString)
        // The toast text doubles as the assertion message, so a failure shows what was actually
        // shown.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast() in messages)
        assertNull(auth.currentUser)
    }

    /** The later visit wins, on one day the longer streak; unlocks are joined and count as claimed rewards. */
    @Test
    fun streakSyncMergesLocalAndCloudProgress() {
        auth.signInWithCredential(GoogleAuthProvider.getCredential("streak-user", null))
        val uid = auth.currentUser!!.uid
        // Progress lives at users/<uid>/streak/profile, one document per signed-in user.
        val cloud = FirebaseFirestore.getInstance().collection("users").document(uid).collection("streak").document("profile")
        // Cloud side: a streak of 3 with a visit one day later than the local one, one claimed
        // reward and one unlock.
        cloud.set(
            mapOf("streakCount" to 3L, "lastVisit" to "2024-05-02", "rewardsClaimed" to 1L, "unlockedUrls" to listOf("https://x/a.png")),
            SetOptions.merge()
        )
        // Local side: a longer streak of 9 visited a day earlier, one claimed reward and a
        // different unlock.
        val prefs = Preferences(context).apply {
            meStreakCount = 9
            meStreakLastVisit = "2024-05-01"
            streakRewardsClaimed = 1
            streakUnlockedUrls = setOf("https://x/b.png")
        }

        assertTrue(runBlocking { FirestoreManager(context).syncAndMergeStreakProgress() })
        val keys = setOf("https://x/a.png".toFirestoreId(), "https://x/b.png".toFirestoreId())
        // The cloud's later visit wins, so its count of 3 replaces the local 9.
        assertEquals(3, prefs.meStreakCount)
        assertEquals("2024-05-02", prefs.meStreakLastVisit)
        // Unlocks from both sides are joined and kept as Firestore ids, giving two keys.
        assertEquals(keys, prefs.streakUnlockedUrls)
        // Claimed rewards become the two joined unlocks, and milestones follow at 2.
        assertEquals(2, prefs.streakRewardsClaimed)
        assertEquals(2, prefs.streakMilestonesReached)
        val doc = runBlocking { cloud.get().result }
        // The merged result is written back, so the cloud document holds the same count and keys.
        assertEquals(3L, doc.getLong("streakCount"))
        assertEquals(keys, (doc.get("unlockedUrls") as List<*>).toSet())

        // Second round: both sides now show the same day, so the longer streak wins, 7 locally
        // against 3 in the cloud, and is pushed up.
        prefs.meStreakCount = 7
        prefs.meStreakLastVisit = "2024-05-02"
        assertTrue(runBlocking { FirestoreManager(context).syncAndMergeStreakProgress() })
        assertEquals(7L, runBlocking { cloud.get().result }.getLong("streakCount"))
    }
}
