/*
 * Binds the widget_subject layout: a FrameLayout holding an image and a placeholder text. bind
 * finds the two children by id, but it takes widgetSubjectRoot from the root view itself, so that
 * field and getRoot return the same object. Both inflate overloads go through bind, which throws a
 * NullPointerException naming any absent child id.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class WidgetSubjectBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView widgetSubjectImage;

  @NonNull
  public final TextView widgetSubjectPlaceholder;

  /**
   * The same object as rootView; bind assigns it from the root rather than finding it by id.
   */
  @NonNull
  public final FrameLayout widgetSubjectRoot;

  private WidgetSubjectBinding(@NonNull FrameLayout rootView, @NonNull ImageView widgetSubjectImage,
      @NonNull TextView widgetSubjectPlaceholder, @NonNull FrameLayout widgetSubjectRoot) {
    this.rootView = rootView;
    this.widgetSubjectImage = widgetSubjectImage;
    this.widgetSubjectPlaceholder = widgetSubjectPlaceholder;
    this.widgetSubjectRoot = widgetSubjectRoot;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetSubjectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetSubjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind receives the layout's own FrameLayout root. A true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.widget_subject, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetSubjectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The image is checked first, then the placeholder; that order decides which id a failure
      // names.
      id = R.id.widget_subject_image;
      ImageView widgetSubjectImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (widgetSubjectImage == null) {
        break missingId;
      }

      id = R.id.widget_subject_placeholder;
      TextView widgetSubjectPlaceholder = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (widgetSubjectPlaceholder == null) {
        break missingId;
      }

      // The root view doubles as the widget_subject_root view
      FrameLayout widgetSubjectRoot = (FrameLayout) rootView;

      // widgetSubjectRoot is not looked up, because the child search covers only views below
      // rootView and would not find the root. No id check can fail for it; only the FrameLayout
      // cast can.
      return new WidgetSubjectBinding((FrameLayout) rootView, widgetSubjectImage,
          widgetSubjectPlaceholder, widgetSubjectRoot);
    }
    // Turns the id of the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
