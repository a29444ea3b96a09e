/*
 * Binds the sheet_diy_layers layout: a LinearLayout root holding a TextView and a RecyclerView.
 * Inflation hands the root to bind, which resolves both children by id. bind throws, naming the
 * first missing one, rather than returning a partly filled binding.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.ralvirex.frames.R;

public final class SheetDiyLayersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView diyLayersEmpty;

  @NonNull
  public final RecyclerView diyLayersRecycler;

  private SheetDiyLayersBinding(@NonNull LinearLayout rootView,
      @NonNull TextView diyLayersEmpty, @NonNull RecyclerView diyLayersRecycler) {
    this.rootView = rootView;
    this.diyLayersEmpty = diyLayersEmpty;
    this.diyLayersRecycler = diyLayersRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetDiyLayersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetDiyLayersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false while inflating. addView runs afterwards only if requested, so a non-null
    // parent is needed in that case.
    View root = inflater.inflate(R.layout.sheet_diy_layers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetDiyLayersBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so that a break leaves the missing view's id in place for the
    // message below.
    int id;
    missingId: {
      id = R.id.diy_layers_empty;
      TextView diyLayersEmpty = ViewBindings.findChildViewById(rootView, id);
      if (diyLayersEmpty == null) {
        break missingId;
      }

      id = R.id.diy_layers_recycler;
      RecyclerView diyLayersRecycler = ViewBindings.findChildViewById(rootView, id);
      if (diyLayersRecycler == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type throws ClassCastException here.
      return new SheetDiyLayersBinding((LinearLayout) rootView, diyLayersEmpty, diyLayersRecycler);
    }
    // Runs only after a break. The numeric id is turned into a resource name so the exception says
    // which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
