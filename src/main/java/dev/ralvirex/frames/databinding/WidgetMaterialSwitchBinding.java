/*
 * Binds a layout whose root is a MaterialSwitch and exposes it both as switchWidget and through
 * getRoot(). bind makes no id lookups; it only rejects a null root and casts it.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.materialswitch.MaterialSwitch;

import dev.ralvirex.frames.R;

public final class WidgetMaterialSwitchBinding implements ViewBinding {
  @NonNull
  private final MaterialSwitch rootView;

  @NonNull
  public final MaterialSwitch switchWidget;

  private WidgetMaterialSwitchBinding(@NonNull MaterialSwitch rootView,
      @NonNull MaterialSwitch switchWidget) {
    this.rootView = rootView;
    this.switchWidget = switchWidget;
  }

  @Override
  @NonNull
  public MaterialSwitch getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetMaterialSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetMaterialSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached with parent's layout params and added to parent only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.widget_material_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetMaterialSwitchBinding bind(@NonNull View rootView) {
    // Rejects a null root with a NullPointerException carrying the parameter name, before the cast
    // below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a MaterialSwitch throws ClassCastException here.
    MaterialSwitch switchWidget = (MaterialSwitch) rootView;

    return new WidgetMaterialSwitchBinding((MaterialSwitch) rootView, switchWidget);
  }
}
