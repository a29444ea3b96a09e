/*
 * Binds the item_wallpaper_detail layout, a LinearLayout with two TextViews, detailDescription and
 * detailTitle. inflate builds the tree and calls bind. bind looks up detail_description, then
 * detail_title, and throws naming the first one that is absent.
 */
package dev.ralvirex.frames.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dev.ralvirex.frames.R;

public final class ItemWallpaperDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView detailDescription;

  @NonNull
  public final TextView detailTitle;

  private ItemWallpaperDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView detailDescription, @NonNull TextView detailTitle) {
    this.rootView = rootView;
    this.detailDescription = detailDescription;
    this.detailTitle = detailTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWallpaperDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWallpaperDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params; the root is attached by hand when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.item_wallpaper_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWallpaperDetailBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    // There are only two lookups. If detail_description is missing, the break fires at once and
    // detail_title is not searched.
    missingId: {
      id = R.id.detail_description;
      TextView detailDescription = ViewBindings.findChildViewById(rootView, id);
      if (detailDescription == null) {
        break missingId;
      }

      id = R.id.detail_title;
      TextView detailTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailTitle == null) {
        break missingId;
      }

      // The root is cast only here, after both children are found, so a non-LinearLayout root with
      // both children present fails with ClassCastException rather than the missing-view error.
      return new ItemWallpaperDetailBinding((LinearLayout) rootView, detailDescription,
          detailTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
