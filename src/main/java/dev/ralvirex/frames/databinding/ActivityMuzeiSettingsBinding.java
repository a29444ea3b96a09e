/*
 * Binds the activity_muzei_settings layout to typed fields. The LinearLayout root holds an app
 * bar, a toolbar, a NestedScrollView, a collections row with title and summary, a wifi-only row
 * with a SwitchCompat and title, a divider and a banner container. inflate builds the tree and
 * delegates to bind, which looks up eleven children in declaration order and stops at the first
 * one missing. The root is exposed twice, through getRoot and as the public main field, and both
 * refer to the same view.
 */
package dev.ralvirex.frames.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

import dev.ralvirex.frames.R;

public final class ActivityMuzeiSettingsBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    public final LinearLayout chooseCollections;
    @NonNull
    public final TextView chooseCollectionsSummary;
    @NonNull
    public final TextView chooseCollectionsTitle;
    @NonNull
    public final NestedScrollView content;
    @NonNull
    public final LinearLayout llBanner;
    /**
     * Same object as rootView. bind fills it by casting the root rather than by an id lookup, so
     * it can never be reported missing.
     */
    @NonNull
    public final LinearLayout main;
    /**
     * Typed as a plain View, so any widget placed under this id satisfies bind without a cast.
     */
    @NonNull
    public final View otherDivider;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final LinearLayout wifiOnly;
    @NonNull
    public final SwitchCompat wifiOnlyRefreshSwitch;
    @NonNull
    public final TextView wifiOnlyTitle;

    /**
     * Private; bind calls it only after every lookup succeeded, so each field is non-null for the
     * life of the binding.
     */
    private ActivityMuzeiSettingsBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appbar, @NonNull LinearLayout chooseCollections, @NonNull TextView chooseCollectionsSummary, @NonNull TextView chooseCollectionsTitle, @NonNull NestedScrollView content, @NonNull LinearLayout llBanner, @NonNull LinearLayout main, @NonNull View otherDivider, @NonNull Toolbar toolbar, @NonNull LinearLayout wifiOnly, @NonNull SwitchCompat wifiOnlyRefreshSwitch, @NonNull TextView wifiOnlyTitle) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.chooseCollections = chooseCollections;
        this.chooseCollectionsSummary = chooseCollectionsSummary;
        this.chooseCollectionsTitle = chooseCollectionsTitle;
        this.content = content;
        this.llBanner = llBanner;
        this.main = main;
        this.otherDivider = otherDivider;
        this.toolbar = toolbar;
        this.wifiOnly = wifiOnly;
        this.wifiOnlyRefreshSwitch = wifiOnlyRefreshSwitch;
        this.wifiOnlyTitle = wifiOnlyTitle;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMuzeiSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMuzeiSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached and added by hand, so the method works on the layout's own root even
        // when attaching. attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_muzei_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMuzeiSettingsBinding bind(@NonNull View rootView) {
        // id is reassigned before every lookup and never after, so at the throw it names the first
        // missing view. For example, with appbar through content found and llBanner absent, the
        // message reports llBanner.
        int id = R.id.appbar;
        AppBarLayout appbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
        if (appbar != null) {
            id = R.id.choose_collections;
            LinearLayout chooseCollections = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (chooseCollections != null) {
                id = R.id.choose_collections_summary;
                TextView chooseCollectionsSummary = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (chooseCollectionsSummary != null) {
                    id = R.id.choose_collections_title;
                    TextView chooseCollectionsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (chooseCollectionsTitle != null) {
                        id = R.id.content;
                        NestedScrollView content = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
                        if (content != null) {
                            id = R.id.llBanner;
                            LinearLayout llBanner = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                            if (llBanner != null) {
                                // This is the first cast of the root, placed between lookups. A
                                // root that is not a LinearLayout passes the earlier lookups and
                                // then throws ClassCastException here rather than the missing-view
                                // exception.
                                LinearLayout main = (LinearLayout) rootView;
                                id = R.id.other_divider;
                                View otherDivider = ViewBindings.findChildViewById(rootView, id);
                                if (otherDivider != null) {
                                    id = R.id.toolbar;
                                    Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
                                    if (toolbar != null) {
                                        id = R.id.wifi_only;
                                        LinearLayout wifiOnly = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                        if (wifiOnly != null) {
                                            id = R.id.wifi_only_refresh_switch;
                                            SwitchCompat wifiOnlyRefreshSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
                                            if (wifiOnlyRefreshSwitch != null) {
                                                id = R.id.wifi_only_title;
                                                TextView wifiOnlyTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (wifiOnlyTitle != null) {
                                                    return new ActivityMuzeiSettingsBinding((LinearLayout) rootView, appbar, chooseCollections, chooseCollectionsSummary, chooseCollectionsTitle, content, llBanner, main, otherDivider, toolbar, wifiOnly, wifiOnlyRefreshSwitch, wifiOnlyTitle);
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

        // Shared exit for all eleven failed checks; getResourceName converts id to its resource
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
