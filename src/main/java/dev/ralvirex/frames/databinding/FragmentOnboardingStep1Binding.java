/*
 * Gives typed access to the views of the fragment_onboarding_step1 layout, so callers avoid
 * repeated id lookups. Both inflate overloads build the view tree from that layout and hand its
 * root to bind. bind looks up nine ids in a fixed order and, when all of them resolve, passes them
 * with the root to the private constructor. Callers can get an instance only through inflate or
 * bind, and getRoot then yields the ScrollView root for placing into a hierarchy.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and set once in the constructor, so an instance stays tied to the one view
 * tree it was built from.
 */
public final class FragmentOnboardingStep1Binding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnGoogleSignIn;

  @NonNull
  public final TextInputEditText etNickname;

  @NonNull
  public final TextView meHubToolsHint;

  @NonNull
  public final LinearLayout onboardingStreakDaysRow;

  @NonNull
  public final LinearLayout onboardingStreakLabelsRow;

  @NonNull
  public final LinearLayout proIndicator;

  @NonNull
  public final MaterialCardView streakEducationCard;

  @NonNull
  public final TextInputLayout tilNickname;

  @NonNull
  public final TextView welcomeHand;

  /**
   * Private so that bind is the only way to construct an instance, which means every argument was
   * already found in the tree.
   */
  private FragmentOnboardingStep1Binding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnGoogleSignIn, @NonNull TextInputEditText etNickname,
      @NonNull TextView meHubToolsHint, @NonNull LinearLayout onboardingStreakDaysRow,
      @NonNull LinearLayout onboardingStreakLabelsRow, @NonNull LinearLayout proIndicator,
      @NonNull MaterialCardView streakEducationCard, @NonNull TextInputLayout tilNickname,
      @NonNull TextView welcomeHand) {
    this.rootView = rootView;
    this.btnGoogleSignIn = btnGoogleSignIn;
    this.etNickname = etNickname;
    this.meHubToolsHint = meHubToolsHint;
    this.onboardingStreakDaysRow = onboardingStreakDaysRow;
    this.onboardingStreakLabelsRow = onboardingStreakLabelsRow;
    this.proIndicator = proIndicator;
    this.streakEducationCard = streakEducationCard;
    this.tilNickname = tilNickname;
    this.welcomeHand = welcomeHand;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingStep1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingStep1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent; the parent, if given, still supplies matching layout params. Attaching is done
    // by the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_onboarding_step1, parent, false);
    // A true attachToParent needs a non-null parent; the root is appended as the parent's last
    // child.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs even after addView, so a layout lacking a required id fails here with the view
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingStep1Binding bind(@NonNull View rootView) {
    // On a missing view, break out with its id still set.
    int id;
    missingId: {
      id = R.id.btn_google_sign_in;
      MaterialButton btnGoogleSignIn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnGoogleSignIn == null) {
        break missingId;
      }

      id = R.id.et_nickname;
      TextInputEditText etNickname = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etNickname == null) {
        break missingId;
      }

      id = R.id.me_hub_tools_hint;
      TextView meHubToolsHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (meHubToolsHint == null) {
        break missingId;
      }

      id = R.id.onboarding_streak_days_row;
      LinearLayout onboardingStreakDaysRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (onboardingStreakDaysRow == null) {
        break missingId;
      }

      id = R.id.onboarding_streak_labels_row;
      LinearLayout onboardingStreakLabelsRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (onboardingStreakLabelsRow == null) {
        break missingId;
      }

      id = R.id.pro_indicator;
      LinearLayout proIndicator = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (proIndicator == null) {
        break missingId;
      }

      id = R.id.streak_education_card;
      MaterialCardView streakEducationCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (streakEducationCard == null) {
        break missingId;
      }

      id = R.id.til_nickname;
      TextInputLayout tilNickname = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (tilNickname == null) {
        break missingId;
      }

      id = R.id.welcome_hand;
      TextView welcomeHand = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (welcomeHand == null) {
        break missingId;
      }

      return new FragmentOnboardingStep1Binding((ScrollView) rootView, btnGoogleSignIn, etNickname,
          meHubToolsHint, onboardingStreakDaysRow, onboardingStreakLabelsRow, proIndicator,
          streakEducationCard, tilNickname, welcomeHand);
    }
    // Turns the int id into its full "package:type/entry" resource name so the message says which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // For the example above, the message ends in ":id/et_nickname".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
