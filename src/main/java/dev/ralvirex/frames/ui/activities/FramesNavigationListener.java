/*
 * Bridges two FramesActivity events to its static handlers: a bottom-navigation item selection
 * goes to handleNavigationItem, and the end of ad-consent gathering goes to onConsentGathered.
 * Both use the same activity and no kind switch, so one instance can serve both registrations.
 */
package dev.ralvirex.frames.ui.activities;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;
import com.google.android.ump.FormError;

import dev.ralvirex.frames.ui.GoogleMobileAdsConsentManager;

public final /* synthetic */ class FramesNavigationListener implements GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener, NavigationBarView.OnItemSelectedListener {
    public final /* synthetic */ FramesActivity activity;

    public FramesNavigationListener(FramesActivity framesActivity) {
        this.activity = framesActivity;
    }

    @Override // com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        // The returned boolean tells NavigationBarView whether to show the item as selected.
        return FramesActivity.handleNavigationItem(this.activity, menuItem);
    }

    @Override // dev.ralvirex.frames.ui.GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener
    public final void consentGatheringComplete(FormError formError) {
        // formError is passed through unchanged, so the handler alone deals with a null or
        // non-null error.
        FramesActivity.onConsentGathered(this.activity, formError);
    }
}
