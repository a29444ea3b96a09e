/*
 * Keeps the app's settings and per-user state as typed getter and setter pairs over the default
 * SharedPreferences file, so each key, its type and its default sit in one place. Every setter
 * goes through put, which picks the editor call by the value's runtime type and commits with
 * apply. Premium status is read from a second file that the billing code writes and this class
 * never touches. The effective animation switch and the count of unspent streak rewards are worked
 * out on each read, not stored.
 */
package dev.ralvirex.frames.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import androidx.preference.PreferenceManager;
import dev.ralvirex.frames.R;
import dev.ralvirex.frames.extensions.utils.UtilsKt;
import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings and local state, in the default SharedPreferences file. Written in Java so
 * that Kotlin callers can use both the property form ({@code prefs.isPremium}) and the call form
 * ({@code prefs.isPremium()}).
 */
public class Preferences {

    /** Entitlements granted by the billing code (keys as it writes them). */
    public static final String BILLING_PREFS = "BillingEntitlementPrefs";

    public static final String KEY_AUTO_WALLPAPER_ENABLED = "auto_wallpaper_enabled";
    public static final String KEY_AUTO_WALLPAPER_SOURCE = "auto_wallpaper_source";
    /** The one key of the auto-wallpaper interval, in minutes. */
    public static final String KEY_AUTO_WALLPAPER_INTERVAL = "auto_wallpaper_frequency_minutes";
    /**
     * 1440 minutes is one day (24 × 60), used while no interval has been stored.
     */
    public static final long DEFAULT_AUTO_WALLPAPER_INTERVAL = 1440L;

    /**
     * Each theme is saved as its explicit value rather than its ordinal or name, so a saved int
     * keeps meaning the same option while the values stay fixed.
     */
    public enum ThemeKey {
        // Values are the positions in R.array.app_themes.
        LIGHT(0, R.string.theme_light),
        DARK(1, R.string.theme_dark),
        FOLLOW_SYSTEM(2, R.string.theme_follow_system);

        private final int value;
        private final int stringResId;

        ThemeKey(int value, int stringResId) {
            this.value = value;
            this.stringResId = stringResId;
        }

        public int getValue() { return value; }

        public int getStringResId() { return stringResId; }

        /**
         * Linear search over the three constants; a stored int with no match, such as 5, falls
         * back to FOLLOW_SYSTEM instead of failing.
         */
        public static ThemeKey fromValue(int value) {
            for (ThemeKey key : values()) if (key.value == value) return key;
            return FOLLOW_SYSTEM;
        }
    }

    private final Context context;
    private final SharedPreferences prefs;

    /**
     * Prefers the application context, so a Preferences kept longer than a screen does not hold
     * that screen's activity.
     */
    public Preferences(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * The same default file the typed accessors use, so a value written through either path is
     * read back by the other.
     */
    public SharedPreferences getPrefs() { return prefs; }

    /**
     * Picks the editor call by runtime type, checked in order: Boolean, Integer, Long, Set of
     * strings, then anything else as its toString() text. setCurrentTheme passes an int and lands
     * in putInt; setDownloadsFolder passes a path string. A set is copied first, so later changes
     * to the caller's set do not reach the stored value. A null value reaches putString with null,
     * which SharedPreferences treats as removing the key, so the getter returns its default again.
     */
    private void put(String key, Object value) {
        SharedPreferences.Editor e = prefs.edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Set) e.putStringSet(key, new HashSet<>((Set<String>) value));
        else e.putString(key, value == null ? null : value.toString());
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value but a failed write is not reported.
        e.apply();
    }

    // ── Premium ──────────────────────────────────────────────────────────────

    /** True only once the billing code has granted a purchase or a subscription. */
    public boolean isPremium() {
        // Read fresh on each call; either flag alone is enough, and both count as false until the
        // billing code has written them.
        SharedPreferences billing = context.getSharedPreferences(BILLING_PREFS, Context.MODE_PRIVATE);
        return billing.getBoolean("isPurchased", false) || billing.getBoolean("isSubscribed", false);
    }

    /** A wallpaper unlocked with a streak reward (stored as its Firestore id, or as given). */
    public boolean isAlreadyPaidFor(String url) {
        // Null, empty or whitespace-only input never counts as unlocked.
        if (url == null || url.trim().isEmpty()) return false;
        Set<String> unlocked = getStreakUnlockedUrls();
        // Checks both the converted id and the trimmed text, so an entry saved in either form
        // matches; spaces around the argument are ignored in both checks.
        return unlocked.contains(UtilsKt.toFirestoreId(url.trim())) || unlocked.contains(url.trim());
    }

