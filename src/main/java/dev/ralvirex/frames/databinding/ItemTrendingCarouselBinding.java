/*
 * Binds the item_trending_carousel layout: a MaskableFrameLayout root holding a ShapeableImageView
 * and two TextViews. Either inflate overload leads to bind. bind looks up the image, subtitle and
 * title in that order and returns a fully populated instance only if all three exist. Otherwise it
 * throws a NullPointerException naming the first missing id.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.imageview.ShapeableImageView;

import dev.ralvirex.frames.R;

public final class ItemTrendingCarouselBinding implements ViewBinding {
  @NonNull
  private final MaskableFrameLayout rootView;

  @NonNull
  public final ShapeableImageView carouselImage;

  @NonNull
  public final TextView carouselSubtitle;

  @NonNull
  public final TextView carouselTitle;

  private ItemTrendingCarouselBinding(@NonNull MaskableFrameLayout rootView,
      @NonNull ShapeableImageView carouselImage, @NonNull TextView carouselSubtitle,
      @NonNull TextView carouselTitle) {
    this.rootView = rootView;
    this.carouselImage = carouselImage;
    this.carouselSubtitle = carouselSubtitle;
    this.carouselTitle = carouselTitle;
  }

  @Override
  @NonNull
  public MaskableFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrendingCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form yields a root with no parent layout parameters and no attachment.
    return inflate(inflater,null,false);
  }

  @NonNull
  public static ItemTrendingCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout parameters without being attached to. If attachToParent is true,
    // parent must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.item_trending_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrendingCarouselBinding bind(@NonNull View rootView) {
    // Each lookup first stores its id in id, so the code after the block can name whichever view
    // was missing. For example, with the image and subtitle present but the title absent, the
    // carousel_title id is reported.
    int id;
    missingId: {
      id = R.id.carousel_image;
      ShapeableImageView carouselImage = ViewBindings.findChildViewById(rootView, id);
      if (carouselImage == null) {
        break missingId;
      }

      id = R.id.carousel_subtitle;
      TextView carouselSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (carouselSubtitle == null) {
        break missingId;
      }

      id = R.id.carousel_title;
      TextView carouselTitle = ViewBindings.findChildViewById(rootView, id);
      if (carouselTitle == null) {
        break missingId;
      }

      // The root must be a MaskableFrameLayout or this cast throws ClassCastException.
      return new ItemTrendingCarouselBinding((MaskableFrameLayout) rootView, carouselImage,
          carouselSubtitle, carouselTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
