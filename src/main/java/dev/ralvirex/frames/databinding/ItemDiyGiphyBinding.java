/*
 * Binds item_diy_giphy, a MaterialCardView root with a single ImageView child. inflate builds the
 * card without letting the inflater attach it, optionally adds it to the parent, and then calls
 * bind. bind resolves diy_giphy_image and constructs the binding only if that view exists.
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

public final class ItemDiyGiphyBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView diyGiphyImage;

  private ItemDiyGiphyBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView diyGiphyImage) {
    this.rootView = rootView;
    this.diyGiphyImage = diyGiphyImage;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiyGiphyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiyGiphyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the card itself is returned. attachToParent then adds it
    // through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_diy_giphy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiyGiphyBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id still set.
    int id;
    missingId: {
      id = R.id.diy_giphy_image;
      ImageView diyGiphyImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (diyGiphyImage == null) {
        break missingId;
      }

      return new ItemDiyGiphyBinding((MaterialCardView) rootView, diyGiphyImage);
    }
    // Resolves the int id to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
