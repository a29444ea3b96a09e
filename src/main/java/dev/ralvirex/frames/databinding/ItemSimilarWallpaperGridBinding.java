/*
 * Binds the item_similar_wallpaper_grid layout. It exposes the same three child ids and field
 * names as ItemSimilarWallpaperBinding, so code that fills one kind of item can fill the other
 * through the same fields. Inflation always funnels into bind. bind succeeds only when the lock
 * image, the thumbnail and the overlay frame are all found under a MaterialCardView root.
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

public final class ItemSimilarWallpaperGridBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ivSimilarLock;

  @NonNull
  public final ImageView ivSimilarThumb;

  @NonNull
  public final FrameLayout similarLockOverlay;

  private ItemSimilarWallpaperGridBinding(@NonNull MaterialCardView rootView,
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
  public static ItemSimilarWallpaperGridBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false gives a detached root with no parent-derived layout parameters,
    // which suits callers that add the view themselves.
    return inflate(inflater,null,false);
  }

  @NonNull
  public static ItemSimilarWallpaperGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and calling addView afterwards keeps one code path for both
    // cases. Passing attachToParent true with a null parent throws from addView.
    View root = inflater.inflate(R.layout.item_similar_wallpaper_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSimilarWallpaperGridBinding bind(@NonNull View rootView) {
    // The labelled block acts as a single exit for every failed lookup. id always holds the id of
    // the view that was not found.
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

      return new ItemSimilarWallpaperGridBinding((MaterialCardView) rootView, ivSimilarLock,
          ivSimilarThumb, similarLockOverlay);
    }
    // getResourceName converts the numeric id into a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
