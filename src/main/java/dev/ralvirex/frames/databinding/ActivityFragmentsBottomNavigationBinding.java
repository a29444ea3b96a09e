/*
 * Binds the activity_fragments_bottom_navigation layout, whose root is a CoordinatorLayout, to
 * typed fields for its app bar, tab layout, toolbar, fragment container and
 * FramesBottomNavigationView. inflate builds the tree without attaching it during inflation and
 * then hands it to bind. bind looks up five required children in declaration order and builds the
 * binding only when all five are found. Every field is final and set only by the private
 * constructor, so an instance never changes after it is built.
 */
package dev.ralvirex.frames.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import dev.ralvirex.frames.R;
import dev.ralvirex.frames.ui.widgets.FramesBottomNavigationView;

public final class ActivityFragmentsBottomNavigationBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final CoordinatorLayout activityRootView;
    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    public final FramesBottomNavigationView bottomNavigation;
    @NonNull
    public final FrameLayout fragmentsContainer;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final Toolbar toolbar;

    /**
     * Private so that bind is the only way to create an instance, which means every field has
     * passed a null check first.
     */
    private ActivityFragmentsBottomNavigationBinding(@NonNull CoordinatorLayout rootView, @NonNull CoordinatorLayout activityRootView, @NonNull AppBarLayout appbar, @NonNull FramesBottomNavigationView bottomNavigation, @NonNull FrameLayout fragmentsContainer, @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.activityRootView = activityRootView;
        this.appbar = appbar;
        this.bottomNavigation = bottomNavigation;
        this.fragmentsContainer = fragmentsContainer;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFragmentsBottomNavigationBinding inflate(@NonNull LayoutInflater inflater) {
        // Short form for when there is no parent. The returned root has no parent and no
        // parent-derived layout params, so the caller must attach it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFragmentsBottomNavigationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_fragments_bottom_navigation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFragmentsBottomNavigationBinding bind(@NonNull View rootView) {
        // The cast requires the layout's root to be a CoordinatorLayout; any other root type makes
        // bind fail with a ClassCastException before any child lookup.
        CoordinatorLayout activityRootView = (CoordinatorLayout) rootView;

        // Each lookup overwrites id before searching, so when the chain stops, the throw below
        // reports exactly the view that was not found. For example, if appbar and
        // bottom_navigation are found but fragments_container is not, id equals
        // R.id.fragments_container.
        int id = R.id.appbar;
        AppBarLayout appbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
        if (appbar != null) {
            id = R.id.bottom_navigation;
            FramesBottomNavigationView bottomNavigation = (FramesBottomNavigationView) ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation != null) {
                id = R.id.fragments_container;
                FrameLayout fragmentsContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                if (fragmentsContainer != null) {
                    id = R.id.tabLayout;
                    TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
                    if (tabLayout != null) {
                        id = R.id.toolbar;
                        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
                        if (toolbar != null) {
                            return new ActivityFragmentsBottomNavigationBinding((CoordinatorLayout) rootView, activityRootView, appbar, bottomNavigation, fragmentsContainer, tabLayout, toolbar);
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null; getResourceName turns the numeric id into its
        // full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
