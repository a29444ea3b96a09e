/*
 * Tests the Me tab of FramesActivity and its onboarding, with a catalogue served for each test.
 * Each test opens the tab through the bottom navigation and lays out its RecyclerView at a large
 * fixed size so its rows are bound and findable. It then reads or clicks views and checks
 * Preferences. Streak tests seed the stored count and last-visit day before opening, because
 * opening the tab updates them. The onboarding test drives the onboarding fragments on a separate
 * host and answers the launcher activity's pending request.
 */
package dev.ralvirex.frames.ui

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import dev.ralvirex.frames.R
import dev.ralvirex.frames.ServedCatalogue
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.idleUntil
import dev.ralvirex.frames.ui.activities.FramesActivity
import dev.ralvirex.frames.ui.activities.MeOnboardingActivity
import dev.ralvirex.frames.ui.activities.OnboardingStep1Fragment
import dev.ralvirex.frames.ui.activities.OnboardingStep2Fragment
import dev.ralvirex.frames.ui.activities.OnboardingStep3Fragment
import dev.ralvirex.frames.ui.adapters.WallpapersAdapter
import dev.ralvirex.frames.ui.diy.DiyTemplatePickerActivity
import dev.ralvirex.frames.ui.fragments.MeFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The Me tab (J6) and its onboarding (J7), from the launcher with the sample catalogue served. */
@RunWith(RobolectricTestRunner::class)
class MeTabTest {

    @get:Rule
    val served = ServedCatalogue()
    /**
     * Both are getters, so each use builds a new Preferences over the app context.
     */
    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val prefs get() = Preferences(context)

