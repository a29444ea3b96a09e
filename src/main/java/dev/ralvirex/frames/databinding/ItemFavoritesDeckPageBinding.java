/*
 * Wraps item_favorites_deck_page, whose root is itself the ImageView, so the binding needs no
 * child lookups.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dev.ralvirex.frames.R;

public final class ItemFavoritesDeckPageBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView deckPageImage;

  /**
   * rootView and deckPageImage always hold the same ImageView, because bind passes the one cast
   * root for both.
   */
  private ItemFavoritesDeckPageBinding(@NonNull ImageView rootView,
      @NonNull ImageView deckPageImage) {
    this.rootView = rootView;
    this.deckPageImage = deckPageImage;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public ImageView getRootView() {
    return rootView;
  }

  @NonNull
  public static ItemFavoritesDeckPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFavoritesDeckPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_favorites_deck_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFavoritesDeckPageBinding bind(@NonNull View rootView) {
    // An explicit null check replaces the per-ID search used in the other bindings. With no
    // children to find, a null root is the only failure reported here, and a root that is not an
    // ImageView throws ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView deckPageImage = (ImageView) rootView;

    return new ItemFavoritesDeckPageBinding((ImageView) rootView, deckPageImage);
  }
}
