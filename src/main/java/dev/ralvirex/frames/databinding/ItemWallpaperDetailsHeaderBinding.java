/*
 * Binds the item_wallpaper_details_header layout to sectionTitle, sectionSubtitle and a nested
 * ItemDividerBinding, with a LinearLayout root. inflate produces the tree and passes it to bind.
 * bind resolves the divider child first and lets ItemDividerBinding.bind handle its contents, then
 * looks up the two MaterialTextViews. The first child not found ends bind with a
 * NullPointerException that names it.
 */
package dev.ralvirex.frames.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

import dev.ralvirex.frames.R;

public final class ItemWallpaperDetailsHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding for the divider_layout subtree, built by ItemDividerBinding.bind while this
   * class is being bound.
   */
  @NonNull
  public final ItemDividerBinding dividerLayout;

  @NonNull
  public final MaterialTextView sectionSubtitle;

  @NonNull
  public final MaterialTextView sectionTitle;

  private ItemWallpaperDetailsHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ItemDividerBinding dividerLayout, @NonNull MaterialTextView sectionSubtitle,
      @NonNull MaterialTextView sectionTitle) {
    this.rootView = rootView;
    this.dividerLayout = dividerLayout;
    this.sectionSubtitle = sectionSubtitle;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWallpaperDetailsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWallpaperDetailsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps its layout params; addView below attaches
    // only on request.
    View root = inflater.inflate(R.layout.item_wallpaper_details_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWallpaperDetailsHeaderBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.divider_layout;
      // Fetched as a plain View because the whole subtree is handed to ItemDividerBinding.bind
      // rather than used directly.
      View dividerLayout = ViewBindings.findChildViewById(rootView, id);
      if (dividerLayout == null) {
        break missingId;
      }
      // Done before the subtitle and title are searched, so an exception raised inside the
      // divider's bind comes out before a missing section_subtitle or section_title is reported.
      ItemDividerBinding binding_dividerLayout = ItemDividerBinding.bind(dividerLayout);

      id = R.id.section_subtitle;
      MaterialTextView sectionSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionSubtitle == null) {
        break missingId;
      }

      id = R.id.section_title;
      MaterialTextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      return new ItemWallpaperDetailsHeaderBinding((LinearLayout) rootView, binding_dividerLayout,
          sectionSubtitle, sectionTitle);
    }
    // Only a break reaches here. id holds whichever of divider_layout, section_subtitle or
    // section_title failed first; a tree lacking the subtitle reports section_subtitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
