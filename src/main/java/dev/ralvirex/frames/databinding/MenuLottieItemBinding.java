/*
 * Binds the menu_lottie_item layout, a LinearLayout holding one LottieAnimationView. inflate
 * builds the tree, and bind resolves that single child by id, throwing with its resource name when
 * it is absent.
 */
package dev.ralvirex.frames.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import dev.ralvirex.frames.R;

public final class MenuLottieItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView lottieRemoveAds;

  private MenuLottieItemBinding(@NonNull LinearLayout rootView,
      @NonNull LottieAnimationView lottieRemoveAds) {
    this.rootView = rootView;
    this.lottieRemoveAds = lottieRemoveAds;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuLottieItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuLottieItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent contributes only layout params; attaching happens below when
    // requested.
    View root = inflater.inflate(R.layout.menu_lottie_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuLottieItemBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    // With a single lookup, id can only be lottieRemoveAds when the break is taken, so that is the
    // only name the error can report.
    missingId: {
      id = R.id.lottieRemoveAds;
      LottieAnimationView lottieRemoveAds = ViewBindings.findChildViewById(rootView, id);
      if (lottieRemoveAds == null) {
        break missingId;
      }

      // The root is cast only after the child is found, so a non-LinearLayout root throws
      // ClassCastException here.
      return new MenuLottieItemBinding((LinearLayout) rootView, lottieRemoveAds);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
