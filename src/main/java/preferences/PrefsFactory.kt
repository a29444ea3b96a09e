/*
 * Hands out a new AutoWallpaperPrefs for the given context on each call.
 */
package preferences

import android.content.Context
import settings.AutoWallpaperPrefs

object PrefsFactory {
    fun get(context: Context) = AutoWallpaperPrefs(context)
}
