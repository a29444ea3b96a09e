/*
 * Wraps the item_similar_wallpaper layout in typed fields: a MaterialCardView root holding two
 * ImageViews and a FrameLayout overlay. Both inflate overloads build the layout and pass its root
 * to bind. bind finds each child by id and throws before constructing anything if one is absent,
 * so every instance holds all three views.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

public final class ItemSimilarWallpaperBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ivSimilarLock;

  @NonNull
  public final ImageView ivSimilarThumb;

  @NonNull
  public final FrameLayout similarLockOverlay;

  private ItemSimilarWallpaperBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView ivSimilarLock, @NonNull ImageView ivSimilarThumb,
      @NonNull FrameLayout similarLockOverlay) {
    this.rootView = rootView;
    this.ivSimilarLock = ivSimilarLock;
    this.ivSimilarThumb = ivSimilarThumb;
    this.similarLockOverlay = similarLockOverlay;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSimilarWallpaperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater,null,false);
  }

  @NonNull
  public static ItemSimilarWallpaperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so the parent only supplies layout parameters.
    // Attaching happens below and only on request; with attachToParent true the parent must be
    // non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.item_similar_wallpaper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSimilarWallpaperBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so after a break it still holds the missing view's id.
    // The first absent id in the order lock, thumb, overlay is the one reported.
    int id;
    missingId: {
      id = R.id.iv_similar_lock;
      ImageView ivSimilarLock = ViewBindings.findChildViewById(rootView, id);
      if (ivSimilarLock == null) {
        break missingId;
      }

      id = R.id.iv_similar_thumb;
      ImageView ivSimilarThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivSimilarThumb == null) {
        break missingId;
      }

      id = R.id.similar_lock_overlay;
      FrameLayout similarLockOverlay = ViewBindings.findChildViewById(rootView, id);
      if (similarLockOverlay == null) {
        break missingId;
      }

      // A root that is not a MaterialCardView fails here with ClassCastException, after all three
      // lookups have succeeded.
      return new ItemSimilarWallpaperBinding((MaterialCardView) rootView, ivSimilarLock,
          ivSimilarThumb, similarLockOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
