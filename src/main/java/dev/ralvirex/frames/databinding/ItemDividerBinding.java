/*
 * Wraps the inflated item_divider View so callers reach it through the same inflate, bind and
 * getRoot calls as other view bindings. Both inflate overloads end in bind. The longer one adds
 * the root to parent itself when asked.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dev.ralvirex.frames.R;

/**
 * The item_divider layout is a single View, so the binding holds only its root.
 */
public final class ItemDividerBinding {
  @NonNull
  private final View rootView;

  private ItemDividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView gives the root the parent's layout params,
    // while inflate still returns the item rather than the parent.
    View root = inflater.inflate(R.layout.item_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDividerBinding bind(@NonNull View rootView) {
    // Checked explicitly so that a null from a Java caller fails here with a named message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ItemDividerBinding(rootView);
  }
}
