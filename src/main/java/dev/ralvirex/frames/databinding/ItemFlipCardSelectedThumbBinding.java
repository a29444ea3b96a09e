/*
 * Wraps the views of the item_flip_card_selected_thumb layout in one object, so callers reach the
 * card, image, position label and remove icon through typed fields instead of repeated lookups.
 * Either inflate method builds the view tree and hands its root to bind. bind can also be called
 * on a tree inflated elsewhere; it finds each child by ID and fails with the resource name of the
 * first missing ID. The fields are set once in the private constructor and never change
 * afterwards.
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

import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ItemFlipCardSelectedThumbBinding {

  @NonNull private final FrameLayout rootView;

  @NonNull public final MaterialCardView selectedThumbCard;

  @NonNull public final ImageView selectedThumbImage;

  @NonNull public final TextView selectedThumbPosition;

  @NonNull public final ImageView selectedThumbRemove;

  private ItemFlipCardSelectedThumbBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView selectedThumbCard, @NonNull ImageView selectedThumbImage,
      @NonNull TextView selectedThumbPosition, @NonNull ImageView selectedThumbRemove) {
    this.rootView = rootView;
    this.selectedThumbCard = selectedThumbCard;
    this.selectedThumbImage = selectedThumbImage;
    this.selectedThumbPosition = selectedThumbPosition;
    this.selectedThumbRemove = selectedThumbRemove;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFlipCardSelectedThumbBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFlipCardSelectedThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated root; with true, inflate would return
    // parent and bind would search the wrong tree. parent still supplies layout params, and when
    // attachToParent is true it must be non-null or addView throws.
    View root = inflater.inflate(R.layout.item_flip_card_selected_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFlipCardSelectedThumbBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID for the error below.
    int id;
    missingId: {
      id = R.id.selected_thumb_card;
      MaterialCardView selectedThumbCard = ViewBindings.findChildViewById(rootView, id);
      if (selectedThumbCard == null) {
        break missingId;
      }

      id = R.id.selected_thumb_image;
      ImageView selectedThumbImage = ViewBindings.findChildViewById(rootView, id);
      if (selectedThumbImage == null) {
        break missingId;
      }

      id = R.id.selected_thumb_position;
      TextView selectedThumbPosition = ViewBindings.findChildViewById(rootView, id);
      if (selectedThumbPosition == null) {
        break missingId;
      }

      id = R.id.selected_thumb_remove;
      ImageView selectedThumbRemove = ViewBindings.findChildViewById(rootView, id);
      if (selectedThumbRemove == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here, even after all four lookups succeeded.
      return new ItemFlipCardSelectedThumbBinding((FrameLayout) rootView, selectedThumbCard,
          selectedThumbImage, selectedThumbPosition, selectedThumbRemove);
    }
    // getResourceName gives package:type/entry, ending in id/selected_thumb_remove when only the
    // last lookup fails; since lookups run in field order, only the first missing ID is ever
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
