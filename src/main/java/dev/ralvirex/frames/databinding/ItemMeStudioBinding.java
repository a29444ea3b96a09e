/*
 * Wraps the inflated item_me_studio layout, a LinearLayout root holding three text badges and nine
 * card views, and exposes each child as a final field. Callers either inflate the layout through
 * inflate, which then calls bind, or pass an already inflated view straight to bind. bind resolves
 * every child by id in one pass and builds the object only when each required child exists, so a
 * returned binding never holds null in its NonNull fields. Instances hold no other state and never
 * change after construction.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ItemMeStudioBinding {
  /**
   * Root of the layout, kept private and reached through getRoot; bind casts the given view to
   * LinearLayout, so this is the same object that was inflated or bound.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView badgeCutoutsNewMe;

  @NonNull
  public final TextView badgeDepthNewMe;

  @NonNull
  public final TextView badgeDiyNewMe;

  @NonNull
  public final MaterialCardView btnStudioAutoChanger;

  @NonNull
  public final MaterialCardView btnStudioBgRemoval;

  /**
   * The only child bind does not require: it stays null when the layout has no view with id
   * btn_studio_brand_kit, so callers must check it before use.
   */
  @Nullable
  public final MaterialCardView btnStudioBrandKit;

  @NonNull
  public final MaterialCardView btnStudioDepthEffect;

  @NonNull
  public final MaterialCardView btnStudioDepthMotion;

  @NonNull
  public final MaterialCardView btnStudioDiy;

  @NonNull
  public final MaterialCardView btnStudioEditor;

  @NonNull
  public final MaterialCardView btnStudioSubjectWidget;

  @NonNull
  public final MaterialCardView btnStudioTextBrush;

  private ItemMeStudioBinding(@NonNull LinearLayout rootView,
      @NonNull TextView badgeCutoutsNewMe, @NonNull TextView badgeDepthNewMe,
      @NonNull TextView badgeDiyNewMe, @NonNull MaterialCardView btnStudioAutoChanger,
      @NonNull MaterialCardView btnStudioBgRemoval,
      @Nullable MaterialCardView btnStudioBrandKit,
      @NonNull MaterialCardView btnStudioDepthEffect,
      @NonNull MaterialCardView btnStudioDepthMotion, @NonNull MaterialCardView btnStudioDiy,
      @NonNull MaterialCardView btnStudioEditor,
      @NonNull MaterialCardView btnStudioSubjectWidget,
      @NonNull MaterialCardView btnStudioTextBrush) {
    this.rootView = rootView;
    this.badgeCutoutsNewMe = badgeCutoutsNewMe;
    this.badgeDepthNewMe = badgeDepthNewMe;
    this.badgeDiyNewMe = badgeDiyNewMe;
    this.btnStudioAutoChanger = btnStudioAutoChanger;
    this.btnStudioBgRemoval = btnStudioBgRemoval;
    this.btnStudioBrandKit = btnStudioBrandKit;
    this.btnStudioDepthEffect = btnStudioDepthEffect;
    this.btnStudioDepthMotion = btnStudioDepthMotion;
    this.btnStudioDiy = btnStudioDiy;
    this.btnStudioEditor = btnStudioEditor;
    this.btnStudioSubjectWidget = btnStudioSubjectWidget;
    this.btnStudioTextBrush = btnStudioTextBrush;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMeStudioBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMeStudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout parameters suited to
    // the parent without adding the view; adding happens below, only when asked, and a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_me_studio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMeStudioBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    // Each lookup stores its id before searching, so whichever lookup fails first leaves its id in
    // place when the block is left; a layout without badge_depth_new_me, for example, exits after
    // the second lookup with id holding that value.
    missingId: {
      id = R.id.badge_cutouts_new_me;
      TextView badgeCutoutsNewMe = ViewBindings.findChildViewById(rootView, id);
      if (badgeCutoutsNewMe == null) {
        break missingId;
      }

      id = R.id.badge_depth_new_me;
      TextView badgeDepthNewMe = ViewBindings.findChildViewById(rootView, id);
      if (badgeDepthNewMe == null) {
        break missingId;
      }

      id = R.id.badge_diy_new_me;
      TextView badgeDiyNewMe = ViewBindings.findChildViewById(rootView, id);
      if (badgeDiyNewMe == null) {
        break missingId;
      }

      id = R.id.btn_studio_auto_changer;
      MaterialCardView btnStudioAutoChanger = ViewBindings.findChildViewById(rootView, id);
      if (btnStudioAutoChanger == null) {
        break missingId;
      }

      id = R.id.btn_studio_bg_removal;
      MaterialCardView btnStudioBgRemoval = ViewBindings.findChildViewById(rootView, id);
      if (btnStudioBgRemoval == null) {
        break missingId;
      }

      // No null check here, unlike every other lookup: a missing brand-kit card leaves the local
      // null, and it is passed on to the constructor as is.
      id = R.id.btn_studio_brand_kit;
      MaterialCardView btnStudioBrandKit = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_studio_depth_effect;
      MaterialCardView btnStudioDepthEffect = ViewBindings.findChildViewById(rootView, id);
      if (btnStudioDepthEffect == null) {
        break missingId;
      }

      id = R.id.btn_studio_depth_motion;
      MaterialCardView btnStudioDepthMotion = ViewBindings.findChildViewById(rootView, id);
      if (btnStudioDepthMotion == null) {
        break missingId;
      }

      id = R.id.btn_studio_diy;
      MaterialCardView btnStudioDiy = ViewBindings.findChildViewById(rootView, id);
      if (btnStudioDiy == null) {
        break missingId;
      }

      id = R.id.btn_studio_editor;
      MaterialCardView btnStudioEditor = ViewBindings.findChildViewById(rootView, id);
      if (btnStudioEditor == null) {
        break missingId;
      }

      id = R.id.btn_studio_subject_widget;
      MaterialCardView btnStudioSubjectWidget = ViewBindings.findChildViewById(rootView, id);
      if (btnStudioSubjectWidget == null) {
        break missingId;
      }

      id = R.id.btn_studio_text_brush;
      MaterialCardView btnStudioTextBrush = ViewBindings.findChildViewById(rootView, id);
      if (btnStudioTextBrush == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded; the cast throws ClassCastException if
      // the root is not a LinearLayout.
      return new ItemMeStudioBinding((LinearLayout) rootView, badgeCutoutsNewMe, badgeDepthNewMe,
          badgeDiyNewMe, btnStudioAutoChanger, btnStudioBgRemoval, btnStudioBrandKit,
          btnStudioDepthEffect, btnStudioDepthMotion, btnStudioDiy, btnStudioEditor,
          btnStudioSubjectWidget, btnStudioTextBrush);
    }
    // getResourceName turns the failing id into a full name of the form package:id/entry, so the
    // message names the missing view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