    public boolean getPremiumDiagnosticsUnlocked() { return prefs.getBoolean("premium_diagnostics_unlocked", false); }
    public void setPremiumDiagnosticsUnlocked(boolean value) { put("premium_diagnostics_unlocked", value); }

    public int getActionsSinceLastInterstitial() { return prefs.getInt("actions_since_last_interstitial", 0); }
    public void setActionsSinceLastInterstitial(int value) { put("actions_since_last_interstitial", value); }

    // ── Look and feel ────────────────────────────────────────────────────────

    public ThemeKey getCurrentTheme() { return ThemeKey.fromValue(prefs.getInt("current_theme", ThemeKey.FOLLOW_SYSTEM.value)); }
    /**
     * Stores the theme's value, which getCurrentTheme maps back through fromValue; before anything
     * is stored the getter yields FOLLOW_SYSTEM.
     */
    public void setCurrentTheme(ThemeKey value) { put("current_theme", value.value); }

    public boolean getUsesAmoledTheme() { return prefs.getBoolean("uses_amoled_theme", false); }
    public void setUsesAmoledTheme(boolean value) { put("uses_amoled_theme", value); }

    /** The settings switch. */
    public boolean getAnimationsEnabledPreference() { return prefs.getBoolean("animations_enabled", true); }
    /**
     * Only the user's choice; code deciding whether to animate should read getAnimationsEnabled,
     * which also checks the system scale.
     */
    public void setAnimationsEnabledPreference(boolean value) { put("animations_enabled", value); }

    /** The switch, unless the system has animations turned off. */
    public boolean getAnimationsEnabled() {
        // The scale counts as 1 when the setting is absent, and only an exact 0 turns animations
        // off here: switch on with scale 0 gives false, scale 0.5 still gives true.
        float scale = Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        return getAnimationsEnabledPreference() && scale != 0f;
    }

    public int getAdaptiveAccentColor() { return prefs.getInt("adaptive_accent_color", 0); }
    public void setAdaptiveAccentColor(int value) { put("adaptive_accent_color", value); }

    public String getLastExtractedWallpaperUrl() { return prefs.getString("last_extracted_wallpaper_url", null); }
    public void setLastExtractedWallpaperUrl(String value) { put("last_extracted_wallpaper_url", value); }

    public boolean getLivePreviewHintShown() { return prefs.getBoolean("live_preview_hint_shown", false); }
    public void setLivePreviewHintShown(boolean value) { put("live_preview_hint_shown", value); }

    // ── Downloads and notifications ──────────────────────────────────────────

    public File getDownloadsFolder() {
        // A saved non-empty path wins; an absent or empty value falls back to the public Pictures
        // folder plus a subfolder named after the app.
        String saved = prefs.getString("downloads_folder", null);
        if (saved != null && !saved.isEmpty()) return new File(saved);
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
    }
    /**
     * Passing null removes the key, so the getter returns the default folder again.
     */
    public void setDownloadsFolder(File value) { put("downloads_folder", value == null ? null : value.getAbsolutePath()); }

    public boolean getShouldDownloadOnWiFiOnly() { return prefs.getBoolean("download_on_wifi_only", false); }
    public void setShouldDownloadOnWiFiOnly(boolean value) { put("download_on_wifi_only", value); }

    public boolean getNotificationsEnabled() { return prefs.getBoolean("notifications_enabled", true); }
    public void setNotificationsEnabled(boolean value) { put("notifications_enabled", value); }

    public long getMemoryExitLastReportedAt() { return prefs.getLong("memory_exit_last_reported_at", 0L); }
    public void setMemoryExitLastReportedAt(long value) { put("memory_exit_last_reported_at", value); }

    // ── Auto wallpaper (same keys as the auto-wallpaper screen and worker) ───

    public boolean getAutoWallpaperEnabled() { return prefs.getBoolean(KEY_AUTO_WALLPAPER_ENABLED, false); }
    /**
     * Only the enabled flag has a setter here; source and interval are read-only through this
     * class.
     */
    public void setAutoWallpaperEnabled(boolean value) { put(KEY_AUTO_WALLPAPER_ENABLED, value); }

    public String getAutoWallpaperSource() { return prefs.getString(KEY_AUTO_WALLPAPER_SOURCE, "favorites"); }

