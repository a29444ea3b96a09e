/*
 * Premium users get every wallpaper; others only get those whose watch_ad isn't true, null
 * included.
 */
package dev.ralvirex.frames.ui.activities

import dev.ralvirex.frames.data.models.Wallpaper

internal fun isAvailableToUser(activity: ViewerActivity, wallpaper: Wallpaper): Boolean {
    return activity.preferences.isPremium() || wallpaper.watch_ad != true
}
