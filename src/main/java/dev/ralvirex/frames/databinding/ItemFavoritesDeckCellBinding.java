/*
 * Binds item_favorites_deck_cell, a MaterialCardView whose children include a ViewPager2 pager, a
 * LinearLayout of dots, a motion MaterialButton and a walls-count text. inflate and bind work as a
 * pair: inflate produces the root, and bind resolves four child IDs in a fixed order and throws a
 * NullPointerException naming the first one not found. The card root is stored twice, as rootView
 * and as deckCellCard, and both refer to one view.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ItemFavoritesDeckCellBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same object as rootView. bind sets it from the cast root rather than from a child lookup, so
   * it is always present once the binding exists.
   */
  @NonNull
  public final MaterialCardView deckCellCard;

  @NonNull
  public final LinearLayout deckDots;

  @NonNull
  public final MaterialButton deckMotionButton;

  @NonNull
  public final ViewPager2 deckPager;

  @NonNull
  public final TextView deckWallsCount;

  private ItemFavoritesDeckCellBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView deckCellCard, @NonNull LinearLayout deckDots,
      @NonNull MaterialButton deckMotionButton, @NonNull ViewPager2 deckPager,
      @NonNull TextView deckWallsCount) {
    this.rootView = rootView;
    this.deckCellCard = deckCellCard;
    this.deckDots = deckDots;
    this.deckMotionButton = deckMotionButton;
    this.deckPager = deckPager;
    this.deckWallsCount = deckWallsCount;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public MaterialCardView getRootView() {
    return rootView;
  }

  @NonNull
  public static ItemFavoritesDeckCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFavoritesDeckCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent argument informs layout params during inflation but does not attach the view.
    // Attaching is done explicitly below when requested.
    View root = inflater.inflate(R.layout.item_favorites_deck_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFavoritesDeckCellBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required child view that is missing.
    int id;
    missingId: {
      // This cast runs before any ID is checked, so a root that is not a MaterialCardView throws
      // ClassCastException without reaching the missing-view message.
      MaterialCardView deckCellCard = (MaterialCardView) rootView;

      id = R.id.deck_dots;
      LinearLayout deckDots = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (deckDots == null) {
        break missingId;
      }

      id = R.id.deck_motion_button;
      MaterialButton deckMotionButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (deckMotionButton == null) {
        break missingId;
      }

      id = R.id.deck_pager;
      // If the pager or the later walls-count text is missing, the views already found are dropped
      // and no binding is made. Only the first missing ID reaches the exception.
      ViewPager2 deckPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (deckPager == null) {
        break missingId;
      }

      id = R.id.deck_walls_count;
      TextView deckWallsCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deckWallsCount == null) {
        break missingId;
      }

      return new ItemFavoritesDeckCellBinding((MaterialCardView) rootView, deckCellCard, deckDots,
          deckMotionButton, deckPager, deckWallsCount);
    }
    // Resolving the name from id gives the message a readable "package:id/name" reference, such as
    // id/deck_pager, instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
