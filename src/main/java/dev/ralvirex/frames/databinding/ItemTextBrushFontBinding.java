/*
 * Wraps the item_text_brush_font layout, whose root is itself a MaterialButton. No child views are
 * bound, so the binding carries only that root, and bind needs no id lookups.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import dev.ralvirex.frames.R;

public final class ItemTextBrushFontBinding implements ViewBinding {
  @NonNull
  private final MaterialButton rootView;

  private ItemTextBrushFontBinding(@NonNull MaterialButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextBrushFontBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextBrushFontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; addView below runs only when requested, so a non-null parent is
    // required in that case.
    View root = inflater.inflate(R.layout.item_text_brush_font, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextBrushFontBinding bind(@NonNull View rootView) {
    // Only a null root is rejected, with the message "rootView". Any other non-button root fails
    // at the cast instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemTextBrushFontBinding((MaterialButton) rootView);
  }
}
