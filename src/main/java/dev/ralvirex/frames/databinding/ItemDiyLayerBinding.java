/*
 * Binds the item_diy_layer layout, a MaterialCardView root holding delete, drag, duplicate, icon,
 * thumb and title children, to typed fields so callers avoid repeated lookups. Either inflate
 * overload inflates the layout and hands the root to bind. bind looks up each child by ID in a
 * fixed order and builds the object only when all six are found. A built binding never changes,
 * and every field refers to a view inside the single tree returned by getRoot.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ItemDiyLayerBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * This is the root itself, not a child: bind assigns the same cast root to both rootView and
   * this field, so it is never null once the binding exists.
   */
  @NonNull
  public final MaterialCardView diyLayerCard;

  @NonNull
  public final ImageView diyLayerDelete;

  @NonNull
  public final ImageView diyLayerDrag;

  @NonNull
  public final ImageView diyLayerDuplicate;

  @NonNull
  public final ImageView diyLayerIcon;

  @NonNull
  public final ImageView diyLayerThumb;

  @NonNull
  public final TextView diyLayerTitle;

  private ItemDiyLayerBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView diyLayerCard, @NonNull ImageView diyLayerDelete,
      @NonNull ImageView diyLayerDrag, @NonNull ImageView diyLayerDuplicate,
      @NonNull ImageView diyLayerIcon, @NonNull ImageView diyLayerThumb,
      @NonNull TextView diyLayerTitle) {
    this.rootView = rootView;
    this.diyLayerCard = diyLayerCard;
    this.diyLayerDelete = diyLayerDelete;
    this.diyLayerDrag = diyLayerDrag;
    this.diyLayerDuplicate = diyLayerDuplicate;
    this.diyLayerIcon = diyLayerIcon;
    this.diyLayerThumb = diyLayerThumb;
    this.diyLayerTitle = diyLayerTitle;
  }

  /**
   * getRoot widens the card root to a plain View, so callers that only need a View get the same
   * object as getRootView.
   */
  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public MaterialCardView getRootView() {
    return rootView;
  }

  @NonNull
  public static ItemDiyLayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiyLayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params suited to
    // that parent without adding the view. Attaching happens only on the next line, and only when
    // asked.
    View root = inflater.inflate(R.layout.item_diy_layer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiyLayerBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required child view that is missing.
    int id;
    // id is set before each lookup, so it still holds the failing ID when the block exits. For
    // example, if both diy_layer_drag and diy_layer_title are absent, the delete lookup succeeds,
    // the drag lookup returns null, and only diy_layer_drag is reported.
    missingId: {
      // The root is cast directly, so a root of another type throws ClassCastException before any
      // child lookup.
      MaterialCardView diyLayerCard = (MaterialCardView) rootView;

      id = R.id.diy_layer_delete;
      ImageView diyLayerDelete = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (diyLayerDelete == null) {
        break missingId;
      }

      id = R.id.diy_layer_drag;
      ImageView diyLayerDrag = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (diyLayerDrag == null) {
        break missingId;
      }

      id = R.id.diy_layer_duplicate;
      ImageView diyLayerDuplicate = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (diyLayerDuplicate == null) {
        break missingId;
      }

      id = R.id.diy_layer_icon;
      ImageView diyLayerIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (diyLayerIcon == null) {
        break missingId;
      }

      id = R.id.diy_layer_thumb;
      ImageView diyLayerThumb = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (diyLayerThumb == null) {
        break missingId;
      }

      id = R.id.diy_layer_title;
      TextView diyLayerTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (diyLayerTitle == null) {
        break missingId;
      }

      return new ItemDiyLayerBinding((MaterialCardView) rootView, diyLayerCard, diyLayerDelete,
          diyLayerDrag, diyLayerDuplicate, diyLayerIcon, diyLayerThumb, diyLayerTitle);
    }
    // getResourceName turns the integer ID into the "package:id/name" form, so the exception
    // message names the view, for example ending in id/diy_layer_thumb when that child is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
