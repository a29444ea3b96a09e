/*
 * Binds the item_me_personalized_header layout to typed fields: a setup-profile button, a mood
 * label, a loading container with its indicator and text, and an empty-state text. inflate builds
 * the tree and passes its root to bind, which looks up all six children by ID and throws naming
 * the first absent one. Because every view is required, the loading views and the empty-state text
 * all exist in the tree together. Which of them is shown is left to callers, as nothing here
 * changes visibility.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.loadingindicator.LoadingIndicator;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ItemMePersonalizedHeaderBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final MaterialButton btnSetupProfile;

  /**
   * Held as a TextView, so the layout may use a TextView or any subclass under chip_mood.
   */
  @NonNull public final TextView chipMood;

  @NonNull public final LinearLayout personalizedLoadingContainer;

  /**
   * The generic lookup casts to LoadingIndicator from the Material Components library, so the
   * layout must use that class or a subclass, or bind throws ClassCastException.
   */
  @NonNull public final LoadingIndicator personalizedLoadingIndicator;

  @NonNull public final TextView tvNoPersonalized;

  @NonNull public final TextView tvPersonalizedLoading;

  private ItemMePersonalizedHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnSetupProfile, @NonNull TextView chipMood,
      @NonNull LinearLayout personalizedLoadingContainer,
      @NonNull LoadingIndicator personalizedLoadingIndicator, @NonNull TextView tvNoPersonalized,
      @NonNull TextView tvPersonalizedLoading) {
    this.rootView = rootView;
    this.btnSetupProfile = btnSetupProfile;
    this.chipMood = chipMood;
    this.personalizedLoadingContainer = personalizedLoadingContainer;
    this.personalizedLoadingIndicator = personalizedLoadingIndicator;
    this.tvNoPersonalized = tvNoPersonalized;
    this.tvPersonalizedLoading = tvPersonalizedLoading;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMePersonalizedHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMePersonalizedHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout's own root, the tree bind must search; parent only
    // supplies layout params and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_me_personalized_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMePersonalizedHeaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID for the error below.
    int id;
    // Checks run in field order; with chip_mood and tv_no_personalized both missing, only
    // chip_mood is reported.
    missingId: {
      id = R.id.btn_setup_profile;
      MaterialButton btnSetupProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnSetupProfile == null) {
        break missingId;
      }

      id = R.id.chip_mood;
      TextView chipMood = ViewBindings.findChildViewById(rootView, id);
      if (chipMood == null) {
        break missingId;
      }

      id = R.id.personalized_loading_container;
      LinearLayout personalizedLoadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (personalizedLoadingContainer == null) {
        break missingId;
      }

      // Searched from rootView rather than from personalizedLoadingContainer, so the indicator is
      // found anywhere below the root.
      id = R.id.personalized_loading_indicator;
      LoadingIndicator personalizedLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (personalizedLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.tv_no_personalized;
      TextView tvNoPersonalized = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPersonalized == null) {
        break missingId;
      }

      id = R.id.tv_personalized_loading;
      TextView tvPersonalizedLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonalizedLoading == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; after all six lookups succeed,
      // any other root type still throws ClassCastException.
      return new ItemMePersonalizedHeaderBinding((LinearLayout) rootView, btnSetupProfile, chipMood,
          personalizedLoadingContainer, personalizedLoadingIndicator, tvNoPersonalized,
          tvPersonalizedLoading);
    }
    // id holds the ID whose lookup failed; getResourceName turns it into package:type/entry for a
    // readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
