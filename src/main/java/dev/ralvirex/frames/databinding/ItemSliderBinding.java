/*
 * Binds the item_slider layout, whose root is a MaterialCardView, to typed fields: a
 * FavoriteCheckbox, two LinearLayouts, two TextViews and a PortraitImageView. Both inflate
 * overloads produce the view tree and pass it to bind. bind casts the root into card, then looks
 * up six children by id in a fixed order. If all six are found it returns one binding holding
 * them. Otherwise it throws a NullPointerException whose message carries the resource name of the
 * first id not found.
 */
package dev.ralvirex.frames.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;
import dev.ralvirex.frames.ui.widgets.FavoriteCheckbox;
import dev.ralvirex.frames.ui.widgets.PortraitImageView;

public final class ItemSliderBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same object as rootView. bind fills it by casting the root, not by a lookup, so it can never
   * be reported missing, but a root of another class throws ClassCastException.
   */
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final FavoriteCheckbox favButton;

  @NonNull
  public final LinearLayout llLock;

  @NonNull
  public final TextView wallpaperAuthor;

  @NonNull
  public final LinearLayout wallpaperDetailsBackground;

  @NonNull
  public final PortraitImageView wallpaperImage;

  @NonNull
  public final TextView wallpaperName;

  private ItemSliderBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView card,
      @NonNull FavoriteCheckbox favButton, @NonNull LinearLayout llLock,
      @NonNull TextView wallpaperAuthor, @NonNull LinearLayout wallpaperDetailsBackground,
      @NonNull PortraitImageView wallpaperImage, @NonNull TextView wallpaperName) {
    this.rootView = rootView;
    this.card = card;
    this.favButton = favButton;
    this.llLock = llLock;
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
  public static ItemSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself: parent only provides layout params, and addView runs
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.item_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSliderBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    MaterialCardView card = (MaterialCardView) rootView;
    int id;
    // Labelled block: every failed lookup breaks out with id still holding the id just tried. For
    // example, if fav_button and llLock exist but wallpaper_author does not, the message names
    // wallpaper_author and the three later ids are never searched.
    missingId: {
      id = R.id.fav_button;
      FavoriteCheckbox favButton = ViewBindings.findChildViewById(rootView, id);
      if (favButton == null) {
        break missingId;
      }

      id = R.id.llLock;
      LinearLayout llLock = ViewBindings.findChildViewById(rootView, id);
      if (llLock == null) {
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

      // The root is cast again for the private root field, so card, rootView and getRoot() all
      // refer to one view.
      return new ItemSliderBinding((MaterialCardView) rootView, card, favButton, llLock,
          wallpaperAuthor, wallpaperDetailsBackground, wallpaperImage, wallpaperName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
