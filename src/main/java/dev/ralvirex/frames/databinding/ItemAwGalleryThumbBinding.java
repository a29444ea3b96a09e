/*
 * Binds item_aw_gallery_thumb, a MaterialCardView root holding two ImageViews, one for the
 * thumbnail picture and one for the remove control. inflate creates the card without attaching it
 * through the inflater, optionally adds it to the parent, and then calls bind. bind checks both
 * ids and builds the binding only when both are present.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ItemAwGalleryThumbBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView awThumbImage;

  @NonNull
  public final ImageView awThumbRemove;

  private ItemAwGalleryThumbBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView awThumbImage, @NonNull ImageView awThumbRemove) {
    this.rootView = rootView;
    this.awThumbImage = awThumbImage;
    this.awThumbRemove = awThumbRemove;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAwGalleryThumbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAwGalleryThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachment is never left to the inflater, the value returned here is always the card
    // itself. A true attachToParent then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_aw_gallery_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAwGalleryThumbBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id still set.
    int id;
    missingId: {
      id = R.id.aw_thumb_image;
      ImageView awThumbImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (awThumbImage == null) {
        break missingId;
      }

      id = R.id.aw_thumb_remove;
      ImageView awThumbRemove = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (awThumbRemove == null) {
        break missingId;
      }

      return new ItemAwGalleryThumbBinding((MaterialCardView) rootView, awThumbImage, awThumbRemove);
    }
    // Converts the missing int id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
