/*
 * Gives typed access to the three child views of the activity_depth_motion_library_picker layout.
 * The inflate overloads build the tree and pass it to bind, which resolves each ID and returns an
 * instance only when all three are found, otherwise it throws. The root CoordinatorLayout is kept
 * private and returned by getRoot and getRootLayout.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityDepthMotionLibraryPickerBinding {
    /**
     * Obtained in bind by casting the given view after the three lookups, so a wrong root type
     * surfaces only once every child was found.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final TextView dmPickerEmpty;

    @NonNull
    public final RecyclerView dmPickerRecycler;

    @NonNull
    public final MaterialToolbar dmPickerToolbar;

    /**
     * Private, so instances come only from bind, which has already checked that each reference is
     * non-null.
     */
    private ActivityDepthMotionLibraryPickerBinding(@NonNull CoordinatorLayout rootView,
            @NonNull TextView dmPickerEmpty, @NonNull RecyclerView dmPickerRecycler,
            @NonNull MaterialToolbar dmPickerToolbar) {
        this.rootView = rootView;
        this.dmPickerEmpty = dmPickerEmpty;
        this.dmPickerRecycler = dmPickerRecycler;
        this.dmPickerToolbar = dmPickerToolbar;
    }

    @NonNull
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public CoordinatorLayout getRootLayout() {
        return rootView;
    }

    /**
     * Passes no parent and does not attach, so the caller must put getRoot() into a hierarchy
     * itself.
     */
    @NonNull
    public static ActivityDepthMotionLibraryPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only informs layout parameters during inflation. The root is added to it afterwards
     * only when attachToParent is true, which needs a non-null parent.
     */
    @NonNull
    public static ActivityDepthMotionLibraryPickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_depth_motion_library_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDepthMotionLibraryPickerBinding bind(@NonNull View rootView) {
        // Looks up each required view; the first one missing is reported by its ID.
        int id;
        // A failed lookup breaks out of this block with id holding the missing ID. The lookups run
        // in alphabetical order: empty, recycler, toolbar.
        missingId: {
            id = R.id.dm_picker_empty;
            TextView dmPickerEmpty = ViewBindings.findChildViewById(rootView, id);
            if (dmPickerEmpty == null) {
                break missingId;
            }

            id = R.id.dm_picker_recycler;
            RecyclerView dmPickerRecycler = ViewBindings.findChildViewById(rootView, id);
            if (dmPickerRecycler == null) {
                break missingId;
            }

            id = R.id.dm_picker_toolbar;
            MaterialToolbar dmPickerToolbar = ViewBindings.findChildViewById(rootView, id);
            if (dmPickerToolbar == null) {
                break missingId;
            }

            return new ActivityDepthMotionLibraryPickerBinding((CoordinatorLayout) rootView,
                    dmPickerEmpty, dmPickerRecycler, dmPickerToolbar);
        }
        // getResourceName gives the package:type/entry form, for example the app package followed
        // by :id/dm_picker_recycler when the recycler is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
