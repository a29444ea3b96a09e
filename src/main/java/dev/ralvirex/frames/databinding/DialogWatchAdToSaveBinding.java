/*
 * Binds the dialog_watch_ad_to_save layout, whose root is a MaterialCardView, to three buttons and
 * two text views held in final fields. inflate creates the tree from the layout resource,
 * optionally adds it to a parent, then delegates to bind. bind resolves the children one by one
 * and builds the binding only when all five are present; otherwise it throws naming the first
 * absent ID. The same bind can be used on a view inflated elsewhere, as long as its root is a
 * MaterialCardView.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

/** @noinspection NullableProblems */
public final class DialogWatchAdToSaveBinding {
  /**
   * Unlike the LinearLayout roots of the other dialogs, this root is a MaterialCardView, and
   * getRootView returns it with that type.
   */
  @NonNull private final MaterialCardView rootView;

  @NonNull public final MaterialButton btnApplyInstead;

  @NonNull public final MaterialButton btnUpgradePro;

  @NonNull public final MaterialButton btnWatchAd;

  @NonNull public final TextView watchAdMessage;

  @NonNull public final TextView watchAdTitle;

  private DialogWatchAdToSaveBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnApplyInstead, @NonNull MaterialButton btnUpgradePro,
      @NonNull MaterialButton btnWatchAd, @NonNull TextView watchAdMessage,
      @NonNull TextView watchAdTitle) {
    this.rootView = rootView;
    this.btnApplyInstead = btnApplyInstead;
    this.btnUpgradePro = btnUpgradePro;
    this.btnWatchAd = btnWatchAd;
    this.watchAdMessage = watchAdMessage;
    this.watchAdTitle = watchAdTitle;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  /**
   * Callers that need card features on the root use this typed getter; getRoot gives the same
   * object as a plain View.
   */
  @NonNull
  public MaterialCardView getRootView() {
    return rootView;
  }

  @NonNull
  public static DialogWatchAdToSaveBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the returned root has no parent until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWatchAdToSaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_watch_ad_to_save, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWatchAdToSaveBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The order of these five checks decides which ID is reported: with btn_upgrade_pro and
      // watch_ad_title both missing, the exception names btn_upgrade_pro because its check runs
      // first.
      id = R.id.btn_apply_instead;
      MaterialButton btnApplyInstead = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnApplyInstead == null) {
        break missingId;
      }

      id = R.id.btn_upgrade_pro;
      MaterialButton btnUpgradePro = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnUpgradePro == null) {
        break missingId;
      }

      id = R.id.btn_watch_ad;
      MaterialButton btnWatchAd = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnWatchAd == null) {
        break missingId;
      }

      id = R.id.watch_ad_message;
      TextView watchAdMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (watchAdMessage == null) {
        break missingId;
      }

      id = R.id.watch_ad_title;
      TextView watchAdTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (watchAdTitle == null) {
        break missingId;
      }

      // The cast to MaterialCardView runs last, after every child lookup succeeded.
      return new DialogWatchAdToSaveBinding((MaterialCardView) rootView, btnApplyInstead,
          btnUpgradePro, btnWatchAd, watchAdMessage, watchAdTitle);
    }
    // Builds the message from the resource name of id, the value assigned just before the failing
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
