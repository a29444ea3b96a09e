/*
 * Binds the item_wallpaper layout, a MaterialCardView, to typed fields: a FavoriteCheckbox, an
 * ImageView, four TextViews, a LinearLayout and a PortraitImageView. The inflate overloads build
 * the tree and delegate to bind, which casts the root into card and then resolves eight children
 * by id in order. When the set is complete, bind returns a binding whose final fields stay tied to
 * that tree. The first absent child stops the search and is reported by resource name in a
 * NullPointerException.
 */
package dev.ralvirex.frames.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;
import dev.ralvirex.frames.ui.widgets.FavoriteCheckbox;
import dev.ralvirex.frames.ui.widgets.PortraitImageView;

public final class ItemWallpaperBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Holds the root itself, cast in bind; getRoot() returns this same view.
   */
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final FavoriteCheckbox favButton;

  @NonNull
  public final ImageView ivLock;

  @NonNull
  public final TextView tvLive;

  @NonNull
  public final TextView tvNew;

  @NonNull
  public final TextView wallpaperAuthor;

  @NonNull
  public final LinearLayout wallpaperDetailsBackground;

  @NonNull
  public final PortraitImageView wallpaperImage;

  @NonNull
  public final TextView wallpaperName;

  private ItemWallpaperBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView card,
      @NonNull FavoriteCheckbox favButton, @NonNull ImageView ivLock, @NonNull TextView tvLive,
      @NonNull TextView tvNew, @NonNull TextView wallpaperAuthor,
      @NonNull LinearLayout wallpaperDetailsBackground, @NonNull PortraitImageView wallpaperImage,
      @NonNull TextView wallpaperName) {
    this.rootView = rootView;
    this.card = card;
    this.favButton = favButton;
    this.ivLock = ivLock;
    this.tvLive = tvLive;
    this.tvNew = tvNew;
    this.wallpaperAuthor = wallpaperAuthor;
    this.wallpaperDetailsBackground = wallpaperDetailsBackground;
    this.wallpaperImage = wallpaperImage;
    this.wallpaperName = wallpaperName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWallpaperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWallpaperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only lends its layout params; the manual addView
    // below is what attaches the root.
    View root = inflater.inflate(R.layout.item_wallpaper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWallpaperBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    MaterialCardView card = (MaterialCardView) rootView;
    int id;
    // Search order is fav_button, ivLock, tvLive, tvNew, wallpaper_author,
    // wallpaper_details_background, wallpaper_image, wallpaper_name. A break leaves id on the one
    // that failed, so with tvLive absent the message names tvLive even if later ids are missing
    // too.
    missingId: {
      id = R.id.fav_button;
      // The found view is returned as the variable's declared type, so a view with this id but
      // another class fails with ClassCastException rather than the missing-view error.
      FavoriteCheckbox favButton = ViewBindings.findChildViewById(rootView, id);
      if (favButton == null) {
        break missingId;
      }

      id = R.id.ivLock;
      ImageView ivLock = ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.tvLive;
      TextView tvLive = ViewBindings.findChildViewById(rootView, id);
      if (tvLive == null) {
        break missingId;
      }

      id = R.id.tvNew;
      TextView tvNew = ViewBindings.findChildViewById(rootView, id);
      if (tvNew == null) {
        break missingId;
      }

      id = R.id.wallpaper_author;
      TextView wallpaperAuthor = ViewBindings.findChildViewById(rootView, id);
      if (wallpaperAuthor == null) {
        break missingId;
      }

      id = R.id.wallpaper_details_background;
      LinearLayout wallpaperDetailsBackground = ViewBindings.findChildViewById(rootView, id);
      if (wallpaperDetailsBackground == null) {
        break missingId;
      }

      id = R.id.wallpaper_image;
      PortraitImageView wallpaperImage = ViewBindings.findChildViewById(rootView, id);
      if (wallpaperImage == null) {
        break missingId;
      }

      id = R.id.wallpaper_name;
      TextView wallpaperName = ViewBindings.findChildViewById(rootView, id);
      if (wallpaperName == null) {
        break missingId;
      }

      return new ItemWallpaperBinding((MaterialCardView) rootView, card, favButton, ivLock, tvLive,
          tvNew, wallpaperAuthor, wallpaperDetailsBackground, wallpaperImage, wallpaperName);
    }
    // Turns the id that failed into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
