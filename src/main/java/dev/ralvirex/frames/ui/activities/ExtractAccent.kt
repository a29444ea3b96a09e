/*
 * Delegates accent-colour extraction for a wallpaper to extractAccentFromWallpaper, unchanged.
 */
package dev.ralvirex.frames.ui.activities

import dev.ralvirex.frames.data.models.Wallpaper

internal suspend fun AutoWallpaperConfigActivity.extractAccent(wallpaper: Wallpaper): Int =
    extractAccentFromWallpaper(wallpaper)
