/*
 * Wraps item_category_button, whose root is itself a MaterialButton, so the binding has no child
 * fields and getRoot returns the button. inflate produces the view and passes it to bind, which
 * just checks for null and casts.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import dev.ralvirex.frames.R;

public final class ItemCategoryButtonBinding {
  @NonNull
  private final MaterialButton rootView;

  private ItemCategoryButtonBinding(@NonNull MaterialButton rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the button is returned; attachToParent adds it through
    // addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_category_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemCategoryButtonBinding((MaterialButton) rootView);
  }
}
