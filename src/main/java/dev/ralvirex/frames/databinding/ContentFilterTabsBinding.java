/*
 * Binds the content_filter_tabs layout, whose LinearLayout root is exposed both through the
 * getters and as tabsContainer, together with one looked-up TabLayout. bind throws a
 * NullPointerException naming tabLayout if that view is absent.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

import dev.ralvirex.frames.R;

import androidx.viewbinding.ViewBindings;

public final class ContentFilterTabsBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final LinearLayout tabsContainer;

    private ContentFilterTabsBinding(
            @NonNull LinearLayout rootView,
            @NonNull TabLayout tabLayout,
            @NonNull LinearLayout tabsContainer
    ) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.tabsContainer = tabsContainer;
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
    public static ContentFilterTabsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentFilterTabsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.content_filter_tabs, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentFilterTabsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Only tabLayout is looked up; tabsContainer is not searched for because it is the
            // root itself.
            id = R.id.tabLayout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            // A null result exits the labeled block with id still set, which leads to the error
            // below.
            if (tabLayout == null) {
                break missingId;
            }
            // Taken by casting the root, so tabsContainer and getRootView return the same object.
            // A root that is not a LinearLayout fails here with a ClassCastException.
            LinearLayout tabsContainer = (LinearLayout) rootView;
            return new ContentFilterTabsBinding((LinearLayout) rootView, tabLayout, tabsContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
