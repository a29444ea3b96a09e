/*
 * Binds the item_settings_box layout, a LinearLayout root holding a title TextView and a nested
 * LinearLayout with id items_container, to two final fields. inflate produces the view tree and
 * calls bind, which throws NullPointerException naming the first of the two ids it cannot find.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ItemSettingsBoxBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView groupTitle;

  /**
   * A nested LinearLayout looked up by id, not the root itself; getRoot returns the outer layout.
   */
  @NonNull
  public final LinearLayout itemsContainer;

  private ItemSettingsBoxBinding(@NonNull LinearLayout rootView, @NonNull TextView groupTitle,
      @NonNull LinearLayout itemsContainer) {
    this.rootView = rootView;
    this.groupTitle = groupTitle;
    this.itemsContainer = itemsContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingsBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingsBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides only layout parameters; addView runs below when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_settings_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingsBoxBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    // group_title is checked before items_container, so when both are absent the message names
    // group_title.
    missingId: {
      id = R.id.group_title;
      TextView groupTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupTitle == null) {
        break missingId;
      }

      id = R.id.items_container;
      LinearLayout itemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemsContainer == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemSettingsBoxBinding((LinearLayout) rootView, groupTitle, itemsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
