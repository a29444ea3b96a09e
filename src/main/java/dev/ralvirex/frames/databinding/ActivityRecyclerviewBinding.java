/*
 * Binds the activity_recyclerview layout, a LinearLayout root with a toolbar, a RecyclerView and a
 * banner container. inflate builds the tree and passes it to bind, which requires all three
 * children and otherwise throws, naming the first one absent.
 */
package dev.ralvirex.frames.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import dev.ralvirex.frames.R;

public final class ActivityRecyclerviewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Same view as the private rootView, exposed publicly.
     */
    @NonNull
    public final LinearLayout activityRootView;
    @NonNull
    public final LinearLayout llBanner;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final Toolbar toolbar;

    private ActivityRecyclerviewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout activityRootView, @NonNull LinearLayout llBanner, @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.activityRootView = activityRootView;
        this.llBanner = llBanner;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRecyclerviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRecyclerviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and attaches by hand, so bind always receives this layout's root
        // rather than the parent. attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_recyclerview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityRecyclerviewBinding bind(@NonNull View rootView) {
        // This cast runs before any lookup, so a root that is not a LinearLayout fails with
        // ClassCastException instead of the missing-view message.
        LinearLayout activityRootView = (LinearLayout) rootView;

        // Lookups follow declaration order, and id keeps the last one tried. For example, id is
        // R.id.recycler_view when llBanner was found but the RecyclerView is missing.
        int id = R.id.llBanner;
        LinearLayout llBanner = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (llBanner != null) {
            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView != null) {
                id = R.id.toolbar;
                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
                if (toolbar != null) {
                    return new ActivityRecyclerviewBinding((LinearLayout) rootView, activityRootView, llBanner, recyclerView, toolbar);
                }
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
