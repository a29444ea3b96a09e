package dev.ralvirex.frames.ui.activities

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.google.firebase.auth.FirebaseAuth
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.databinding.FragmentOnboardingStep1Binding
import dev.ralvirex.frames.ui.activities.base.BaseBillingActivity

/** Onboarding step 1: a nickname, or Google sign-in (whose name the Me tab then uses). */
class OnboardingStep1Fragment : Fragment(R.layout.fragment_onboarding_step1) {
  private var binding: FragmentOnboardingStep1Binding? = null

  /** The nickname typed here; null before the page was shown. */
  fun getNickname(): String? = binding?.etNickname?.text?.toString()?.trim()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val b = FragmentOnboardingStep1Binding.bind(view)
    binding = b
    val prefs = Preferences(requireContext())
    if (savedInstanceState == null) b.etNickname.setText(prefs.meNickname)
    b.proIndicator.isVisible = prefs.isPremium
    b.btnGoogleSignIn.setOnClickListener { (activity as? BaseBillingActivity)?.initiateGoogleSignIn() }
  }

  override fun onResume() {
    super.onResume()
    // Signed in already (or on returning from sign-in): the button has done its job.
    binding?.btnGoogleSignIn?.isVisible = FirebaseAuth.getInstance().currentUser == null
  }

  override fun onDestroyView() {
    binding = null
    super.onDestroyView()
  }
}
