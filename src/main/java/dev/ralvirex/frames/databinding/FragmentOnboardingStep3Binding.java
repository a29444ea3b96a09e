/*
 * Gives typed access to six MaterialCardView children of fragment_onboarding_step3, held under a
 * ScrollView root. inflate creates the tree and hands it to bind, and bind resolves each card by
 * id before calling the private constructor. Because all six fields share one type, the compiler
 * cannot catch swapped arguments. The order in bind's constructor call must therefore match the
 * parameter order: bold, calm, dark, dreamy, energised, minimal.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentOnboardingStep3Binding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialCardView moodBold;

  @NonNull
  public final MaterialCardView moodCalm;

  @NonNull
  public final MaterialCardView moodDark;

  @NonNull
  public final MaterialCardView moodDreamy;

  @NonNull
  public final MaterialCardView moodEnergised;

  @NonNull
  public final MaterialCardView moodMinimal;

  /**
   * Every card parameter has the same type, so a reordering here must be mirrored in bind's call,
   * or fields end up pointing at the wrong cards with no error.
   */
  private FragmentOnboardingStep3Binding(@NonNull ScrollView rootView,
      @NonNull MaterialCardView moodBold, @NonNull MaterialCardView moodCalm,
      @NonNull MaterialCardView moodDark, @NonNull MaterialCardView moodDreamy,
      @NonNull MaterialCardView moodEnergised, @NonNull MaterialCardView moodMinimal) {
    this.rootView = rootView;
    this.moodBold = moodBold;
    this.moodCalm = moodCalm;
    this.moodDark = moodDark;
    this.moodDreamy = moodDreamy;
    this.moodEnergised = moodEnergised;
    this.moodMinimal = moodMinimal;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingStep3Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, giving a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingStep3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view, so it returns the layout root. An attach request is
    // honoured by addView and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_onboarding_step3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingStep3Binding bind(@NonNull View rootView) {
    // On a missing view, break out with its id still set.
    int id;
    missingId: {
      id = R.id.mood_bold;
      MaterialCardView moodBold = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (moodBold == null) {
        break missingId;
      }

      id = R.id.mood_calm;
      MaterialCardView moodCalm = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (moodCalm == null) {
        break missingId;
      }

      id = R.id.mood_dark;
      MaterialCardView moodDark = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (moodDark == null) {
        break missingId;
      }

      id = R.id.mood_dreamy;
      MaterialCardView moodDreamy = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (moodDreamy == null) {
        break missingId;
      }

      id = R.id.mood_energised;
      MaterialCardView moodEnergised = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (moodEnergised == null) {
        break missingId;
      }

      id = R.id.mood_minimal;
      MaterialCardView moodMinimal = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (moodMinimal == null) {
        break missingId;
      }

      return new FragmentOnboardingStep3Binding((ScrollView) rootView, moodBold, moodCalm, moodDark,
          moodDreamy, moodEnergised, moodMinimal);
    }
    // The message carries the full resource name, for the example ending in ":id/mood_energised".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
