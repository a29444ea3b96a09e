/*
 * Lets the user pick one of six mood cards during onboarding, starting from the mood saved in
 * Preferences and exposing the current pick through getSelectedMood. onViewCreated loads the saved
 * mood, binds each card present in the layout and attaches click listeners that clear every card's
 * outline before outlining the tapped one; the choice lives only in this fragment's field.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.card.MaterialCardView
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.Preferences

class OnboardingStep3Fragment : Fragment(R.layout.fragment_onboarding_step3) {
  /**
   * Holds only cards actually found in the layout, so the reset loop touches just those.
   */
  private val moodCards = mutableMapOf<String, MaterialCardView>()
  private var selectedMood: String = ""

  fun getSelectedMood(): String = selectedMood

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val prefs = Preferences(requireContext())
    // A saved value matching none of the keys below leaves every card unoutlined.
    selectedMood = prefs.meMood

    val moodsMap = mapOf(
      "calm" to R.id.mood_calm,
      "energised" to R.id.mood_energised,
      "dark" to R.id.mood_dark,
      "minimal" to R.id.mood_minimal,
      "bold" to R.id.mood_bold,
      "dreamy" to R.id.mood_dreamy
    )

    // Cards missing from the layout are skipped, so they get no listener and no moodCards entry.
    moodsMap.forEach { (mood, id) ->
      val cardView = view.findViewById<MaterialCardView>(id) ?: return@forEach
      moodCards[mood] = cardView
      if (selectedMood == mood) {
        applySelectedStyle(cardView, true)
      }
      cardView.setOnClickListener {
        // Clearing all bound cards first keeps at most one card outlined.
        moodCards.values.forEach { iv -> applySelectedStyle(iv, false) }
        selectedMood = mood
        applySelectedStyle(cardView, true)
      }
    }
  }

  private fun applySelectedStyle(setView: MaterialCardView, selected: Boolean) {
    // Converts 2 dp to pixels, e.g. density 3.0 gives 6 px.
    val strokeWidth = (2 * resources.displayMetrics.density).toInt()
    setView.strokeWidth = if (selected) strokeWidth else 0
    setView.strokeColor = if (selected) resolveAttrColor(com.google.android.material.R.attr.colorSecondary) else Color.TRANSPARENT
  }

  private fun resolveAttrColor(resId: Int): Int {
    val typedValue = TypedValue()
    // Resolves the theme attribute and returns its raw data, which for a color attribute is the
    // packed ARGB value.
    requireContext().theme.resolveAttribute(resId, typedValue, true)
    return typedValue.data
  }
}
