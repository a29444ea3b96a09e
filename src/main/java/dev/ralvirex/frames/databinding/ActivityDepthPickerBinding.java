/*
 * Builds a typed holder for the depth picker screen's views, either by inflating that layout or by
 * binding an already inflated tree. Both inflate overloads end in bind, which looks up five
 * required children by id and fails on the first one it cannot find. The instance only keeps the
 * found references; it holds no other state, so a new object is built per call.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import dev.ralvirex.frames.R;

public final class ActivityDepthPickerBinding {
    @NonNull
    public final MaterialCardView btnDepthOwnPhoto;
    @NonNull
    public final TextView depthPickerEmpty;
    @NonNull
    public final RecyclerView depthPickerRecycler;
    @NonNull
    public final MaterialButton idBtnCloseTop;
    @NonNull
    private final CoordinatorLayout rootView;
    @NonNull
    public final ConstraintLayout toolbar;

    private ActivityDepthPickerBinding(@NonNull CoordinatorLayout coordinatorLayout,
            @NonNull MaterialCardView materialCardView, @NonNull TextView textView,
            @NonNull RecyclerView recyclerView, @NonNull MaterialButton materialButton,
            @NonNull ConstraintLayout constraintLayout) {
        this.rootView = coordinatorLayout;
        this.btnDepthOwnPhoto = materialCardView;
        this.depthPickerEmpty = textView;
        this.depthPickerRecycler = recyclerView;
        this.idBtnCloseTop = materialButton;
        this.toolbar = constraintLayout;
    }

    /**
     * Searches for each child in a fixed order and only builds the binding when all five lookups
     * are non-null; any miss falls through to the throw below.
     */
    @NonNull
    public static ActivityDepthPickerBinding bind(@NonNull View view) {
        String str;
        // i is reassigned before each lookup so that it still holds the failing id when a lookup
        // returns null. For example, if the card is found but depth_picker_empty is not, i is that
        // id and the message names it.
        int i = R.id.btn_depth_own_photo;
        MaterialCardView materialCardView = (MaterialCardView) ViewBindings.findChildViewById(view, i);
        if (materialCardView != null) {
            i = R.id.depth_picker_empty;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
            if (textView != null) {
                i = R.id.depth_picker_recycler;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, i);
                if (recyclerView != null) {
                    i = R.id.id_btn_close_top;
                    MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(view, i);
                    if (materialButton != null) {
                        i = R.id.toolbar;
                        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
                        if (constraintLayout != null) {
                            // The cast requires the passed view itself to be a CoordinatorLayout;
                            // any other root type throws ClassCastException here.
                            return new ActivityDepthPickerBinding((CoordinatorLayout) view, materialCardView, textView, recyclerView, materialButton, constraintLayout);
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its readable package:type/entry name for the
        // error message.
        str = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(str));
    }

    @NonNull
    public static ActivityDepthPickerBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityDepthPickerBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Inflates with attachToRoot false, so the parent only supplies layout params; attaching,
        // when wanted, is done by addView below.
        View inflate = layoutInflater.inflate(R.layout.activity_depth_picker, viewGroup, false);
        // When z is true the parent must be non-null, since addView is called on it directly.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Returns the same CoordinatorLayout as getRootView, typed as a plain View.
     */
    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public CoordinatorLayout getRootView() {
        return this.rootView;
    }
}
