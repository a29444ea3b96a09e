/*
 * Binds fragment_expressive_settings, a CoordinatorLayout root with containers, buttons, text
 * views and an included premium card, exposing each as a final field. inflate creates the tree and
 * passes it to bind, which resolves eleven children in a fixed order. The premium card is not a
 * plain view field: bind finds its root view and hands it to
 * LayoutSettingsPremiumCardBinding.bind, storing the nested binding, so the card's own children
 * are reached through premiumCard rather than through this class. If any lookup returns null, bind
 * throws naming that ID; otherwise the constructor receives every child, so no field is left null.
 * Callers may also call bind on a tree inflated elsewhere with the same IDs.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

/** @noinspection NullableProblems */
public final class FragmentExpressiveSettingsBinding {
  /**
   * Comes from the view given to bind and is cast to CoordinatorLayout there, so a layout with
   * another root type fails with ClassCastException.
   */
  @NonNull private final CoordinatorLayout rootView;

  @NonNull public final LinearLayout actionButtonsContainer;

  @NonNull public final MaterialButton btnContactUs;

  /**
   * Typed as TextView, not MaterialButton, so only the TextView API, click listeners included, is
   * available through this field.
   */
  @NonNull public final TextView btnPrivacyChoices;

  @NonNull public final TextView btnPrivacyPolicy;

  @NonNull public final MaterialButton btnRateApp;

  @NonNull public final MaterialButton btnShareApp;

  @NonNull public final TextView btnTermsService;

  @NonNull public final TextView copyrightText;

  /**
   * A LinearLayout returned as found; bind does not inspect its children.
   */
  @NonNull public final LinearLayout dynamicContent;

  /**
   * A nested binding rather than a view; its views are reached as premiumCard's fields, and its
   * root through its own getters.
   */
  @NonNull public final LayoutSettingsPremiumCardBinding premiumCard;

  @NonNull public final LinearLayout settingsContainer;

  private FragmentExpressiveSettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout actionButtonsContainer, @NonNull MaterialButton btnContactUs,
      @NonNull TextView btnPrivacyChoices, @NonNull TextView btnPrivacyPolicy,
      @NonNull MaterialButton btnRateApp, @NonNull MaterialButton btnShareApp,
      @NonNull TextView btnTermsService, @NonNull TextView copyrightText,
      @NonNull LinearLayout dynamicContent,
      @NonNull LayoutSettingsPremiumCardBinding premiumCard,
      @NonNull LinearLayout settingsContainer) {
    this.rootView = rootView;
    this.actionButtonsContainer = actionButtonsContainer;
    this.btnContactUs = btnContactUs;
    this.btnPrivacyChoices = btnPrivacyChoices;
    this.btnPrivacyPolicy = btnPrivacyPolicy;
    this.btnRateApp = btnRateApp;
    this.btnShareApp = btnShareApp;
    this.btnTermsService = btnTermsService;
    this.copyrightText = copyrightText;
    this.dynamicContent = dynamicContent;
    this.premiumCard = premiumCard;
    this.settingsContainer = settingsContainer;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public CoordinatorLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FragmentExpressiveSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExpressiveSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater create layout params for the parent's
    // type; the add happens only if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_expressive_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExpressiveSettingsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Lookups start with action_buttons_container and end with settings_container; the first one
      // that returns null decides which ID appears in the exception.
      id = R.id.action_buttons_container;
      LinearLayout actionButtonsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (actionButtonsContainer == null) {
        break missingId;
      }

      id = R.id.btn_contact_us;
      MaterialButton btnContactUs = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnContactUs == null) {
        break missingId;
      }

      id = R.id.btn_privacy_choices;
      TextView btnPrivacyChoices = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacyChoices == null) {
        break missingId;
      }

      id = R.id.btn_privacy_policy;
      TextView btnPrivacyPolicy = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.btn_rate_app;
      MaterialButton btnRateApp = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnRateApp == null) {
        break missingId;
      }

      id = R.id.btn_share_app;
      MaterialButton btnShareApp = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnShareApp == null) {
        break missingId;
      }

      id = R.id.btn_terms_service;
      TextView btnTermsService = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnTermsService == null) {
        break missingId;
      }

      id = R.id.copyright_text;
      TextView copyrightText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (copyrightText == null) {
        break missingId;
      }

      id = R.id.dynamic_content;
      LinearLayout dynamicContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (dynamicContent == null) {
        break missingId;
      }

      id = R.id.premium_card;
      // Kept as a plain View because it is not stored directly; it only serves as the root handed
      // to the nested bind below.
      View premiumCard = ViewBindings.findChildViewById(rootView, id);
      if (premiumCard == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind propagates from here, so settings_container is
      // checked only after the premium card's binding was built.
      LayoutSettingsPremiumCardBinding binding_premiumCard = LayoutSettingsPremiumCardBinding.bind(premiumCard);

      id = R.id.settings_container;
      LinearLayout settingsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsContainer == null) {
        break missingId;
      }

      // The root cast happens after all eleven lookups succeeded, so a missing child is reported
      // before a wrong root type.
      return new FragmentExpressiveSettingsBinding((CoordinatorLayout) rootView,
          actionButtonsContainer, btnContactUs, btnPrivacyChoices, btnPrivacyPolicy, btnRateApp,
          btnShareApp, btnTermsService, copyrightText, dynamicContent, binding_premiumCard,
          settingsContainer);
    }
    // id still holds the ID assigned just before the break that led here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