    private fun openMeTab(): Pair<FramesActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(FramesActivity::class.java).setup().get()
        activity.binding.bottomNavigation.selectedItemId = R.id.me
        // single fails unless exactly one MeFragment is attached after the tab switch.
        val me = activity.supportFragmentManager.fragments.filterIsInstance<MeFragment>().single()
        return activity to me.requireView().findViewById<RecyclerView>(R.id.rv_me).also { it.layOut() }
    }

    private fun RecyclerView.layOut() {
        // Exact specs of 1080 by 8000 pixels make the list tall enough to bind its rows, so
        // findViewById on it can reach views far down the tab.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
    }

    /**
     * The list's adapter is a ConcatAdapter, and the wallpaper grid is its single
     * WallpapersAdapter part.
     */
    private fun RecyclerView.grid(): WallpapersAdapter =
        (adapter as ConcatAdapter).adapters.filterIsInstance<WallpapersAdapter>().single()

    /**
     * Formats today minus daysAgo as year-month-day in the default locale, so dayKey(1) is
     * yesterday and dayKey(2) is the day before.
     */
    private fun dayKey(daysAgo: Int): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -daysAgo) }.time)

    @Test
    fun meTabShowsTheStoredHeaderAndCountsTheStreakToItsMilestone() {
        prefs.meNickname = "Robin"
        prefs.meStreakCount = 6
        // A count of 6 with a visit yesterday sets up the seventh day for when the tab opens.
        prefs.meStreakLastVisit = dayKey(1)
        val (_, list) = openMeTab()

        assertEquals("Robin", list.findViewById<TextView>(R.id.tv_username).text.toString())
        // Yesterday's visit plus today's makes 7 days: the streak grows and its first milestone shows.
        assertEquals(7, prefs.meStreakCount)
        assertEquals("7 day streak", list.findViewById<TextView>(R.id.tv_streak_count).text.toString())
        // The day row holds one child per streak day, seven here.
        assertEquals(7, list.findViewById<LinearLayout>(R.id.streak_days_row).childCount)
        assertEquals(1, prefs.streakMilestonesReached)
        // Reaching the milestone opens a dialog, which must be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aVisitAfterAGapRestartsTheStreakWithoutAMilestone() {
        prefs.meStreakCount = 6
        // A last visit two days ago leaves one day missed.
        prefs.meStreakLastVisit = dayKey(2)
        openMeTab()
        // The missed day resets the count to 1, today alone, so no milestone is reached and no
        // dialog opens.
        assertEquals(1, prefs.meStreakCount)
        assertEquals(0, prefs.streakMilestonesReached)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun finishingOnboardingSavesTheChoicesAndTheMeTabListsTheChosenCategory() {
        val (activity, list) = openMeTab()
        // Laid out again so that rows bound after the tab opened are present.
        list.layOut()
        // Not onboarded yet: no grid, the no-matches message and the set-up button.
        assertTrue(list.grid().wallpapers.isEmpty())
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tv_no_personalized).visibility)
        list.findViewById<View>(R.id.btn_setup_profile).performClick()
        // The set-up button starts MeOnboardingActivity for a result, and the request is kept so
        // it can be answered later.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MeOnboardingActivity::class.java.name, request.component!!.className)

        // The onboarding screen names a licensing key: the licence dialog shows and closes it.
        val onboarding = Robolectric.buildActivity(MeOnboardingActivity::class.java).setup().get()
        val licence = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        licence.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { onboarding.isFinishing }

        // Its steps, each on its own page host: nickname, the catalogue's categories, the mood.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The app theme is set before the fragments are added, so their layouts inflate with its
        // attributes.
        host.setTheme(R.style.Theme_Frames)
        val step1 = OnboardingStep1Fragment()
        val step2 = OnboardingStep2Fragment()
        val step3 = OnboardingStep3Fragment()
        // All three steps share android.R.id.content, and commitNow adds them at once, so each
        // step's view exists before the lines below use it.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, step1)
            .add(android.R.id.content, step2).add(android.R.id.content, step3).commitNow()
        // The nickname has surrounding spaces, and the header check later expects it trimmed.
        step1.requireView().findViewById<TextView>(R.id.et_nickname).text = " Robin "
        val categories = step2.requireView().findViewById<RecyclerView>(R.id.rv_categories)
        // The category list fills from the served catalogue, so it is laid out again on each poll
        // until a row appears.
        idleUntil { categories.layOut(); categories.childCount > 0 }
        (0 until categories.childCount).map { categories.getChildAt(it) as CheckBox }
            .single { it.text == "Nature" }.performClick()
        step3.requireView().findViewById<View>(R.id.mood_calm).performClick()
        // Choices are saved straight from each step's getter, without going through the onboarding
        // activity.
        MeOnboardingActivity.saveChoices(prefs, step1.getNickname(), step2.getSelectedCategories(), step3.getSelectedMood())
        assertEquals(setOf("Nature"), prefs.meSelectedCategories)
        assertEquals("calm", prefs.meMood)
        assertTrue(prefs.meOnboardingComplete)

        // Back on the Me tab, the result rebinds the header and fills the "for you" grid.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
        idleUntil { list.grid().wallpapers.isNotEmpty() }
        list.layOut()
        assertEquals("Robin", list.findViewById<TextView>(R.id.tv_username).text.toString())
        // Every grid item must belong to a nature collection, matched case-insensitively.
        assertTrue(list.grid().wallpapers.all { "nature" in it.collections!!.lowercase() })
        // The grid must mix latest and stock items.
        assertEquals(setOf("latest", "stock"), list.grid().wallpapers.map { it.type }.toSet())
    }

    @Test
    fun studioTilesStartTheirToolOrShowTheirGate() {
        val (activity, list) = openMeTab()
        // The DIY tile starts the template picker at once, with a list of sample URLs as an extra.
        list.findViewById<View>(R.id.btn_studio_diy).performClick()
        val diy = shadowOf(activity).nextStartedActivity
        assertEquals(DiyTemplatePickerActivity::class.java.name, diy.component!!.className)
        assertTrue(diy.getStringArrayListExtra("diy_sample_urls") != null)

        // Depth effect, unpaid: the ad-unlock gate; the ads stand-in has no reward, so the tool stays shut.
        list.findViewById<View>(R.id.btn_studio_depth_effect).performClick()
        val gate = ShadowDialog.getLatestDialog()
        assertTrue(gate.isShowing)
        gate.findViewById<View>(R.id.btn_watch_ad).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(context.getString(R.string.rewarded_ad_unavailable), ShadowToast.getTextOfLatestToast())
        // With no reward, no activity starts and premium stays off.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(prefs.isPremium)
    }
}
