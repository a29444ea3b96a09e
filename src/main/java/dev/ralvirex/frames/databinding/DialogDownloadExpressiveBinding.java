/*
 * Wraps the dialog_download_expressive layout, exposing its root LinearLayout, a cancel button,
 * two text views and a circular progress indicator as typed final fields. inflate builds the tree
 * from the layout resource and passes it to bind. bind checks the four children in a fixed order
 * and either constructs the binding with all of them or throws, so a caller never receives a
 * partly filled binding.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

/** @noinspection NullableProblems */
public final class DialogDownloadExpressiveBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final MaterialButton btnCancelDownload;

  @NonNull public final TextView downloadMessage;

  /**
   * Typed as CircularProgressIndicator; bind casts the found view, so a view of another class
   * under this ID fails with ClassCastException rather than with the missing-view error.
   */
  @NonNull public final CircularProgressIndicator downloadProgressBar;

  @NonNull public final TextView downloadTitle;

  private DialogDownloadExpressiveBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancelDownload, @NonNull TextView downloadMessage,
      @NonNull CircularProgressIndicator downloadProgressBar, @NonNull TextView downloadTitle) {
    this.rootView = rootView;
    this.btnCancelDownload = btnCancelDownload;
    this.downloadMessage = downloadMessage;
    this.downloadProgressBar = downloadProgressBar;
    this.downloadTitle = downloadTitle;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DialogDownloadExpressiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the root is added with addView after inflation, which needs a
   * non-null parent.
   */
  @NonNull
  public static DialogDownloadExpressiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_download_expressive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order btn_cancel_download, download_message, download_progress_bar,
   * download_title; if both the message and the title are absent, only the message ID is named in
   * the exception.
   */
  @NonNull
  public static DialogDownloadExpressiveBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.btn_cancel_download;
      MaterialButton btnCancelDownload = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnCancelDownload == null) {
        break missingId;
      }

      id = R.id.download_message;
      TextView downloadMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (downloadMessage == null) {
        break missingId;
      }

      id = R.id.download_progress_bar;
      CircularProgressIndicator downloadProgressBar = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      id = R.id.download_title;
      TextView downloadTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (downloadTitle == null) {
        break missingId;
      }

      // The root cast happens only after all four children were found, so a missing child is
      // reported before a wrong root type.
      return new DialogDownloadExpressiveBinding((LinearLayout) rootView, btnCancelDownload,
          downloadMessage, downloadProgressBar, downloadTitle);
    }
    // id is the last value assigned before the break, which is the ID of the view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
