/*
 * Binds the item_settings_row layout, a ConstraintLayout root with an icon background view, icon
 * and arrow images, title and summary texts, a MaterialSwitch and a FrameLayout container, to
 * final fields. inflate inflates the layout and forwards the root to bind. bind looks up the seven
 * children by id and returns a binding only when all are present, otherwise throwing
 * NullPointerException with the resource name of the first one missing. The fields never change
 * after construction.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.materialswitch.MaterialSwitch;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ItemSettingsRowBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View because bind asks for no narrower type, so only View methods are available
   * on it.
   */
  @NonNull
  public final View iconBackground;

  @NonNull
  public final ImageView settingArrow;

  @NonNull
  public final ImageView settingIcon;

  @NonNull
  public final TextView settingSummary;

  @NonNull
  public final MaterialSwitch settingSwitch;

  @NonNull
  public final TextView settingTitle;

  /**
   * A FrameLayout slot found by id widget_container; the binding only exposes it and adds nothing
   * to it.
   */
  @NonNull
  public final FrameLayout widgetContainer;

  private ItemSettingsRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull View iconBackground, @NonNull ImageView settingArrow,
      @NonNull ImageView settingIcon, @NonNull TextView settingSummary,
      @NonNull MaterialSwitch settingSwitch, @NonNull TextView settingTitle,
      @NonNull FrameLayout widgetContainer) {
    this.rootView = rootView;
    this.iconBackground = iconBackground;
    this.settingArrow = settingArrow;
    this.settingIcon = settingIcon;
    this.settingSummary = settingSummary;
    this.settingSwitch = settingSwitch;
    this.settingTitle = settingTitle;
    this.widgetContainer = widgetContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingsRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters, and attaching happens separately below, so a true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.item_settings_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingsRowBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error message.
    int id;
    // Lookups follow alphabetical id order rather than screen order, icon_background first and
    // widget_container last; a row missing both setting_switch and setting_title reports
    // setting_switch.
    missingId: {
      id = R.id.icon_background;
      View iconBackground = ViewBindings.findChildViewById(rootView, id);
      if (iconBackground == null) {
        break missingId;
      }

      id = R.id.setting_arrow;
      ImageView settingArrow = ViewBindings.findChildViewById(rootView, id);
      if (settingArrow == null) {
        break missingId;
      }

      id = R.id.setting_icon;
      ImageView settingIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingIcon == null) {
        break missingId;
      }

      id = R.id.setting_summary;
      TextView settingSummary = ViewBindings.findChildViewById(rootView, id);
      if (settingSummary == null) {
        break missingId;
      }

      id = R.id.setting_switch;
      MaterialSwitch settingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingSwitch == null) {
        break missingId;
      }

      id = R.id.setting_title;
      TextView settingTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingTitle == null) {
        break missingId;
      }

      id = R.id.widget_container;
      FrameLayout widgetContainer = ViewBindings.findChildViewById(rootView, id);
      if (widgetContainer == null) {
        break missingId;
      }

      // ClassCastException here if the root is not a ConstraintLayout.
      return new ItemSettingsRowBinding((ConstraintLayout) rootView, iconBackground, settingArrow,
          settingIcon, settingSummary, settingSwitch, settingTitle, widgetContainer);
    }
    // getResourceName gives a package:id/entry string, for example one ending in
    // id/setting_summary when that lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
