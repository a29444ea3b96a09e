/*
 * Builds a typed holder for the DIY template picker screen, either by inflating that layout or by
 * binding an existing tree. Both inflate overloads end in bind, which requires three children by
 * id and throws naming the first one absent. The object holds only the found view references.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import dev.ralvirex.frames.R;

public final class ActivityDiyTemplatePickerBinding {
    @NonNull
    public final RecyclerView diyPickerRecycler;
    @NonNull
    public final MaterialButton idBtnCloseTop;
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final ConstraintLayout toolbar;

    private ActivityDiyTemplatePickerBinding(@NonNull CoordinatorLayout coordinatorLayout,
            @NonNull RecyclerView recyclerView, @NonNull MaterialButton materialButton,
            @NonNull ConstraintLayout constraintLayout) {
        this.rootView = coordinatorLayout;
        this.diyPickerRecycler = recyclerView;
        this.idBtnCloseTop = materialButton;
        this.toolbar = constraintLayout;
    }

    @NonNull
    public static ActivityDiyTemplatePickerBinding bind(@NonNull View view) {
        String str;
        // i is reassigned before each of the three lookups, so on a null result it names the
        // missing view; e.g. if the recycler is found but the close button is not, the message
        // names id_btn_close_top.
        int i = R.id.diy_picker_recycler;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, i);
        if (recyclerView != null) {
            i = R.id.id_btn_close_top;
            MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(view, i);
            if (materialButton != null) {
                i = R.id.toolbar;
                ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
                if (constraintLayout != null) {
                    // The root cast means bind only accepts a CoordinatorLayout; any other view
                    // type throws ClassCastException.
                    return new ActivityDiyTemplatePickerBinding((CoordinatorLayout) view, recyclerView, materialButton, constraintLayout);
                }
            }
        }
        // Reached on the first failed lookup; the resource name makes the message readable instead
        // of a bare number.
        str = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(str));
    }

    @NonNull
    public static ActivityDiyTemplatePickerBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityDiyTemplatePickerBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean z) {
        // Inflated unattached so the parent only provides layout params; attaching is done
        // separately by addView below.
        View inflate = layoutInflater.inflate(R.layout.activity_diy_template_picker, viewGroup, false);
        // z true with a null parent fails at addView, so callers passing true must supply a
        // parent.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Delegates to getRootView, so both return the same root instance.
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
