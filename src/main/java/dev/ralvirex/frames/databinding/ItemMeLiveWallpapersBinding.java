/*
 * Binds the item_me_live_wallpapers layout, a LinearLayout root holding a MaterialCardView and an
 * icon image, to typed fields. inflate builds the tree and passes its root to bind. bind looks up
 * both IDs below the root and throws naming the first one missing; the returned binding always has
 * both fields set.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ItemMeLiveWallpapersBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final MaterialCardView btnFlipCardsSection;

  @NonNull public final ImageView ivFlipCardsIcon;

  private ItemMeLiveWallpapersBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView btnFlipCardsSection, @NonNull ImageView ivFlipCardsIcon) {
    this.rootView = rootView;
    this.btnFlipCardsSection = btnFlipCardsSection;
    this.ivFlipCardsIcon = ivFlipCardsIcon;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMeLiveWallpapersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMeLiveWallpapersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's own root for bind; with true it would return parent.
    // parent is required when attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.item_me_live_wallpapers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMeLiveWallpapersBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID for the error below.
    int id;
    missingId: {
      id = R.id.btn_flip_cards_section;
      MaterialCardView btnFlipCardsSection = ViewBindings.findChildViewById(rootView, id);
      if (btnFlipCardsSection == null) {
        break missingId;
      }

      // Reached only after the card was found; if the card is missing, this ID is never checked,
      // so the error names the card alone.
      id = R.id.iv_flip_cards_icon;
      ImageView ivFlipCardsIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFlipCardsIcon == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout and throws ClassCastException otherwise.
      return new ItemMeLiveWallpapersBinding((LinearLayout) rootView, btnFlipCardsSection,
          ivFlipCardsIcon);
    }
    // The message names the missing resource as package:type/entry, for example ending in
    // id/iv_flip_cards_icon when only the icon is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
