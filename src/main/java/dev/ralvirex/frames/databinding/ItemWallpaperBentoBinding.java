/*
 * Binds the item_wallpaper_bento layout. Its root is a MaterialCardView holding text badges, a
 * clock text, icon images, a favorite checkbox, a loading indicator, an image view and name/author
 * texts over a LinearLayout. Inflation leads into bind, which resolves fourteen children by id in
 * a fixed order. bind stops at the first absent one and throws with its resource name. The root is
 * exposed twice, as getRoot() and as the card field, both referring to the same object.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.loadingindicator.LoadingIndicator;

import dev.ralvirex.frames.R;
import dev.ralvirex.frames.ui.widgets.FavoriteCheckbox;
import dev.ralvirex.frames.ui.widgets.PortraitImageView;

public final class ItemWallpaperBentoBinding implements ViewBinding {
  /**
   * Returned by getRoot(); the same instance is also stored in card.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView bentoClock;

  @NonNull
  public final TextView bentoDepthBadge;

  /**
   * Not looked up by id. bind fills it by casting the root itself, so card == getRoot() for every
   * instance.
   */
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final FavoriteCheckbox favButton;

  @NonNull
  public final ImageView ivAds;

  @NonNull
  public final ImageView ivLive;

  @NonNull
  public final ImageView ivLock;

  @NonNull
  public final LoadingIndicator loadingIndicator;

  @NonNull
  public final TextView tvDepthProBadge;

  @NonNull
  public final TextView tvNew;

  @NonNull
  public final TextView tvRankBadge;

  @NonNull
  public final TextView wallpaperAuthor;

  @NonNull
  public final LinearLayout wallpaperDetailsBackground;

  @NonNull
  public final PortraitImageView wallpaperImage;

  @NonNull
  public final TextView wallpaperName;

  /**
   * Parameters follow the field order; rootView and card receive the same view from bind.
   */
  private ItemWallpaperBentoBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView bentoClock, @NonNull TextView bentoDepthBadge,
      @NonNull MaterialCardView card, @NonNull FavoriteCheckbox favButton,
      @NonNull ImageView ivAds, @NonNull ImageView ivLive, @NonNull ImageView ivLock,
      @NonNull LoadingIndicator loadingIndicator, @NonNull TextView tvDepthProBadge,
      @NonNull TextView tvNew, @NonNull TextView tvRankBadge, @NonNull TextView wallpaperAuthor,
      @NonNull LinearLayout wallpaperDetailsBackground, @NonNull PortraitImageView wallpaperImage,
      @NonNull TextView wallpaperName) {
    this.rootView = rootView;
    this.bentoClock = bentoClock;
    this.bentoDepthBadge = bentoDepthBadge;
    this.card = card;
    this.favButton = favButton;
    this.ivAds = ivAds;
    this.ivLive = ivLive;
    this.ivLock = ivLock;
    this.loadingIndicator = loadingIndicator;
    this.tvDepthProBadge = tvDepthProBadge;
    this.tvNew = tvNew;
    this.tvRankBadge = tvRankBadge;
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
  public static ItemWallpaperBentoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false give a detached root without parent-derived layout parameters.
    return inflate(inflater,null,false);
  }

  @NonNull
  public static ItemWallpaperBentoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes layout parameters during inflation. Attaching is done below
    // and only when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_wallpaper_bento, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWallpaperBentoBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the missing view for the
    // exception message.
    int id;
    missingId: {
      id = R.id.bento_clock;
      TextView bentoClock = ViewBindings.findChildViewById(rootView, id);
      if (bentoClock == null) {
        break missingId;
      }

      id = R.id.bento_depth_badge;
      TextView bentoDepthBadge = ViewBindings.findChildViewById(rootView, id);
      if (bentoDepthBadge == null) {
        break missingId;
      }

      // The cast runs after the clock and depth badge lookups but before the rest. If either of
      // those two is missing, a NullPointerException is thrown first. Otherwise a non-card root
      // throws ClassCastException here before fav_button is searched.
      MaterialCardView card = (MaterialCardView) rootView;

      id = R.id.fav_button;
      FavoriteCheckbox favButton = ViewBindings.findChildViewById(rootView, id);
      if (favButton == null) {
        break missingId;
      }

      id = R.id.ivAds;
      ImageView ivAds = ViewBindings.findChildViewById(rootView, id);
      if (ivAds == null) {
        break missingId;
      }

      id = R.id.ivLive;
      ImageView ivLive = ViewBindings.findChildViewById(rootView, id);
      if (ivLive == null) {
        break missingId;
      }

      id = R.id.ivLock;
      ImageView ivLock = ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.loading_indicator;
      LoadingIndicator loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.tvDepthProBadge;
      TextView tvDepthProBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvDepthProBadge == null) {
        break missingId;
      }

      id = R.id.tvNew;
      TextView tvNew = ViewBindings.findChildViewById(rootView, id);
      if (tvNew == null) {
        break missingId;
      }

      id = R.id.tvRankBadge;
      TextView tvRankBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvRankBadge == null) {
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

      // rootView is cast a second time here and passed alongside card, so both fields end up
      // referencing the root.
      return new ItemWallpaperBentoBinding((MaterialCardView) rootView, bentoClock,
          bentoDepthBadge, card, favButton, ivAds, ivLive, ivLock, loadingIndicator,
          tvDepthProBadge, tvNew, tvRankBadge, wallpaperAuthor, wallpaperDetailsBackground,
          wallpaperImage, wallpaperName);
    }
    // Reached only through a break. getResourceName turns the stored id into a readable name,
    // which the exception message then includes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
