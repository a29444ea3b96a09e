/*
 * Gives typed access to the item_plan layout: its LinearLayout root, also exposed as llMonthly,
 * and three TextViews tvDesc, tvPrice and tvTitle. The inflate overloads create the tree and pass
 * it to bind. bind resolves each TextView by id and throws with the resource name of the first one
 * that is absent.
 */
package dev.ralvirex.frames.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dev.ralvirex.frames.R;

public final class ItemPlanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not a child lookup: bind stores the root itself here, so llMonthly and getRoot() are the same
   * view.
   */
  @NonNull
  public final LinearLayout llMonthly;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvTitle;

  private ItemPlanBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llMonthly,
      @NonNull TextView tvDesc, @NonNull TextView tvPrice, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.llMonthly = llMonthly;
    this.tvDesc = tvDesc;
    this.tvPrice = tvPrice;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here because attachToRoot is false; the root is added to
    // parent by hand only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlanBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    LinearLayout llMonthly = (LinearLayout) rootView;
    int id;
    // Lookups run in the order tvDesc, tvPrice, tvTitle. The first null breaks out with id set to
    // that lookup, so a layout missing both tvPrice and tvTitle reports only tvPrice.
    missingId: {
      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemPlanBinding((LinearLayout) rootView, llMonthly, tvDesc, tvPrice, tvTitle);
    }
    // getResourceName gives the id's full package:type/entry name, which ends the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
