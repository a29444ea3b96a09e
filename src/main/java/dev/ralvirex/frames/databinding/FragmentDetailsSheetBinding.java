/*
 * Binds fragment_details_sheet, a LinearLayout root holding a bottom sheet drag handle and a
 * RecyclerView. inflate creates the tree and passes it to bind, which requires both children and
 * throws naming the first one it cannot find.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

/** @noinspection NullableProblems */
public final class FragmentDetailsSheetBinding {
  @NonNull private final LinearLayout rootView;

  /**
   * Typed as BottomSheetDragHandleView; bind casts the found view, so another view class under
   * drag_handle fails with ClassCastException.
   */
  @NonNull public final BottomSheetDragHandleView dragHandle;

  @NonNull public final RecyclerView recyclerView;

  private FragmentDetailsSheetBinding(@NonNull LinearLayout rootView,
      @NonNull BottomSheetDragHandleView dragHandle, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.recyclerView = recyclerView;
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
  public static FragmentDetailsSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDetailsSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding afterwards leaves the choice of attaching to
    // attachToParent alone.
    View root = inflater.inflate(R.layout.fragment_details_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDetailsSheetBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // drag_handle is checked before recycler_view, so when both are missing the drag handle's ID
      // is the one reported.
      id = R.id.drag_handle;
      BottomSheetDragHandleView dragHandle = (BottomSheetDragHandleView) ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both children were found.
      return new FragmentDetailsSheetBinding((LinearLayout) rootView, dragHandle, recyclerView);
    }
    // getResourceName converts the numeric id into its resource name so the message says which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
