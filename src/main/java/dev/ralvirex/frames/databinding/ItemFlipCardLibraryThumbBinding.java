/*
 * Binds item_flip_card_library_thumb, a FrameLayout root containing a MaterialCardView, a
 * thumbnail image, a check icon and overlay, and a lock badge and overlay. inflate creates the
 * tree and forwards it to bind. bind looks up six IDs in order and builds the binding only when
 * each is found; otherwise it throws a NullPointerException naming the first missing ID. The two
 * overlays are held as plain View, so any widget type is accepted for them.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ItemFlipCardLibraryThumbBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView libraryThumbCard;

  @NonNull
  public final ImageView thumbCheckIcon;

  /**
   * Typed as View, so no cast is applied to this overlay; bind only requires that the ID exist.
   */
  @NonNull
  public final View thumbCheckOverlay;

  @NonNull
  public final ImageView thumbImage;

  @NonNull
  public final LinearLayout thumbLockBadge;

  @NonNull
  public final View thumbLockOverlay;

  private ItemFlipCardLibraryThumbBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView libraryThumbCard, @NonNull ImageView thumbCheckIcon,
      @NonNull View thumbCheckOverlay, @NonNull ImageView thumbImage,
      @NonNull LinearLayout thumbLockBadge, @NonNull View thumbLockOverlay) {
    this.rootView = rootView;
    this.libraryThumbCard = libraryThumbCard;
    this.thumbCheckIcon = thumbCheckIcon;
    this.thumbCheckOverlay = thumbCheckOverlay;
    this.thumbImage = thumbImage;
    this.thumbLockBadge = thumbLockBadge;
    this.thumbLockOverlay = thumbLockOverlay;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public FrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ItemFlipCardLibraryThumbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFlipCardLibraryThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater for layout params only. When attachToParent is true, the
    // root is added afterwards with addView.
    View root = inflater.inflate(R.layout.item_flip_card_library_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFlipCardLibraryThumbBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required child view that is missing.
    int id;
    // The six checks run in field order. If thumb_image and thumb_lock_badge are both missing,
    // library_thumb_card, thumb_check_icon and thumb_check_overlay resolve, id becomes
    // thumb_image, and that is the name reported.
    missingId: {
      id = R.id.library_thumb_card;
      MaterialCardView libraryThumbCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (libraryThumbCard == null) {
        break missingId;
      }

      id = R.id.thumb_check_icon;
      ImageView thumbCheckIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbCheckIcon == null) {
        break missingId;
      }

      id = R.id.thumb_check_overlay;
      // Unlike the neighboring lookups, there is no cast here, so any view carrying
      // thumb_check_overlay passes as long as it exists.
      View thumbCheckOverlay = ViewBindings.findChildViewById(rootView, id);
      if (thumbCheckOverlay == null) {
        break missingId;
      }

      id = R.id.thumb_image;
      ImageView thumbImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbImage == null) {
        break missingId;
      }

      id = R.id.thumb_lock_badge;
      LinearLayout thumbLockBadge = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (thumbLockBadge == null) {
        break missingId;
      }

      id = R.id.thumb_lock_overlay;
      View thumbLockOverlay = ViewBindings.findChildViewById(rootView, id);
      if (thumbLockOverlay == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after all six children resolve, so a wrong root type
      // surfaces as ClassCastException after the lookups rather than as a missing-view error.
      return new ItemFlipCardLibraryThumbBinding((FrameLayout) rootView, libraryThumbCard,
          thumbCheckIcon, thumbCheckOverlay, thumbImage, thumbLockBadge, thumbLockOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
