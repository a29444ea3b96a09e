/*
 * Binds the activity_viewer layout to typed fields. Its CoordinatorLayout root holds an app bar, a
 * toolbar with title and subtitle text views, a FramesBottomNavigationView, two progress bars, a
 * loading container with a Lottie animation and label, a media3 PlayerView and a TouchImageView.
 * inflate creates the tree and bind looks up twelve children one after another. bind builds the
 * binding only when all twelve are present and otherwise throws with the first missing id.
 */
package dev.ralvirex.frames.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.media3.ui.PlayerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.ortiz.touchview.TouchImageView;

import dev.ralvirex.frames.R;
import dev.ralvirex.frames.ui.widgets.FramesBottomNavigationView;

public final class ActivityViewerBinding {
    /**
     * Private holder of the root; the public activityRootView refers to the same
     * CoordinatorLayout.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final CoordinatorLayout activityRootView;
    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    public final FramesBottomNavigationView bottomNavigation;
    @NonNull
    public final ProgressBar horizontalProgressBar;
    @NonNull
    public final ProgressBar loading;
    @NonNull
    public final ConstraintLayout loadingAnimationContainer;
    @NonNull
    public final LottieAnimationView loadingAnimationLottieView;
    @NonNull
    public final PlayerView playerView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView toolbarSubtitle;
    @NonNull
    public final TextView toolbarTitle;
    @NonNull
    public final TextView tvLoading;
    /**
     * Typed as TouchImageView, so the cast in bind requires that class or a subclass under the
     * wallpaper id.
     */
    @NonNull
    public final TouchImageView wallpaper;

    /**
     * Private and called only from bind once all twelve lookups succeeded, so each public field is
     * non-null.
     */
    private ActivityViewerBinding(@NonNull CoordinatorLayout rootView, @NonNull CoordinatorLayout activityRootView, @NonNull AppBarLayout appbar, @NonNull FramesBottomNavigationView bottomNavigation, @NonNull ProgressBar horizontalProgressBar, @NonNull ProgressBar loading, @NonNull ConstraintLayout loadingAnimationContainer, @NonNull LottieAnimationView loadingAnimationLottieView, @NonNull PlayerView playerView, @NonNull Toolbar toolbar, @NonNull TextView toolbarSubtitle, @NonNull TextView toolbarTitle, @NonNull TextView tvLoading, @NonNull TouchImageView wallpaper) {
        this.rootView = rootView;
        this.activityRootView = activityRootView;
        this.appbar = appbar;
        this.bottomNavigation = bottomNavigation;
        this.horizontalProgressBar = horizontalProgressBar;
        this.loading = loading;
        this.loadingAnimationContainer = loadingAnimationContainer;
        this.loadingAnimationLottieView = loadingAnimationLottieView;
        this.playerView = playerView;
        this.toolbar = toolbar;
        this.toolbarSubtitle = toolbarSubtitle;
        this.toolbarTitle = toolbarTitle;
        this.tvLoading = tvLoading;
        this.wallpaper = wallpaper;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityViewerBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached inflation: the returned root has no parent and no parent-derived layout params,
        // so the caller must attach it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityViewerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflater returns this layout's root rather than the
        // parent. addView then attaches it when asked, which requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_viewer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityViewerBinding bind(@NonNull View rootView) {
        // Cast before any lookup; a root of another type throws ClassCastException here instead of
        // reaching the missing-view message.
        CoordinatorLayout activityRootView = (CoordinatorLayout) rootView;

        // Lookups run in declaration order, and id is updated before each one. If playerView were
        // missing, id would be R.id.playerView at the throw, and later views such as wallpaper
        // would never be checked.
        int id = R.id.appbar;
        AppBarLayout appbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
        if (appbar != null) {
            id = R.id.bottom_navigation;
            FramesBottomNavigationView bottomNavigation = (FramesBottomNavigationView) ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation != null) {
                id = R.id.horizontal_progress_bar;
                ProgressBar horizontalProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                if (horizontalProgressBar != null) {
                    id = R.id.loading;
                    ProgressBar loading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                    if (loading != null) {
                        id = R.id.loading_animation_container;
                        ConstraintLayout loadingAnimationContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                        if (loadingAnimationContainer != null) {
                            id = R.id.loading_animation_lottie_view;
                            LottieAnimationView loadingAnimationLottieView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
                            if (loadingAnimationLottieView != null) {
                                id = R.id.playerView;
                                // bind only locates this view; nothing here attaches a player to
                                // it.
                                PlayerView playerView = (PlayerView) ViewBindings.findChildViewById(rootView, id);
                                if (playerView != null) {
                                    id = R.id.toolbar;
                                    Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
                                    if (toolbar != null) {
                                        id = R.id.toolbar_subtitle;
                                        TextView toolbarSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (toolbarSubtitle != null) {
                                            id = R.id.toolbar_title;
                                            TextView toolbarTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (toolbarTitle != null) {
                                                id = R.id.tvLoading;
                                                TextView tvLoading = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (tvLoading != null) {
                                                    id = R.id.wallpaper;
                                                    TouchImageView wallpaper = (TouchImageView) ViewBindings.findChildViewById(rootView, id);
                                                    if (wallpaper != null) {
                                                        // rootView is cast again here, which yields the same
                                                        // object as activityRootView.
                                                        return new ActivityViewerBinding((CoordinatorLayout) rootView, activityRootView, appbar, bottomNavigation, horizontalProgressBar, loading, loadingAnimationContainer, loadingAnimationLottieView, playerView, toolbar, toolbarSubtitle, toolbarTitle, tvLoading, wallpaper);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Every failed null check falls through to here; getResourceName turns the last assigned
        // id into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