    public long getAutoWallpaperIntervalMinutes() {
        // The key has to hold a long, since getLong throws ClassCastException for a value saved as
        // an int.
        return prefs.getLong(KEY_AUTO_WALLPAPER_INTERVAL, DEFAULT_AUTO_WALLPAPER_INTERVAL);
    }

    // ── "Me" tab: streak and onboarding ──────────────────────────────────────

    public int getMeStreakCount() { return prefs.getInt("me_streak_count", 0); }
    public void setMeStreakCount(int value) { put("me_streak_count", value); }

    /** The date (yyyy-MM-dd) of the last counted visit, "" before the first. */
    public String getMeStreakLastVisit() { return prefs.getString("me_streak_last_visit", ""); }
    public void setMeStreakLastVisit(String value) { put("me_streak_last_visit", value); }

    public long getMeStreakLastVisitElapsed() { return prefs.getLong("me_streak_last_visit_elapsed", 0L); }
    public void setMeStreakLastVisitElapsed(long value) { put("me_streak_last_visit_elapsed", value); }

    public int getStreakMilestonesReached() { return prefs.getInt("streak_milestones_reached", 0); }
    public void setStreakMilestonesReached(int value) { put("streak_milestones_reached", value); }

    /**
     * With 3 milestones reached and 1 claimed, getStreakRewardsAvailable gives 2; should claims
     * exceed milestones, Math.max keeps the result at 0.
     */
    public int getStreakRewardsClaimed() { return prefs.getInt("streak_rewards_claimed", 0); }
    public void setStreakRewardsClaimed(int value) { put("streak_rewards_claimed", value); }

    /** One reward per milestone reached, less those already spent. */
    public int getStreakRewardsAvailable() { return Math.max(0, getStreakMilestonesReached() - getStreakRewardsClaimed()); }

    public Set<String> getStreakUnlockedUrls() {
        // A read-only copy, since the set SharedPreferences returns must not be changed; to add a
        // URL, build a new set and pass it to the setter. An absent key gives an empty set.
        return Collections.unmodifiableSet(new HashSet<>(prefs.getStringSet("streak_unlocked_urls", Collections.emptySet())));
    }
    public void setStreakUnlockedUrls(Set<String> value) { put("streak_unlocked_urls", value); }

    public boolean getMeOnboardingComplete() { return prefs.getBoolean("me_onboarding_complete", false); }
    public void setMeOnboardingComplete(boolean value) { put("me_onboarding_complete", value); }

    public Set<String> getMeSelectedCategories() {
        return Collections.unmodifiableSet(new HashSet<>(prefs.getStringSet("me_selected_categories", Collections.emptySet())));
    }
    public void setMeSelectedCategories(Set<String> value) { put("me_selected_categories", value); }

    /**
     * Empty string rather than null until something is stored, as with the nickname below.
     */
    public String getMeMood() { return prefs.getString("me_mood", ""); }
    public void setMeMood(String value) { put("me_mood", value); }

    public String getMeNickname() { return prefs.getString("me_nickname", ""); }
    public void setMeNickname(String value) { put("me_nickname", value); }

    public int getFeatureDiscoveryDepthCount() { return prefs.getInt("feature_discovery_depth_count", 0); }
    public void setFeatureDiscoveryDepthCount(int value) { put("feature_discovery_depth_count", value); }

    public int getFeatureDiscoveryDiyCount() { return prefs.getInt("feature_discovery_diy_count", 0); }
    public void setFeatureDiscoveryDiyCount(int value) { put("feature_discovery_diy_count", value); }

    public int getFeatureDiscoveryCutoutsCount() { return prefs.getInt("feature_discovery_cutouts_count", 0); }
    public void setFeatureDiscoveryCutoutsCount(int value) { put("feature_discovery_cutouts_count", value); }

    // Muzei settings
    /** The collections Muzei draws from, separated by commas; empty means all. */
    public String getMuzeiCollections() { return prefs.getString("muzei_collections", ""); }
    /**
     * Kept as one text value, so the listed order of the collections is preserved.
     */
    public void setMuzeiCollections(String value) { put("muzei_collections", value); }

    public boolean getRefreshMuzeiOnWiFiOnly() { return prefs.getBoolean("refresh_muzei_on_wifi_only", false); }
    public void setRefreshMuzeiOnWiFiOnly(boolean value) { put("refresh_muzei_on_wifi_only", value); }
}
