/*
 * Builds a binding over item_favorites_bento_header, a HorizontalScrollView root holding three
 * MaterialButton chips. inflate creates the tree, adds it to a parent if asked, then passes the
 * root to bind. bind resolves chip_favs_count, chip_favs_layout and chip_favs_sort in that order.
 * A missing chip stops construction with a NullPointerException naming it, so a returned binding
 * always has all three buttons.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

/**
 * Favorites bento header: a horizontal strip of count, layout and sort chips.
 */
public final class ItemFavoritesBentoHeaderBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  @NonNull
  public final MaterialButton chipFavsCount;

  @NonNull
  public final MaterialButton chipFavsLayout;

  @NonNull
  public final MaterialButton chipFavsSort;

  private ItemFavoritesBentoHeaderBinding(@NonNull HorizontalScrollView rootView,
      @NonNull MaterialButton chipFavsCount, @NonNull MaterialButton chipFavsLayout,
      @NonNull MaterialButton chipFavsSort) {
    this.rootView = rootView;
    this.chipFavsCount = chipFavsCount;
    this.chipFavsLayout = chipFavsLayout;
    this.chipFavsSort = chipFavsSort;
  }

  /**
   * getRoot and getRootView return the same scroll view. getRoot's View type suits callers that
   * handle every binding alike, while getRootView keeps the HorizontalScrollView type.
   */
  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public HorizontalScrollView getRootView() {
    return rootView;
  }

  @NonNull
  public static ItemFavoritesBentoHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFavoritesBentoHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to resolve layout params here. The scroll view is added to it
    // afterwards, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_favorites_bento_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFavoritesBentoHeaderBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required child view that is missing.
    int id;
    // If chip_favs_layout is absent, id already equals chip_favs_layout when the block breaks, and
    // chip_favs_sort is never looked up.
    missingId: {
      id = R.id.chip_favs_count;
      MaterialButton chipFavsCount = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (chipFavsCount == null) {
        break missingId;
      }

      id = R.id.chip_favs_layout;
      MaterialButton chipFavsLayout = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (chipFavsLayout == null) {
        break missingId;
      }

      id = R.id.chip_favs_sort;
      MaterialButton chipFavsSort = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (chipFavsSort == null) {
        break missingId;
      }

      // The HorizontalScrollView cast happens only after all three chips resolve; bind does not
      // check the root type earlier.
      return new ItemFavoritesBentoHeaderBinding((HorizontalScrollView) rootView, chipFavsCount,
          chipFavsLayout, chipFavsSort);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
