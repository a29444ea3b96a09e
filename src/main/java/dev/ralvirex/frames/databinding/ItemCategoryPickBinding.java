/*
 * Binds item_category_pick, a MaterialCardView root holding three TextViews for a category's
 * count, name and check mark. inflate builds the card without attaching it through the inflater,
 * optionally appends it to the parent, and then calls bind. bind resolves the three ids in order
 * and constructs the binding only if all of them are found.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ItemCategoryPickBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvCategoryCount;

  @NonNull
  public final TextView tvCategoryName;

  @NonNull
  public final TextView tvCheck;

  /**
   * Private, so every instance comes from bind with all three TextViews already resolved.
   */
  private ItemCategoryPickBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView tvCategoryCount, @NonNull TextView tvCategoryName,
      @NonNull TextView tvCheck) {
    this.rootView = rootView;
    this.tvCategoryCount = tvCategoryCount;
    this.tvCategoryName = tvCategoryName;
    this.tvCheck = tvCheck;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryPickBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryPickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeps the card as the return value. An attach request is carried out by addView below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_category_pick, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryPickBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id still set.
    int id;
    missingId: {
      id = R.id.tv_category_count;
      TextView tvCategoryCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryCount == null) {
        break missingId;
      }

      id = R.id.tv_category_name;
      TextView tvCategoryName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryName == null) {
        break missingId;
      }

      id = R.id.tv_check;
      TextView tvCheck = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCheck == null) {
        break missingId;
      }

      return new ItemCategoryPickBinding((MaterialCardView) rootView, tvCategoryCount,
          tvCategoryName, tvCheck);
    }
    // The exception message ends with the missing entry's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
