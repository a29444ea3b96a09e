/*
 * Wraps the dialog_download_completed layout so callers reach its root and five named children
 * through typed fields instead of repeated lookups. Either inflate overload builds the view tree
 * and hands it to bind, which resolves every child before calling the private constructor, so a
 * binding never exists with a missing field. A caller holding an already inflated view can call
 * bind directly. The fields are final and set once, so they keep pointing at the views found at
 * bind time.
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

import com.google.android.material.button.MaterialButton;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

/** @noinspection NullableProblems */
public final class DialogDownloadCompletedBinding {
  /**
   * Comes from the view passed to bind, cast there, so a layout whose root is not a LinearLayout
   * makes bind throw ClassCastException.
   */
  @NonNull private final LinearLayout rootView;

  @NonNull public final MaterialButton btnClose;

  @NonNull public final MaterialButton btnOpen;

  @NonNull public final ImageView completionIcon;

  @NonNull public final TextView completionMessage;

  @NonNull public final TextView completionTitle;

  private DialogDownloadCompletedBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClose, @NonNull MaterialButton btnOpen,
      @NonNull ImageView completionIcon, @NonNull TextView completionMessage,
      @NonNull TextView completionTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnOpen = btnOpen;
    this.completionIcon = completionIcon;
    this.completionMessage = completionMessage;
    this.completionTitle = completionTitle;
  }

  /**
   * Returns the same object as getRootView, typed as plain View for code that only needs the root.
   */
  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static DialogDownloadCompletedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadCompletedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for the
    // parent's type while leaving the actual add to the check below.
    View root = inflater.inflate(R.layout.dialog_download_completed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDownloadCompletedBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.btn_close;
      MaterialButton btnClose = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_open;
      MaterialButton btnOpen = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnOpen == null) {
        break missingId;
      }

      id = R.id.completion_icon;
      ImageView completionIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (completionIcon == null) {
        break missingId;
      }

      id = R.id.completion_message;
      TextView completionMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (completionMessage == null) {
        break missingId;
      }

      id = R.id.completion_title;
      TextView completionTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (completionTitle == null) {
        break missingId;
      }

      return new DialogDownloadCompletedBinding((LinearLayout) rootView, btnClose, btnOpen,
          completionIcon, completionMessage, completionTitle);
    }
    // Reached only through a break, so id still holds the ID whose lookup returned null;
    // getResourceName turns it into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
