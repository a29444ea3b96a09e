/*
 * Binds the activity_auto_wallpaper_config layout to typed references to its views. inflate builds
 * the view tree from that resource and hands the root to bind. bind resolves 32 child views by id
 * in a fixed order and then either builds the holder or throws, naming the first id it could not
 * find. The root is cast to LinearLayout and exposed both through getRoot and through the awRoot
 * field. The constructor is private, so instances come only from inflate or bind, and every field
 * is final, so one binding always refers to one view tree.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.ChipGroup;

import dev.ralvirex.frames.R;

/**
 * Holds 33 public final view references, 32 found by id plus the root itself, all set once by the
 * private constructor.
 */
public final class ActivityAutoWallpaperConfigBinding {
  /**
   * Root of the inflated tree, returned by getRoot; bind stores this same object in awRoot as
   * well.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton awBtnEnable;

  @NonNull
  public final ChipGroup awCategoryChips;

  @NonNull
  public final TextView awCategoryLoading;

  @NonNull
  public final TextView awFavoritesCountText;

  @NonNull
  public final TextView awFavoritesInfo;

  /**
   * Typed as a MaterialButtonToggleGroup, not a ChipGroup, so code that uses it must call
   * toggle-group methods such as checked-button listeners rather than chip APIs.
   */
  @NonNull
  public final MaterialButtonToggleGroup awFrequencyChips;

  @NonNull
  public final MaterialButton awGalleryAddBtn;

  @NonNull
  public final TextView awGalleryHint;

  @NonNull
  public final RecyclerView awGalleryRv;

  @NonNull
  public final MaterialCardView awPreviewCardCenter;

  @NonNull
  public final MaterialCardView awPreviewCardLeft;

  @NonNull
  public final MaterialCardView awPreviewCardRight;

  @NonNull
  public final FrameLayout awPreviewContainer;

  @NonNull
  public final ImageView awPreviewImgCenter;

  @NonNull
  public final ImageView awPreviewImgLeft;

  @NonNull
  public final ImageView awPreviewImgRight;

  @NonNull
  public final RadioButton awRbCategory;

  @NonNull
  public final RadioButton awRbFavorites;

  @NonNull
  public final RadioButton awRbGallery;

  /**
   * Not looked up by id: bind sets it to the root view cast to LinearLayout, so it is the same
   * object that getRoot returns.
   */
  @NonNull
  public final LinearLayout awRoot;

  @NonNull
  public final NestedScrollView awScrollView;

  @NonNull
  public final LinearLayout awSectionCategory;

  @NonNull
  public final LinearLayout awSectionFavorites;

  @NonNull
  public final LinearLayout awSectionGallery;

  @NonNull
  public final LinearLayout awSourceCategoryRow;

  @NonNull
  public final LinearLayout awSourceFavoritesRow;

  @NonNull
  public final LinearLayout awSourceGalleryRow;

  /**
   * Typed as a MaterialButton, not a Chip, so button methods apply to it.
   */
  @NonNull
  public final MaterialButton awStatusChip;

  @NonNull
  public final MaterialButton awTargetBoth;

  @NonNull
  public final MaterialButtonToggleGroup awTargetChips;

  @NonNull
  public final MaterialButton awTargetHome;

  @NonNull
  public final MaterialButton awTargetLock;

  @NonNull
  public final MaterialToolbar awToolbar;

  private ActivityAutoWallpaperConfigBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton awBtnEnable, @NonNull ChipGroup awCategoryChips,
      @NonNull TextView awCategoryLoading, @NonNull TextView awFavoritesCountText,
      @NonNull TextView awFavoritesInfo, @NonNull MaterialButtonToggleGroup awFrequencyChips,
      @NonNull MaterialButton awGalleryAddBtn, @NonNull TextView awGalleryHint,
      @NonNull RecyclerView awGalleryRv, @NonNull MaterialCardView awPreviewCardCenter,
      @NonNull MaterialCardView awPreviewCardLeft, @NonNull MaterialCardView awPreviewCardRight,
      @NonNull FrameLayout awPreviewContainer, @NonNull ImageView awPreviewImgCenter,
      @NonNull ImageView awPreviewImgLeft, @NonNull ImageView awPreviewImgRight,
      @NonNull RadioButton awRbCategory, @NonNull RadioButton awRbFavorites,
      @NonNull RadioButton awRbGallery, @NonNull LinearLayout awRoot,
      @NonNull NestedScrollView awScrollView, @NonNull LinearLayout awSectionCategory,
      @NonNull LinearLayout awSectionFavorites, @NonNull LinearLayout awSectionGallery,
      @NonNull LinearLayout awSourceCategoryRow, @NonNull LinearLayout awSourceFavoritesRow,
      @NonNull LinearLayout awSourceGalleryRow, @NonNull MaterialButton awStatusChip,
      @NonNull MaterialButton awTargetBoth, @NonNull MaterialButtonToggleGroup awTargetChips, @NonNull MaterialButton awTargetHome,
      @NonNull MaterialButton awTargetLock, @NonNull MaterialToolbar awToolbar) {
    this.rootView = rootView;
    this.awBtnEnable = awBtnEnable;
    this.awCategoryChips = awCategoryChips;
    this.awCategoryLoading = awCategoryLoading;
    this.awFavoritesCountText = awFavoritesCountText;
    this.awFavoritesInfo = awFavoritesInfo;
    this.awFrequencyChips = awFrequencyChips;
    this.awGalleryAddBtn = awGalleryAddBtn;
    this.awGalleryHint = awGalleryHint;
    this.awGalleryRv = awGalleryRv;
    this.awPreviewCardCenter = awPreviewCardCenter;
    this.awPreviewCardLeft = awPreviewCardLeft;
    this.awPreviewCardRight = awPreviewCardRight;
    this.awPreviewContainer = awPreviewContainer;
    this.awPreviewImgCenter = awPreviewImgCenter;
    this.awPreviewImgLeft = awPreviewImgLeft;
    this.awPreviewImgRight = awPreviewImgRight;
    this.awRbCategory = awRbCategory;
    this.awRbFavorites = awRbFavorites;
    this.awRbGallery = awRbGallery;
    this.awRoot = awRoot;
    this.awScrollView = awScrollView;
    this.awSectionCategory = awSectionCategory;
    this.awSectionFavorites = awSectionFavorites;
    this.awSectionGallery = awSectionGallery;
    this.awSourceCategoryRow = awSourceCategoryRow;
    this.awSourceFavoritesRow = awSourceFavoritesRow;
    this.awSourceGalleryRow = awSourceGalleryRow;
    this.awStatusChip = awStatusChip;
    this.awTargetBoth = awTargetBoth;
    this.awTargetChips = awTargetChips;
    this.awTargetHome = awTargetHome;
    this.awTargetLock = awTargetLock;
    this.awToolbar = awToolbar;
  }

  /**
   * Returns the object bind received, already cast to LinearLayout, with no lookup or copy.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the XML root's layout parameters are not resolved against any
   * container.
   */
  @NonNull
  public static ActivityAutoWallpaperConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false so that the layout's own root comes back rather than
   * the parent, which is what bind needs, and then attaches it manually when requested.
   */
  @NonNull
  public static ActivityAutoWallpaperConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_auto_wallpaper_config, parent, false);
    // When attachToParent is true, parent must be non-null despite its @Nullable mark, or the
    // addView call throws.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  /**
   * Stops at the first null lookup, so the error names one id even when several are missing. A
   * root that is not a LinearLayout fails at the awRoot cast with a ClassCastException, and only
   * after the first 19 lookups have succeeded.
   */
  @NonNull
  public static ActivityAutoWallpaperConfigBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Reaching the return at the end of this block means every lookup succeeded; any break skips
    // that return and falls through to the error path below.
    missingId: {
      // Each step sets id before its lookup, so after a break id names exactly the view that
      // failed. Example: if aw_gallery_hint is absent, the first seven lookups succeed, id becomes
      // R.id.aw_gallery_hint, and the thrown message names that resource.
      id = R.id.aw_btn_enable;
      MaterialButton awBtnEnable = ViewBindings.findChildViewById(rootView, id);
      if (awBtnEnable == null) {
        break missingId;
      }

      id = R.id.aw_category_chips;
      ChipGroup awCategoryChips = ViewBindings.findChildViewById(rootView, id);
      if (awCategoryChips == null) {
        break missingId;
      }

      id = R.id.aw_category_loading;
      TextView awCategoryLoading = ViewBindings.findChildViewById(rootView, id);
      if (awCategoryLoading == null) {
        break missingId;
      }

      id = R.id.aw_favorites_count_text;
      TextView awFavoritesCountText = ViewBindings.findChildViewById(rootView, id);
      if (awFavoritesCountText == null) {
        break missingId;
      }

      id = R.id.aw_favorites_info;
      TextView awFavoritesInfo = ViewBindings.findChildViewById(rootView, id);
      if (awFavoritesInfo == null) {
        break missingId;
      }

      id = R.id.aw_frequency_chips;
      MaterialButtonToggleGroup awFrequencyChips = ViewBindings.findChildViewById(rootView, id);
      if (awFrequencyChips == null) {
        break missingId;
      }

      id = R.id.aw_gallery_add_btn;
      MaterialButton awGalleryAddBtn = ViewBindings.findChildViewById(rootView, id);
      if (awGalleryAddBtn == null) {
        break missingId;
      }

      id = R.id.aw_gallery_hint;
      TextView awGalleryHint = ViewBindings.findChildViewById(rootView, id);
      if (awGalleryHint == null) {
        break missingId;
      }

      id = R.id.aw_gallery_rv;
      RecyclerView awGalleryRv = ViewBindings.findChildViewById(rootView, id);
      if (awGalleryRv == null) {
        break missingId;
      }

      id = R.id.aw_preview_card_center;
      MaterialCardView awPreviewCardCenter = ViewBindings.findChildViewById(rootView, id);
      if (awPreviewCardCenter == null) {
        break missingId;
      }

      id = R.id.aw_preview_card_left;
      MaterialCardView awPreviewCardLeft = ViewBindings.findChildViewById(rootView, id);
      if (awPreviewCardLeft == null) {
        break missingId;
      }

      id = R.id.aw_preview_card_right;
      MaterialCardView awPreviewCardRight = ViewBindings.findChildViewById(rootView, id);
      if (awPreviewCardRight == null) {
        break missingId;
      }

      id = R.id.aw_preview_container;
      FrameLayout awPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (awPreviewContainer == null) {
        break missingId;
      }

      id = R.id.aw_preview_img_center;
      ImageView awPreviewImgCenter = ViewBindings.findChildViewById(rootView, id);
      if (awPreviewImgCenter == null) {
        break missingId;
      }

      id = R.id.aw_preview_img_left;
      ImageView awPreviewImgLeft = ViewBindings.findChildViewById(rootView, id);
      if (awPreviewImgLeft == null) {
        break missingId;
      }

      id = R.id.aw_preview_img_right;
      ImageView awPreviewImgRight = ViewBindings.findChildViewById(rootView, id);
      if (awPreviewImgRight == null) {
        break missingId;
      }

      id = R.id.aw_rb_category;
      RadioButton awRbCategory = ViewBindings.findChildViewById(rootView, id);
      if (awRbCategory == null) {
        break missingId;
      }

      id = R.id.aw_rb_favorites;
      RadioButton awRbFavorites = ViewBindings.findChildViewById(rootView, id);
      if (awRbFavorites == null) {
        break missingId;
      }

      id = R.id.aw_rb_gallery;
      RadioButton awRbGallery = ViewBindings.findChildViewById(rootView, id);
      if (awRbGallery == null) {
        break missingId;
      }

      // The cast is not a lookup, so it never breaks; if the root is of another type, the
      // ClassCastException escapes bind directly.
      LinearLayout awRoot = (LinearLayout) rootView;

      // At this point id still holds aw_rb_gallery from the step before, but that value is never
      // reported, because the cast above either succeeds or throws.
      id = R.id.aw_scroll_view;
      NestedScrollView awScrollView = ViewBindings.findChildViewById(rootView, id);
      if (awScrollView == null) {
        break missingId;
      }

      id = R.id.aw_section_category;
      LinearLayout awSectionCategory = ViewBindings.findChildViewById(rootView, id);
      if (awSectionCategory == null) {
        break missingId;
      }

      id = R.id.aw_section_favorites;
      LinearLayout awSectionFavorites = ViewBindings.findChildViewById(rootView, id);
      if (awSectionFavorites == null) {
        break missingId;
      }

      id = R.id.aw_section_gallery;
      LinearLayout awSectionGallery = ViewBindings.findChildViewById(rootView, id);
      if (awSectionGallery == null) {
        break missingId;
      }

      id = R.id.aw_source_category_row;
      LinearLayout awSourceCategoryRow = ViewBindings.findChildViewById(rootView, id);
      if (awSourceCategoryRow == null) {
        break missingId;
      }

      id = R.id.aw_source_favorites_row;
      LinearLayout awSourceFavoritesRow = ViewBindings.findChildViewById(rootView, id);
      if (awSourceFavoritesRow == null) {
        break missingId;
      }

      id = R.id.aw_source_gallery_row;
      LinearLayout awSourceGalleryRow = ViewBindings.findChildViewById(rootView, id);
      if (awSourceGalleryRow == null) {
        break missingId;
      }

      id = R.id.aw_status_chip;
      MaterialButton awStatusChip = ViewBindings.findChildViewById(rootView, id);
      if (awStatusChip == null) {
        break missingId;
      }

      id = R.id.aw_target_both;
      MaterialButton awTargetBoth = ViewBindings.findChildViewById(rootView, id);
      if (awTargetBoth == null) {
        break missingId;
      }

      id = R.id.aw_target_chips;
      MaterialButtonToggleGroup awTargetChips = ViewBindings.findChildViewById(rootView, id);
      if (awTargetChips == null) {
        break missingId;
      }

      id = R.id.aw_target_home;
      MaterialButton awTargetHome = ViewBindings.findChildViewById(rootView, id);
      if (awTargetHome == null) {
        break missingId;
      }

      id = R.id.aw_target_lock;
      MaterialButton awTargetLock = ViewBindings.findChildViewById(rootView, id);
      if (awTargetLock == null) {
        break missingId;
      }

      id = R.id.aw_toolbar;
      MaterialToolbar awToolbar = ViewBindings.findChildViewById(rootView, id);
      if (awToolbar == null) {
        break missingId;
      }

      // Passes the root twice, once as rootView and once as awRoot. Many parameters share a type,
      // so swapping two of them would still compile, and each argument must keep the constructor's
      // order.
      return new ActivityAutoWallpaperConfigBinding((LinearLayout) rootView, awBtnEnable,
          awCategoryChips, awCategoryLoading, awFavoritesCountText, awFavoritesInfo,
          awFrequencyChips, awGalleryAddBtn, awGalleryHint, awGalleryRv, awPreviewCardCenter,
          awPreviewCardLeft, awPreviewCardRight, awPreviewContainer, awPreviewImgCenter,
          awPreviewImgLeft, awPreviewImgRight, awRbCategory, awRbFavorites, awRbGallery, awRoot,
          awScrollView, awSectionCategory, awSectionFavorites, awSectionGallery,
          awSourceCategoryRow, awSourceFavoritesRow, awSourceGalleryRow, awStatusChip, awTargetBoth,
          awTargetChips, awTargetHome, awTargetLock, awToolbar);
    }
    // Turns the numeric id into its package-qualified resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so a mismatch between layout and binding fails at bind
    // time instead of later, when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
