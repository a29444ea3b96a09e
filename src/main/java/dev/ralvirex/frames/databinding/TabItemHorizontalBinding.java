/*
 * Gives typed access to the icon and label of the tab_item_horizontal layout: a LinearLayout root
 * holding an ImageView and a TextView. Both inflate overloads end in bind, which finds the two
 * children by id and throws a NullPointerException naming the first missing one.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class TabItemHorizontalBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView tabIcon;

  @NonNull
  public final TextView tabText;

  private TabItemHorizontalBinding(@NonNull LinearLayout rootView, @NonNull ImageView tabIcon,
      @NonNull TextView tabText) {
    this.rootView = rootView;
    this.tabIcon = tabIcon;
    this.tabText = tabText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabItemHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabItemHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used only for layout params. addView then attaches it when
    // asked, and that call needs parent to be non-null.
    View root = inflater.inflate(R.layout.tab_item_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabItemHorizontalBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The icon is checked first, so a layout lacking both ids reports tabIcon.
      id = R.id.tabIcon;
      ImageView tabIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (tabIcon == null) {
        break missingId;
      }

      id = R.id.tabText;
      TextView tabText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tabText == null) {
        break missingId;
      }

      // Casting the root fails if the layout's top view is not a LinearLayout.
      return new TabItemHorizontalBinding((LinearLayout) rootView, tabIcon, tabText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
