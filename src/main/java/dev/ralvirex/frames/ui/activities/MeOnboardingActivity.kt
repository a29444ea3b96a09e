/*
 * Runs a three-step onboarding in a ViewPager2 that moves only through the Next and Back buttons.
 * On Finish, it stores the nickname, categories and mood read from the step fragments.
 * updateStepIndicator keeps the step text, Back visibility, Next label and three dots in step with
 * the current page. Skip closes without saving or setting a result, while Finish sets RESULT_OK.
 */
package dev.ralvirex.frames.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import base.BaseActivity
import com.google.android.material.button.MaterialButton
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.ui.Analytics
import store.PremiumState
import widgets.OnboardingAdapter

class MeOnboardingActivity : BaseActivity() {

    private lateinit var pager: ViewPager2
    private lateinit var btnNext: MaterialButton
    private lateinit var btnBack: MaterialButton
    private lateinit var btnSkip: MaterialButton
    private lateinit var tvStepIndicator: TextView
    private lateinit var dot1: View
    private lateinit var dot2: View
    private lateinit var dot3: View

    /**
     * This value must match the three dot views and the three fragment tags read in saveAndFinish.
     */
    private val pageCount = 3

    override val premiumState: PremiumState by lazy { PremiumState(this) }

    private val adEnabled = true

    override fun getPublicKey(): String? = "YOUR_LICENSE_PUBLIC_KEY"

    override fun isAdEnabled() = adEnabled

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The event is sent only on first creation, not when the activity is recreated.
        if (savedInstanceState == null) Analytics.track(1, "personalized_me_onboarding")
        setContentView(R.layout.activity_me_onboarding)

        pager = findViewById(R.id.onboarding_pager)
        btnNext = findViewById(R.id.btn_next)
        btnBack = findViewById(R.id.btn_back)
        btnSkip = findViewById(R.id.btn_skip)
        tvStepIndicator = findViewById(R.id.tv_step_indicator)
        dot1 = findViewById(R.id.dot1)
        dot2 = findViewById(R.id.dot2)
        dot3 = findViewById(R.id.dot3)

        pager.adapter = OnboardingAdapter(this)
        // All pages stay created, so Finish reads every step's choice.
        pager.offscreenPageLimit = pageCount - 1
        // With swiping off, the buttons are the only way to change page.
        pager.isUserInputEnabled = false
        updateStepIndicator(0)

        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) { updateStepIndicator(position) }
        })

        btnNext.setOnClickListener {
            val current = pager.currentItem
            // On the last page, index 2, Next saves and finishes instead of moving on; passing
            // false jumps without animation.
            if (current < pageCount - 1) pager.setCurrentItem(current + 1, false)
            else saveAndFinish()
        }

        btnBack.setOnClickListener {
            val current = pager.currentItem
            if (current > 0) pager.setCurrentItem(current - 1, false)
        }

        btnSkip.setOnClickListener { finish() }
    }

    /** Saves the steps' choices for the Me tab, which rebinds on this result. */
    private fun saveAndFinish() {
        val steps = supportFragmentManager
        // Fragments are found by the tags f0 to f2, the form ViewPager2's fragment adapter uses
        // for item ids. A step that is not found or is of another type yields null, which
        // saveChoices treats as keeping the stored value.
        saveChoices(
            preferences,
            (steps.findFragmentByTag("f0") as? OnboardingStep1Fragment)?.getNickname(),
            (steps.findFragmentByTag("f1") as? OnboardingStep2Fragment)?.getSelectedCategories(),
            (steps.findFragmentByTag("f2") as? OnboardingStep3Fragment)?.getSelectedMood()
        )
        setResult(RESULT_OK)
        finish()
    }

    fun updateStepIndicator(position: Int) {
        tvStepIndicator.text = getString(R.string.me_step_of, position + 1, pageCount)
        btnBack.visibility = if (position > 0) View.VISIBLE else View.GONE
        btnNext.text = if (position == pageCount - 1) getString(R.string.me_finish) else getString(R.string.me_next)

        listOf(dot1, dot2, dot3).forEachIndexed { index, dot ->
            val active = index == position
            // The active dot is 8 dp and the others 6 dp, converted to pixels; at density 2.75
            // that gives 22 px and 16 px after truncation.
            val size = ((if (active) 8f else 6f) * resources.displayMetrics.density).toInt()
            dot.layoutParams?.let { params ->
                params.width = size
                params.height = size
                dot.layoutParams = params
            }
            dot.setBackgroundResource(if (active) R.drawable.me_dot_active else R.drawable.me_dot_inactive)
        }
    }

    companion object {
        /** Stores the onboarding's choices where the Me tab reads them; null keeps a stored choice. */
        fun saveChoices(prefs: Preferences, nickname: String?, categories: Set<String>?, mood: String?) {
            nickname?.let { prefs.meNickname = it }
            categories?.let { prefs.meSelectedCategories = it }
            mood?.let { prefs.meMood = it }
            // The flag is set even when every argument is null, so Finish always marks onboarding
            // as done.
            prefs.meOnboardingComplete = true
        }
    }
}
