/*
 * Wraps the item_diy_picker_header layout, a LinearLayout root with two MaterialCardView children,
 * in a binding that exposes both cards as fields. The inflate overloads create the view tree and
 * defer to bind. bind finds btn_diy_resume_draft, then btn_diy_scratch, and fails on the first one
 * that is absent.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ItemDiyPickerHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView btnDiyResumeDraft;

  @NonNull
  public final MaterialCardView btnDiyScratch;

  private ItemDiyPickerHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView btnDiyResumeDraft, @NonNull MaterialCardView btnDiyScratch) {
    this.rootView = rootView;
    this.btnDiyResumeDraft = btnDiyResumeDraft;
    this.btnDiyScratch = btnDiyScratch;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ItemDiyPickerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiyPickerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params. The root joins parent through addView solely when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_diy_picker_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiyPickerHeaderBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required child view that is missing.
    int id;
    // Lookup order decides the message. With both cards missing, id still holds
    // btn_diy_resume_draft when the block exits, so that is the name reported and btn_diy_scratch
    // is never searched.
    missingId: {
      id = R.id.btn_diy_resume_draft;
      MaterialCardView btnDiyResumeDraft = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (btnDiyResumeDraft == null) {
        break missingId;
      }

      id = R.id.btn_diy_scratch;
      MaterialCardView btnDiyScratch = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (btnDiyScratch == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after both children are found, so a wrong root
      // type surfaces as ClassCastException rather than as a missing-view error.
      return new ItemDiyPickerHeaderBinding((LinearLayout) rootView, btnDiyResumeDraft,
          btnDiyScratch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
