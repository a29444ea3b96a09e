/*
 * Wraps the widget_subject_preview_layout tree, whose root is a FrameLayout, with no child views
 * bound by id. The inflate overloads create the tree and hand it to bind, which only checks the
 * root for null and casts it.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dev.ralvirex.frames.R;

public final class WidgetSubjectPreviewLayoutBinding {
  @NonNull
  private final FrameLayout rootView;

  private WidgetSubjectPreviewLayoutBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetSubjectPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetSubjectPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_subject_preview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetSubjectPreviewLayoutBinding bind(@NonNull View rootView) {
    // Explicit check despite @NonNull, because the annotation does not stop a null at run time;
    // the message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a FrameLayout. With no ids to look up,
    // this and a null root are the only ways bind fails.
    return new WidgetSubjectPreviewLayoutBinding((FrameLayout) rootView);
  }
}
