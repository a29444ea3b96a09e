/*
 * Holds typed references to the views of the flip-card picker layout so calling code can reach its
 * toolbar, buttons, transition chips, switch, progress indicator, hints and two recycler views
 * without repeated id lookups. Both inflate methods create the layout and end in bind, and bind
 * can also be called directly on a view tree that already exists. bind resolves each required view
 * in a fixed order and builds the binding only when all of them were found. The first missing id
 * aborts with an exception that names it. Fields are final after construction, and getRoot returns
 * the top-level LinearLayout to hand to whatever hosts the layout.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;

import dev.ralvirex.frames.R;

public final class ActivityFlipCardPickerBinding {
  /**
   * The layout's top view. It is the same object as flipCardPickerRoot, because bind casts the
   * rootView it was given for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView badgeGalleryPremium;

  @NonNull
  public final MaterialButton btnFlipCardApply;

  @NonNull
  public final MaterialButton btnFlipCardGallery;

  @NonNull
  public final MaterialButton btnFlipCardLibrary;

  @NonNull
  public final Chip chipTransitionFade;

  @NonNull
  public final Chip chipTransitionFlip;

  @NonNull
  public final Chip chipTransitionPeel;

  @NonNull
  public final Chip chipTransitionSlide;

  @NonNull
  public final SwitchMaterial flipCardBatterySaverSwitch;

  @NonNull
  public final LinearProgressIndicator flipCardComboDownloadProgress;

  @NonNull
  public final TextView flipCardDragHint;

  @NonNull
  public final TextView flipCardEmptyHint;

  @NonNull
  public final RecyclerView flipCardPhotoStripRv;

  /**
   * Not found by an id lookup: bind assigns the root view itself here, so this always equals what
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout flipCardPickerRoot;

  @NonNull
  public final RecyclerView flipCardSuggestionsRv;

  @NonNull
  public final LinearLayout flipCardSuggestionsSection;

  @NonNull
  public final MaterialToolbar flipCardToolbar;

  @NonNull
  public final ChipGroup flipCardTransitionGroup;

  private ActivityFlipCardPickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView badgeGalleryPremium, @NonNull MaterialButton btnFlipCardApply,
      @NonNull MaterialButton btnFlipCardGallery, @NonNull MaterialButton btnFlipCardLibrary,
      @NonNull Chip chipTransitionFade, @NonNull Chip chipTransitionFlip,
      @NonNull Chip chipTransitionPeel, @NonNull Chip chipTransitionSlide,
      @NonNull SwitchMaterial flipCardBatterySaverSwitch,
      @NonNull LinearProgressIndicator flipCardComboDownloadProgress,
      @NonNull TextView flipCardDragHint, @NonNull TextView flipCardEmptyHint,
      @NonNull RecyclerView flipCardPhotoStripRv, @NonNull LinearLayout flipCardPickerRoot,
      @NonNull RecyclerView flipCardSuggestionsRv, @NonNull LinearLayout flipCardSuggestionsSection,
      @NonNull MaterialToolbar flipCardToolbar, @NonNull ChipGroup flipCardTransitionGroup) {
    this.rootView = rootView;
    this.badgeGalleryPremium = badgeGalleryPremium;
    this.btnFlipCardApply = btnFlipCardApply;
    this.btnFlipCardGallery = btnFlipCardGallery;
    this.btnFlipCardLibrary = btnFlipCardLibrary;
    this.chipTransitionFade = chipTransitionFade;
    this.chipTransitionFlip = chipTransitionFlip;
    this.chipTransitionPeel = chipTransitionPeel;
    this.chipTransitionSlide = chipTransitionSlide;
    this.flipCardBatterySaverSwitch = flipCardBatterySaverSwitch;
    this.flipCardComboDownloadProgress = flipCardComboDownloadProgress;
    this.flipCardDragHint = flipCardDragHint;
    this.flipCardEmptyHint = flipCardEmptyHint;
    this.flipCardPhotoStripRv = flipCardPhotoStripRv;
    this.flipCardPickerRoot = flipCardPickerRoot;
    this.flipCardSuggestionsRv = flipCardSuggestionsRv;
    this.flipCardSuggestionsSection = flipCardSuggestionsSection;
    this.flipCardToolbar = flipCardToolbar;
    this.flipCardTransitionGroup = flipCardTransitionGroup;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFlipCardPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's layout parameters are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFlipCardPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can create layout parameters for the root, but
    // attachToRoot is false. That keeps attaching under the explicit addView below and makes
    // inflate return the layout's own top view rather than the parent.
    View root = inflater.inflate(R.layout.activity_flip_card_picker, parent, false);
    // When attachToParent is true, parent has to be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds views that already exist under rootView. rootView must be this layout's top view and a
   * LinearLayout, or the casts further down fail with ClassCastException.
   */
  @NonNull
  public static ActivityFlipCardPickerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Every failed lookup breaks out of this labeled block and skips the return. Control therefore
    // reaches the code after the block only with id holding the view that was not found.
    missingId: {
      id = R.id.badge_gallery_premium;
      TextView badgeGalleryPremium = ViewBindings.findChildViewById(rootView, id);
      if (badgeGalleryPremium == null) {
        break missingId;
      }

      id = R.id.btn_flip_card_apply;
      MaterialButton btnFlipCardApply = ViewBindings.findChildViewById(rootView, id);
      if (btnFlipCardApply == null) {
        break missingId;
      }

      id = R.id.btn_flip_card_gallery;
      MaterialButton btnFlipCardGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnFlipCardGallery == null) {
        break missingId;
      }

      id = R.id.btn_flip_card_library;
      MaterialButton btnFlipCardLibrary = ViewBindings.findChildViewById(rootView, id);
      if (btnFlipCardLibrary == null) {
        break missingId;
      }

      id = R.id.chip_transition_fade;
      Chip chipTransitionFade = ViewBindings.findChildViewById(rootView, id);
      if (chipTransitionFade == null) {
        break missingId;
      }

      id = R.id.chip_transition_flip;
      Chip chipTransitionFlip = ViewBindings.findChildViewById(rootView, id);
      if (chipTransitionFlip == null) {
        break missingId;
      }

      id = R.id.chip_transition_peel;
      Chip chipTransitionPeel = ViewBindings.findChildViewById(rootView, id);
      if (chipTransitionPeel == null) {
        break missingId;
      }

      id = R.id.chip_transition_slide;
      Chip chipTransitionSlide = ViewBindings.findChildViewById(rootView, id);
      if (chipTransitionSlide == null) {
        break missingId;
      }

      id = R.id.flip_card_battery_saver_switch;
      SwitchMaterial flipCardBatterySaverSwitch = ViewBindings.findChildViewById(rootView, id);
      if (flipCardBatterySaverSwitch == null) {
        break missingId;
      }

      id = R.id.flip_card_combo_download_progress;
      LinearProgressIndicator flipCardComboDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (flipCardComboDownloadProgress == null) {
        break missingId;
      }

      id = R.id.flip_card_drag_hint;
      TextView flipCardDragHint = ViewBindings.findChildViewById(rootView, id);
      if (flipCardDragHint == null) {
        break missingId;
      }

      id = R.id.flip_card_empty_hint;
      TextView flipCardEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (flipCardEmptyHint == null) {
        break missingId;
      }

      id = R.id.flip_card_photo_strip_rv;
      RecyclerView flipCardPhotoStripRv = ViewBindings.findChildViewById(rootView, id);
      if (flipCardPhotoStripRv == null) {
        break missingId;
      }

      // The root is bound by casting rather than by id lookup, since it is the view bind was
      // given.
      LinearLayout flipCardPickerRoot = (LinearLayout) rootView;

      id = R.id.flip_card_suggestions_rv;
      RecyclerView flipCardSuggestionsRv = ViewBindings.findChildViewById(rootView, id);
      if (flipCardSuggestionsRv == null) {
        break missingId;
      }

      id = R.id.flip_card_suggestions_section;
      LinearLayout flipCardSuggestionsSection = ViewBindings.findChildViewById(rootView, id);
      if (flipCardSuggestionsSection == null) {
        break missingId;
      }

      id = R.id.flip_card_toolbar;
      MaterialToolbar flipCardToolbar = ViewBindings.findChildViewById(rootView, id);
      if (flipCardToolbar == null) {
        break missingId;
      }

      id = R.id.flip_card_transition_group;
      ChipGroup flipCardTransitionGroup = ViewBindings.findChildViewById(rootView, id);
      if (flipCardTransitionGroup == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded, so no argument here is null.
      return new ActivityFlipCardPickerBinding((LinearLayout) rootView, badgeGalleryPremium,
          btnFlipCardApply, btnFlipCardGallery, btnFlipCardLibrary, chipTransitionFade,
          chipTransitionFlip, chipTransitionPeel, chipTransitionSlide, flipCardBatterySaverSwitch,
          flipCardComboDownloadProgress, flipCardDragHint, flipCardEmptyHint, flipCardPhotoStripRv,
          flipCardPickerRoot, flipCardSuggestionsRv, flipCardSuggestionsSection, flipCardToolbar,
          flipCardTransitionGroup);
    }
    // getResourceName turns the numeric id into its full resource name in package:type/entry form,
    // so the message names the view instead of printing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view as an exception rather than returning a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
