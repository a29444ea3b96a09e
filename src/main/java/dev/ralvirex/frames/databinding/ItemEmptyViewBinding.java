/*
 * Gives typed access to the item_empty_view layout: an AppCompatImageView, a ProgressBar, a
 * TextView and the LinearLayout root. Both inflate overloads build the view tree and pass it to
 * bind. bind finds each required child by id and returns one binding holding all of them, or
 * throws naming the first id it could not find. All fields are final and set once in the private
 * constructor, so a binding always matches the tree it was made from.
 */
package dev.ralvirex.frames.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import dev.ralvirex.frames.R;

public final class ItemEmptyViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView stateImage;

  @NonNull
  public final ProgressBar stateProgressBar;

  /**
   * This is the root view itself, cast in bind rather than looked up by id, so it is the same
   * object getRoot() returns.
   */
  @NonNull
  public final LinearLayout stateRootLayout;

  @NonNull
  public final TextView stateText;

  private ItemEmptyViewBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView stateImage,
      @NonNull ProgressBar stateProgressBar, @NonNull LinearLayout stateRootLayout,
      @NonNull TextView stateText) {
    this.rootView = rootView;
    this.stateImage = stateImage;
    this.stateProgressBar = stateProgressBar;
    this.stateRootLayout = stateRootLayout;
    this.stateText = stateText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater size the root from the parent's
    // layout params without adding it. addView then runs only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_empty_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEmptyViewBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.state_image;
      AppCompatImageView stateImage = ViewBindings.findChildViewById(rootView, id);
      if (stateImage == null) {
        break missingId;
      }

      id = R.id.state_progress_bar;
      ProgressBar stateProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (stateProgressBar == null) {
        break missingId;
      }

      // The root fills this field, so a root that is not a LinearLayout fails here with
      // ClassCastException before state_text is searched.
      LinearLayout stateRootLayout = (LinearLayout) rootView;

      id = R.id.state_text;
      TextView stateText = ViewBindings.findChildViewById(rootView, id);
      if (stateText == null) {
        break missingId;
      }

      return new ItemEmptyViewBinding((LinearLayout) rootView, stateImage, stateProgressBar,
          stateRootLayout, stateText);
    }
    // Reached only through a break, with id still holding the lookup that returned null. For
    // example, a tree lacking state_progress_bar reports that name, and state_text is never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
