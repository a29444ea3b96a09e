package android.app.wallpaper

/**
 * Test-only: an API-36 type that Robolectric 4.18's ShadowWallpaperManager names in its methods.
 * android-all 35 lacks it, so the shadow could not load and every WallpaperManager call failed
 * (Gradle builds get it from the SDK-36 stubs jar on the test classpath).
 */
class WallpaperDescription
