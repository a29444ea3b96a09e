/*
 * Binds the views of the item_flip_card_suggestion layout, whose root is a MaterialCardView, to
 * typed fields: a use button, a label, a premium badge and overlay, and three thumbnail images.
 * inflate builds the tree and passes its root to bind. bind looks up all seven children by ID in a
 * fixed order and throws on the first one absent. A binding is only returned with every field
 * non-null, so callers need no null checks on these fields.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ItemFlipCardSuggestionBinding {

  @NonNull private final MaterialCardView rootView;

  @NonNull public final MaterialButton btnSuggestionUse;

  @NonNull public final TextView suggestionLabel;

  @NonNull public final LinearLayout suggestionPremiumBadge;

  /**
   * Held as a plain View, so the layout may use any view type under this ID, and callers get only
   * View methods on it.
   */
  @NonNull public final View suggestionPremiumOverlay;

  @NonNull public final ImageView suggestionThumb1;

  @NonNull public final ImageView suggestionThumb2;

  /**
   * Each thumbnail is a separate required field; there is no array, so code that fills them must
   * address all three by name.
   */
  @NonNull public final ImageView suggestionThumb3;

  private ItemFlipCardSuggestionBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnSuggestionUse, @NonNull TextView suggestionLabel,
      @NonNull LinearLayout suggestionPremiumBadge, @NonNull View suggestionPremiumOverlay,
      @NonNull ImageView suggestionThumb1, @NonNull ImageView suggestionThumb2,
      @NonNull ImageView suggestionThumb3) {
    this.rootView = rootView;
    this.btnSuggestionUse = btnSuggestionUse;
    this.suggestionLabel = suggestionLabel;
    this.suggestionPremiumBadge = suggestionPremiumBadge;
    this.suggestionPremiumOverlay = suggestionPremiumOverlay;
    this.suggestionThumb1 = suggestionThumb1;
    this.suggestionThumb2 = suggestionThumb2;
    this.suggestionThumb3 = suggestionThumb3;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFlipCardSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFlipCardSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here makes inflate return the card itself rather than parent, which bind needs as its
    // search root; parent only lends layout params. attachToParent true with a null parent throws
    // from addView.
    View root = inflater.inflate(R.layout.item_flip_card_suggestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFlipCardSuggestionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID for the error below.
    int id;
    missingId: {
      id = R.id.btn_suggestion_use;
      // ViewBindings.findChildViewById searches the root's children and their descendants but not
      // the root itself, and returns null when the root is not a ViewGroup.
      MaterialButton btnSuggestionUse = ViewBindings.findChildViewById(rootView, id);
      if (btnSuggestionUse == null) {
        break missingId;
      }

      id = R.id.suggestion_label;
      TextView suggestionLabel = ViewBindings.findChildViewById(rootView, id);
      if (suggestionLabel == null) {
        break missingId;
      }

      id = R.id.suggestion_premium_badge;
      LinearLayout suggestionPremiumBadge = ViewBindings.findChildViewById(rootView, id);
      if (suggestionPremiumBadge == null) {
        break missingId;
      }

      id = R.id.suggestion_premium_overlay;
      View suggestionPremiumOverlay = ViewBindings.findChildViewById(rootView, id);
      if (suggestionPremiumOverlay == null) {
        break missingId;
      }

      // Each thumbnail ID is required on its own; a layout with only two thumbnails makes bind
      // throw with a name ending in id/suggestion_thumb_3.
      id = R.id.suggestion_thumb_1;
      ImageView suggestionThumb1 = ViewBindings.findChildViewById(rootView, id);
      if (suggestionThumb1 == null) {
        break missingId;
      }

      id = R.id.suggestion_thumb_2;
      ImageView suggestionThumb2 = ViewBindings.findChildViewById(rootView, id);
      if (suggestionThumb2 == null) {
        break missingId;
      }

      id = R.id.suggestion_thumb_3;
      ImageView suggestionThumb3 = ViewBindings.findChildViewById(rootView, id);
      if (suggestionThumb3 == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a MaterialCardView; any other root type throws
      // ClassCastException here, after all lookups succeeded.
      return new ItemFlipCardSuggestionBinding((MaterialCardView) rootView, btnSuggestionUse,
          suggestionLabel, suggestionPremiumBadge, suggestionPremiumOverlay, suggestionThumb1,
          suggestionThumb2, suggestionThumb3);
    }
    // Only reached via a break, so id holds the ID whose lookup returned null; getResourceName
    // turns it into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
