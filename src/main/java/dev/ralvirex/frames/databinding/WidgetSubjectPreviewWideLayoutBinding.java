/*
 * Wraps the widget_subject_preview_wide_layout tree, whose root is a FrameLayout, without binding
 * any child views. The inflate overloads create the tree and pass it to bind, which checks the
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

public final class WidgetSubjectPreviewWideLayoutBinding {
  @NonNull
  private final FrameLayout rootView;

  private WidgetSubjectPreviewWideLayoutBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetSubjectPreviewWideLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetSubjectPreviewWideLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout's own root is returned. A true attachToParent adds it
    // through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_subject_preview_wide_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetSubjectPreviewWideLayoutBinding bind(@NonNull View rootView) {
    // Checked at run time because @NonNull alone does not prevent a null argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Fails with ClassCastException if the wide layout's root is not a FrameLayout; there are no
    // child lookups that could fail.
    return new WidgetSubjectPreviewWideLayoutBinding((FrameLayout) rootView);
  }
}
