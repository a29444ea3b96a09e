/*
 * Holds typed references to the views of the onboarding layout: a ViewPager2 for the pages, back,
 * next and skip buttons, a step indicator text, and three dot views inside a progress-dot row. The
 * inflate methods create the layout and pass it to bind, and bind can also be called directly on
 * an existing tree. Either way, a binding exists only once each listed view was found; otherwise
 * bind throws with the missing id's resource name. getRoot returns the ConstraintLayout at the
 * top.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;

import dev.ralvirex.frames.R;

public final class ActivityMeOnboardingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomButtons;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnNext;

  @NonNull
  public final MaterialButton btnSkip;

  /**
   * The three dots are typed as plain View, so callers get only View methods on them, such as
   * background or visibility changes, without a cast.
   */
  @NonNull
  public final View dot1;

  @NonNull
  public final View dot2;

  @NonNull
  public final View dot3;

  @NonNull
  public final ViewPager2 onboardingPager;

  @NonNull
  public final LinearLayout progressDots;

  @NonNull
  public final TextView tvStepIndicator;

  /**
   * Private, so instances come only from bind after every lookup returned a non-null view.
   */
  private ActivityMeOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomButtons, @NonNull MaterialButton btnBack,
      @NonNull MaterialButton btnNext, @NonNull MaterialButton btnSkip, @NonNull View dot1,
      @NonNull View dot2, @NonNull View dot3, @NonNull ViewPager2 onboardingPager,
      @NonNull LinearLayout progressDots, @NonNull TextView tvStepIndicator) {
    this.rootView = rootView;
    this.bottomButtons = bottomButtons;
    this.btnBack = btnBack;
    this.btnNext = btnNext;
    this.btnSkip = btnSkip;
    this.dot1 = dot1;
    this.dot2 = dot2;
    this.dot3 = dot3;
    this.onboardingPager = onboardingPager;
    this.progressDots = progressDots;
    this.tvStepIndicator = tvStepIndicator;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMeOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the root's layout parameters are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMeOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters for the root. false leaves
    // attaching to the addView below, which requires parent to be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_me_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMeOnboardingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block and skips the return, so the code after it runs
    // only with id set to the view that was missing.
    missingId: {
      id = R.id.bottom_buttons;
      LinearLayout bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }

      id = R.id.btn_back;
      MaterialButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_next;
      MaterialButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_skip;
      MaterialButton btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.dot1;
      View dot1 = ViewBindings.findChildViewById(rootView, id);
      if (dot1 == null) {
        break missingId;
      }

      id = R.id.dot2;
      View dot2 = ViewBindings.findChildViewById(rootView, id);
      if (dot2 == null) {
        break missingId;
      }

      id = R.id.dot3;
      View dot3 = ViewBindings.findChildViewById(rootView, id);
      if (dot3 == null) {
        break missingId;
      }

      id = R.id.onboarding_pager;
      ViewPager2 onboardingPager = ViewBindings.findChildViewById(rootView, id);
      if (onboardingPager == null) {
        break missingId;
      }

      id = R.id.progress_dots;
      LinearLayout progressDots = ViewBindings.findChildViewById(rootView, id);
      if (progressDots == null) {
        break missingId;
      }

      id = R.id.tv_step_indicator;
      TextView tvStepIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tvStepIndicator == null) {
        break missingId;
      }

      // No child here is the root itself. rootView is only cast, so a root that is not a
      // ConstraintLayout fails with ClassCastException even after all lookups passed.
      return new ActivityMeOnboardingBinding((ConstraintLayout) rootView, bottomButtons, btnBack,
          btnNext, btnSkip, dot1, dot2, dot3, onboardingPager, progressDots, tvStepIndicator);
    }
    // Converts the numeric id to its package:type/entry name so the exception message identifies
    // the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
