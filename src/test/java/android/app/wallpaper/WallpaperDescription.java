package android.app.wallpaper;

/**
 * Test-only placeholder for the API 36 class that Robolectric's ShadowWallpaperManager names in
 * its method signatures; the android-all jar for API 35 lacks it, which keeps WallpaperManager
 * from loading at all under the tests.
 */
public final class WallpaperDescription {
}
