/*
 * Feeds a ViewPager2 three onboarding step fragments, creating a new fragment for each page
 * position it is asked for.
 */
package widgets

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import dev.ralvirex.frames.ui.activities.OnboardingStep1Fragment
import dev.ralvirex.frames.ui.activities.OnboardingStep2Fragment
import dev.ralvirex.frames.ui.activities.OnboardingStep3Fragment

/** The Me onboarding's pages: nickname or sign-in, categories, mood. */
class OnboardingAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 3

    /**
     * Any position other than 0 or 1 returns step 3, so this mapping and the count of 3 must
     * change together.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> OnboardingStep1Fragment()
        1 -> OnboardingStep2Fragment()
        else -> OnboardingStep3Fragment()
    }
}
