/*
 * Binds the layout_settings_premium_card layout: a MaterialCardView root holding a MaterialButton
 * and two TextViews. The inflate overloads create the view tree and delegate to bind. bind
 * resolves the button, description and title in that order. A missing child stops construction
 * with a NullPointerException naming it, so callers either get all three views or none.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

public final class LayoutSettingsPremiumCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnGetStarted;

  @NonNull
  public final TextView premiumDescription;

  @NonNull
  public final TextView premiumTitle;

  private LayoutSettingsPremiumCardBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnGetStarted, @NonNull TextView premiumDescription,
      @NonNull TextView premiumTitle) {
    this.rootView = rootView;
    this.btnGetStarted = btnGetStarted;
    this.premiumDescription = premiumDescription;
    this.premiumTitle = premiumTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingsPremiumCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent, so no parent layout parameters and no attachment.
    return inflate(inflater,null,false);
  }

  @NonNull
  public static LayoutSettingsPremiumCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false during inflation and performed by addView only on request. A null
    // parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.layout_settings_premium_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingsPremiumCardBinding bind(@NonNull View rootView) {
    // Updated before every lookup so the failure path reports exactly the id that returned null.
    // For example, a layout lacking only premium_title reports that id, not btn_get_started.
    int id;
    missingId: {
      id = R.id.btn_get_started;
      MaterialButton btnGetStarted = ViewBindings.findChildViewById(rootView, id);
      if (btnGetStarted == null) {
        break missingId;
      }

      id = R.id.premium_description;
      TextView premiumDescription = ViewBindings.findChildViewById(rootView, id);
      if (premiumDescription == null) {
        break missingId;
      }

      id = R.id.premium_title;
      TextView premiumTitle = ViewBindings.findChildViewById(rootView, id);
      if (premiumTitle == null) {
        break missingId;
      }

      // A root of any type other than MaterialCardView fails this cast with ClassCastException.
      return new LayoutSettingsPremiumCardBinding((MaterialCardView) rootView, btnGetStarted,
          premiumDescription, premiumTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
