/*
 * Binds the item_settings_logout_button layout, whose root is itself the MaterialButton, so bind
 * does no child lookups and the root and btnSettingsLogout refer to the same object.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import dev.ralvirex.frames.R;

public final class ItemSettingsLogoutButtonBinding {
  @NonNull
  private final MaterialButton rootView;

  @NonNull
  public final MaterialButton btnSettingsLogout;

  private ItemSettingsLogoutButtonBinding(@NonNull MaterialButton rootView,
      @NonNull MaterialButton btnSettingsLogout) {
    this.rootView = rootView;
    this.btnSettingsLogout = btnSettingsLogout;
  }

  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingsLogoutButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingsLogoutButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent here only shapes the layout parameters; attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.item_settings_logout_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingsLogoutButtonBinding bind(@NonNull View rootView) {
    // Checked explicitly because no id lookup exists to fail first; a null view ends here with a
    // NullPointerException whose message is rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both this cast and the one below throw ClassCastException when the given view is not a
    // MaterialButton.
    MaterialButton btnSettingsLogout = (MaterialButton) rootView;

    return new ItemSettingsLogoutButtonBinding((MaterialButton) rootView, btnSettingsLogout);
  }
}
