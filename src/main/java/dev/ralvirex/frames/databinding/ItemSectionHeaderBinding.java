/*
 * Binds the item_section_header layout to two MaterialTextViews and a nested ItemDividerBinding.
 * inflate builds the tree and calls bind. bind finds each required child by id and hands the
 * divider subtree to ItemDividerBinding.bind. If a child cannot be found, it throws naming that
 * child. The finished binding keeps the nested one, so callers reach the divider's views through
 * dividerLayout.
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

public final class ItemSectionHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Wraps the child found under divider_layout. The views inside it are bound by
   * ItemDividerBinding.bind while this class's bind runs.
   */
  @NonNull
  public final ItemDividerBinding dividerLayout;

  @NonNull
  public final MaterialTextView sectionSubtitle;

  @NonNull
  public final MaterialTextView sectionTitle;

  private ItemSectionHeaderBinding(@NonNull LinearLayout rootView,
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
  public static ItemSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent's layout params still apply; the root joins parent
    // only if attachToParent is true.
    View root = inflater.inflate(R.layout.item_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSectionHeaderBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.divider_layout;
      // Looked up as a plain View and passed whole to ItemDividerBinding.bind, which binds the
      // views inside it.
      View dividerLayout = ViewBindings.findChildViewById(rootView, id);
      if (dividerLayout == null) {
        break missingId;
      }
      // Runs before the subtitle and title lookups, so any exception thrown inside the divider's
      // bind surfaces first, ahead of a missing section_subtitle or section_title.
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

      return new ItemSectionHeaderBinding((LinearLayout) rootView, binding_dividerLayout,
          sectionSubtitle, sectionTitle);
    }
    // Only reached via break, with id naming the first of divider_layout, section_subtitle and
    // section_title, in that order, that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
