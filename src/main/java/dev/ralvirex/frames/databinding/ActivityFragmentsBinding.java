/*
 * Wraps the inflated activity_fragments layout so callers reach its views as typed fields instead
 * of repeated lookups. Either inflate overload builds the view tree and hands it to bind. bind
 * looks up each required child and throws if one is absent, and it can also be called on its own
 * for a tree inflated elsewhere. The LinearLayout root is also exposed as activityRootView, so
 * both fields name one object.
 */
package dev.ralvirex.frames.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import dev.ralvirex.frames.R;

public final class ActivityFragmentsBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout activityRootView;
    @NonNull
    public final FrameLayout fragmentsContainer;
    @NonNull
    public final LinearLayout llBanner;
    @NonNull
    public final Toolbar toolbar;

    private ActivityFragmentsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout activityRootView, @NonNull FrameLayout fragmentsContainer, @NonNull LinearLayout llBanner, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.activityRootView = activityRootView;
        this.fragmentsContainer = fragmentsContainer;
        this.llBanner = llBanner;
        this.toolbar = toolbar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFragmentsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFragmentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params from the
        // parent while still returning the layout's own root, which is then added by hand. When
        // attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.activity_fragments, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFragmentsBinding bind(@NonNull View rootView) {
        LinearLayout activityRootView = (LinearLayout) rootView;

        // id always holds the last id looked up, so a failure message names the first missing view
        // in order: with fragments_container present and llBanner absent, it reports llBanner.
        int id = R.id.fragments_container;
        FrameLayout fragmentsContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (fragmentsContainer != null) {
            id = R.id.llBanner;
            LinearLayout llBanner = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (llBanner != null) {
                id = R.id.toolbar;
                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
                if (toolbar != null) {
                    return new ActivityFragmentsBinding((LinearLayout) rootView, activityRootView, fragmentsContainer, llBanner, toolbar);
                }
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
