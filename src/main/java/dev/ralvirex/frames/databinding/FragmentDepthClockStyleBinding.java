/*
 * Binds fragment_depth_clock_style, whose root LinearLayout holds an apply button, a preview
 * image, a ViewPager2 and a LinearLayout used as a strip of tabs. inflate creates the tree and
 * calls bind; bind looks up the four children in order and builds the binding only once all are
 * found. Any missing child ends bind with a NullPointerException carrying that child's resource
 * name, so no binding with null fields is ever returned.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

/** @noinspection NullableProblems */
public final class FragmentDepthClockStyleBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final MaterialButton btnStyleApply;

  @NonNull public final ImageView previewImage;

  /**
   * Holds the pager found in the layout; bind casts it to ViewPager2, so a plain view under
   * style_pager fails the cast.
   */
  @NonNull public final ViewPager2 stylePager;

  /**
   * A nested LinearLayout exposed directly; bind does not look inside it, so its own children are
   * reached through this field.
   */
  @NonNull public final LinearLayout tabStrip;

  private FragmentDepthClockStyleBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnStyleApply, @NonNull ImageView previewImage,
      @NonNull ViewPager2 stylePager, @NonNull LinearLayout tabStrip) {
    this.rootView = rootView;
    this.btnStyleApply = btnStyleApply;
    this.previewImage = previewImage;
    this.stylePager = stylePager;
    this.tabStrip = tabStrip;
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
  public static FragmentDepthClockStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDepthClockStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed so the root gets layout params matching the parent's layout type,
    // even when it is not attached.
    View root = inflater.inflate(R.layout.fragment_depth_clock_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDepthClockStyleBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Checks go btn_style_apply, preview_image, style_pager, tab_strip; if the preview and the
    // pager were both absent, the exception names preview_image.
    missingId: {
      id = R.id.btn_style_apply;
      MaterialButton btnStyleApply = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnStyleApply == null) {
        break missingId;
      }

      id = R.id.preview_image;
      ImageView previewImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.style_pager;
      ViewPager2 stylePager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (stylePager == null) {
        break missingId;
      }

      id = R.id.tab_strip;
      LinearLayout tabStrip = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabStrip == null) {
        break missingId;
      }

      return new FragmentDepthClockStyleBinding((LinearLayout) rootView, btnStyleApply, previewImage,
          stylePager, tabStrip);
    }
    // id always holds the ID of the lookup that returned null, because every break happens right
    // after its own assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
