/*
 * Binds item_diy_template, a MaterialCardView root, to six typed children: two FrameLayout
 * containers, a preview image, a lock image, and name and pro-badge texts. inflate builds the tree
 * and delegates to bind. bind checks each child ID in turn and constructs the binding only when
 * all six resolve; otherwise it throws a NullPointerException naming the first absent ID. The
 * fields are final, so a binding keeps pointing at the views it was built with.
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

import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ItemDiyTemplateBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final FrameLayout diyTemplateLiveContainer;

  @NonNull
  public final ImageView diyTemplateLockBadge;

  @NonNull
  public final TextView diyTemplateName;

  @NonNull
  public final ImageView diyTemplatePreview;

  @NonNull
  public final FrameLayout diyTemplatePreviewBox;

  @NonNull
  public final TextView diyTemplateProBadge;

  private ItemDiyTemplateBinding(@NonNull MaterialCardView rootView,
      @NonNull FrameLayout diyTemplateLiveContainer, @NonNull ImageView diyTemplateLockBadge,
      @NonNull TextView diyTemplateName, @NonNull ImageView diyTemplatePreview,
      @NonNull FrameLayout diyTemplatePreviewBox, @NonNull TextView diyTemplateProBadge) {
    this.rootView = rootView;
    this.diyTemplateLiveContainer = diyTemplateLiveContainer;
    this.diyTemplateLockBadge = diyTemplateLockBadge;
    this.diyTemplateName = diyTemplateName;
    this.diyTemplatePreview = diyTemplatePreview;
    this.diyTemplatePreviewBox = diyTemplatePreviewBox;
    this.diyTemplateProBadge = diyTemplateProBadge;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public MaterialCardView getRootView() {
    return rootView;
  }

  @NonNull
  public static ItemDiyTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiyTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes layout params during inflation. Attaching is a separate addView, so the
    // returned binding is the same either way.
    View root = inflater.inflate(R.layout.item_diy_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiyTemplateBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required child view that is missing.
    int id;
    // The six checks run one after another. If diy_template_name is missing, the first two lookups
    // succeed, id is set to diy_template_name, the lookup returns null, and control jumps past the
    // return to the throw.
    missingId: {
      id = R.id.diy_template_live_container;
      // findChildViewById returns a plain View. The cast to FrameLayout throws ClassCastException
      // if the layout places a different widget type under this ID, which is separate from the
      // null check below.
      FrameLayout diyTemplateLiveContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (diyTemplateLiveContainer == null) {
        break missingId;
      }

      id = R.id.diy_template_lock_badge;
      ImageView diyTemplateLockBadge = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (diyTemplateLockBadge == null) {
        break missingId;
      }

      id = R.id.diy_template_name;
      TextView diyTemplateName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (diyTemplateName == null) {
        break missingId;
      }

      id = R.id.diy_template_preview;
      ImageView diyTemplatePreview = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (diyTemplatePreview == null) {
        break missingId;
      }

      id = R.id.diy_template_preview_box;
      FrameLayout diyTemplatePreviewBox = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (diyTemplatePreviewBox == null) {
        break missingId;
      }

      id = R.id.diy_template_pro_badge;
      TextView diyTemplateProBadge = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (diyTemplateProBadge == null) {
        break missingId;
      }

      // Unlike the card bindings that reuse the root as a field, this root is kept only through
      // rootView and getRootView.
      return new ItemDiyTemplateBinding((MaterialCardView) rootView, diyTemplateLiveContainer,
          diyTemplateLockBadge, diyTemplateName, diyTemplatePreview, diyTemplatePreviewBox,
          diyTemplateProBadge);
    }
    // The message joins a fixed prefix with the resource name resolved from id, so it reads like
    // "Missing required view with ID: <package>:id/diy_template_name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
