/*
 * Collects the views of the view_trending layout: an empty-state text, two section headers, a
 * loading area with its indicator and two RecyclerViews. Callers inflate the layout or pass an
 * existing tree to bind. bind resolves the seven children in a fixed order and wraps them together
 * with the NestedScrollView root. Any absent id stops binding with a NullPointerException that
 * names it, so no field is null once an instance exists. The class only holds references and
 * changes no view state.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.loadingindicator.LoadingIndicator;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ViewTrendingBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView emptyState;

  @NonNull
  public final LinearLayout headerRising;

  @NonNull
  public final LinearLayout headerTopWeek;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final LoadingIndicator loadingIndicator;

  @NonNull
  public final RecyclerView recyclerRising;

  @NonNull
  public final RecyclerView recyclerTopWeek;

  private ViewTrendingBinding(@NonNull NestedScrollView rootView, @NonNull TextView emptyState,
      @NonNull LinearLayout headerRising, @NonNull LinearLayout headerTopWeek,
      @NonNull FrameLayout loadingContainer, @NonNull LoadingIndicator loadingIndicator,
      @NonNull RecyclerView recyclerRising, @NonNull RecyclerView recyclerTopWeek) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.headerRising = headerRising;
    this.headerTopWeek = headerTopWeek;
    this.loadingContainer = loadingContainer;
    this.loadingIndicator = loadingIndicator;
    this.recyclerRising = recyclerRising;
    this.recyclerTopWeek = recyclerTopWeek;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTrendingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTrendingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached so that the returned binding wraps the layout root. When
    // attachToParent is true, the addView below attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.view_trending, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTrendingBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so the failure path below can report the first one that
    // was not found.
    int id;
    missingId: {
      id = R.id.empty_state;
      TextView emptyState = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.header_rising;
      LinearLayout headerRising = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerRising == null) {
        break missingId;
      }

      id = R.id.header_top_week;
      LinearLayout headerTopWeek = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerTopWeek == null) {
        break missingId;
      }

      id = R.id.loading_container;
      FrameLayout loadingContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      // The indicator is searched from rootView like the other views, so it is found anywhere
      // under the root, not only inside loadingContainer.
      id = R.id.loading_indicator;
      LoadingIndicator loadingIndicator = (LoadingIndicator) ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      // Because the order is fixed, a layout missing both RecyclerViews reports recycler_rising,
      // the one searched first.
      id = R.id.recycler_rising;
      RecyclerView recyclerRising = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerRising == null) {
        break missingId;
      }

      id = R.id.recycler_top_week;
      RecyclerView recyclerTopWeek = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerTopWeek == null) {
        break missingId;
      }

      // Runs only after all seven lookups succeed; the cast throws ClassCastException if the top
      // view is not a NestedScrollView.
      return new ViewTrendingBinding((NestedScrollView) rootView, emptyState, headerRising,
          headerTopWeek, loadingContainer, loadingIndicator, recyclerRising, recyclerTopWeek);
    }
    // Resolves the numeric id to its resource name so the exception message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
