/*
 * Binds the item_google_sign_in_button layout, whose whole content is one MaterialButton, so the
 * root and btnGoogleSignInSettings are the same object. bind does no ID lookup: it checks for null
 * and casts the given view, so it accepts any MaterialButton and throws ClassCastException for any
 * other view type.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import dev.ralvirex.frames.R;

public final class ItemGoogleSignInButtonBinding {

  @NonNull private final MaterialButton rootView;

  @NonNull public final MaterialButton btnGoogleSignInSettings;

  private ItemGoogleSignInButtonBinding(@NonNull MaterialButton rootView,
      @NonNull MaterialButton btnGoogleSignInSettings) {
    this.rootView = rootView;
    this.btnGoogleSignInSettings = btnGoogleSignInSettings;
  }

  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGoogleSignInButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGoogleSignInButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the button itself, which bind casts directly; parent only lends
    // layout params.
    View root = inflater.inflate(R.layout.item_google_sign_in_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGoogleSignInButtonBinding bind(@NonNull View rootView) {
    // The casts below accept null, so without this check a null rootView would produce a binding
    // whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    MaterialButton btnGoogleSignInSettings = (MaterialButton) rootView;

    return new ItemGoogleSignInButtonBinding((MaterialButton) rootView, btnGoogleSignInSettings);
  }
}
