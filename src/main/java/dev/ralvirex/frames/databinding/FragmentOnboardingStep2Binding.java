/*
 * Binds fragment_onboarding_step2, whose root is a LinearLayout, to four typed view fields.
 * inflate builds the tree without letting the inflater attach it, optionally appends it to the
 * parent, and then passes the root to bind. bind resolves loading_container, rv_categories,
 * tv_category_subtitle and tv_no_data in that order and constructs the binding only if all four
 * exist.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentOnboardingStep2Binding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout loadingContainer;

  @NonNull
  public final RecyclerView rvCategories;

  @NonNull
  public final TextView tvCategorySubtitle;

  @NonNull
  public final TextView tvNoData;

  private FragmentOnboardingStep2Binding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout loadingContainer, @NonNull RecyclerView rvCategories,
      @NonNull TextView tvCategorySubtitle, @NonNull TextView tvNoData) {
    this.rootView = rootView;
    this.loadingContainer = loadingContainer;
    this.rvCategories = rvCategories;
    this.tvCategorySubtitle = tvCategorySubtitle;
    this.tvNoData = tvNoData;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingStep2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingStep2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated root, while the parent still supplies
    // layout params. Attaching, if requested, happens through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_onboarding_step2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingStep2Binding bind(@NonNull View rootView) {
    // On a missing view, break out with its id still set.
    int id;
    missingId: {
      id = R.id.loading_container;
      LinearLayout loadingContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.rv_categories;
      RecyclerView rvCategories = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvCategories == null) {
        break missingId;
      }

      id = R.id.tv_category_subtitle;
      TextView tvCategorySubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCategorySubtitle == null) {
        break missingId;
      }

      id = R.id.tv_no_data;
      TextView tvNoData = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      return new FragmentOnboardingStep2Binding((LinearLayout) rootView, loadingContainer,
          rvCategories, tvCategorySubtitle, tvNoData);
    }
    // The resource name of that first missing id becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
