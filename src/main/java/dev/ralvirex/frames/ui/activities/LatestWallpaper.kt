/*
 * Fetches the DAO's first wallpaper for "latest"; null if the database or a match is absent.
 */
package dev.ralvirex.frames.ui.activities

import dev.ralvirex.frames.data.db.FramesDatabase
import dev.ralvirex.frames.data.models.Wallpaper

internal fun AutoWallpaperConfigActivity.loadFirstLatestWallpaper(): Wallpaper? =
    FramesDatabase.getAppDatabase(this)?.wallpapersDao()?.getFirstWallpaper("latest")
