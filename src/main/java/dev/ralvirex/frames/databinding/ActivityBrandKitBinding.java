/*
 * Binds the activity_brand_kit layout resource to typed references to its root and eight children
 * found by id. inflate creates the tree and passes the root to bind. bind resolves each child in a
 * fixed order and either builds the holder or throws a NullPointerException naming the first
 * missing id. The root is cast to LinearLayout and exposed both by getRoot and by the brandKitRoot
 * field.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

public final class ActivityBrandKitBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton brandKitAddColorBtn;

  @NonNull
  public final MaterialButton brandKitAddLogoBtn;

  @NonNull
  public final LinearLayout brandKitColorsContainer;

  @NonNull
  public final LinearLayout brandKitFontsContainer;

  @NonNull
  public final MaterialCardView brandKitLockedCard;

  @NonNull
  public final LinearLayout brandKitLogosContainer;

  /**
   * Set by bind to the cast root view, not found by id, so it is the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout brandKitRoot;

  @NonNull
  public final MaterialToolbar brandKitToolbar;

  @NonNull
  public final MaterialButton brandKitUploadFontBtn;

  /**
   * Stores the arguments without checks; bind calls it only after all eight lookups returned
   * non-null.
   */
  private ActivityBrandKitBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton brandKitAddColorBtn, @NonNull MaterialButton brandKitAddLogoBtn,
      @NonNull LinearLayout brandKitColorsContainer,
      @NonNull LinearLayout brandKitFontsContainer,
      @NonNull MaterialCardView brandKitLockedCard,
      @NonNull LinearLayout brandKitLogosContainer, @NonNull LinearLayout brandKitRoot,
      @NonNull MaterialToolbar brandKitToolbar, @NonNull MaterialButton brandKitUploadFontBtn) {
    this.rootView = rootView;
    this.brandKitAddColorBtn = brandKitAddColorBtn;
    this.brandKitAddLogoBtn = brandKitAddLogoBtn;
    this.brandKitColorsContainer = brandKitColorsContainer;
    this.brandKitFontsContainer = brandKitFontsContainer;
    this.brandKitLockedCard = brandKitLockedCard;
    this.brandKitLogosContainer = brandKitLogosContainer;
    this.brandKitRoot = brandKitRoot;
    this.brandKitToolbar = brandKitToolbar;
    this.brandKitUploadFontBtn = brandKitUploadFontBtn;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBrandKitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so the layout's root comes back instead of the parent, then
   * attaches it by hand if asked.
   */
  @NonNull
  public static ActivityBrandKitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_brand_kit, parent, false);
    // With attachToParent true, parent must be non-null despite @Nullable, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Makes eight lookups and stops at the first null. Example: if brand_kit_toolbar is missing, the
   * first six lookups succeed, the root cast succeeds, id becomes R.id.brand_kit_toolbar, the
   * break fires, and the message names that id.
   */
  @NonNull
  public static ActivityBrandKitBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.brand_kit_add_color_btn;
      MaterialButton brandKitAddColorBtn = ViewBindings.findChildViewById(rootView, id);
      if (brandKitAddColorBtn == null) {
        break missingId;
      }

      id = R.id.brand_kit_add_logo_btn;
      MaterialButton brandKitAddLogoBtn = ViewBindings.findChildViewById(rootView, id);
      if (brandKitAddLogoBtn == null) {
        break missingId;
      }

      id = R.id.brand_kit_colors_container;
      LinearLayout brandKitColorsContainer = ViewBindings.findChildViewById(rootView, id);
      if (brandKitColorsContainer == null) {
        break missingId;
      }

      id = R.id.brand_kit_fonts_container;
      LinearLayout brandKitFontsContainer = ViewBindings.findChildViewById(rootView, id);
      if (brandKitFontsContainer == null) {
        break missingId;
      }

      id = R.id.brand_kit_locked_card;
      MaterialCardView brandKitLockedCard = ViewBindings.findChildViewById(rootView, id);
      if (brandKitLockedCard == null) {
        break missingId;
      }

      id = R.id.brand_kit_logos_container;
      LinearLayout brandKitLogosContainer = ViewBindings.findChildViewById(rootView, id);
      if (brandKitLogosContainer == null) {
        break missingId;
      }

      // Cast, not looked up. A root of another type throws ClassCastException here after six
      // successful lookups, never the missing-view error.
      LinearLayout brandKitRoot = (LinearLayout) rootView;

      id = R.id.brand_kit_toolbar;
      MaterialToolbar brandKitToolbar = ViewBindings.findChildViewById(rootView, id);
      if (brandKitToolbar == null) {
        break missingId;
      }

      id = R.id.brand_kit_upload_font_btn;
      MaterialButton brandKitUploadFontBtn = ViewBindings.findChildViewById(rootView, id);
      if (brandKitUploadFontBtn == null) {
        break missingId;
      }

      // Passes the root as both rootView and brandKitRoot; same-typed arguments must stay in the
      // constructor's order.
      return new ActivityBrandKitBinding((LinearLayout) rootView, brandKitAddColorBtn,
          brandKitAddLogoBtn, brandKitColorsContainer, brandKitFontsContainer, brandKitLockedCard,
          brandKitLogosContainer, brandKitRoot, brandKitToolbar, brandKitUploadFontBtn);
    }
    // Reached only by a break, with id still holding the failed lookup's id, which is resolved to
    // its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
