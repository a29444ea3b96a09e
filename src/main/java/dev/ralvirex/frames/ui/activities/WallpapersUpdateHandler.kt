/*
 * Function object that hands each wallpapers list it receives directly to the activity's update
 * method.
 */
package dev.ralvirex.frames.ui.activities

import dev.ralvirex.frames.data.models.Wallpaper

internal class WallpapersUpdateHandler(private val activity: FramesActivity) : (List<Wallpaper>) -> Unit {
    override fun invoke(wallpapers: List<Wallpaper>) = activity.handleWallpapersUpdate(wallpapers)
}
