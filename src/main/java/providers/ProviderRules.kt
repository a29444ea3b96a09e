package providers

import android.content.Context
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.data.models.Wallpaper

/** What a wallpaper is used for; each use has its own rules in [ProviderRules]. */
enum class WallpaperUsage { AUTO_CHANGER }

/** What the current user may use: premium, or an unlock of that wallpaper, opens a gated one. */
class ProviderCapabilities(private val preferences: Preferences) {
    fun unlocks(wallpaper: Wallpaper): Boolean =
        preferences.isPremium() || preferences.isAlreadyPaidFor(wallpaper.url)

    companion object {
        fun from(context: Context) = ProviderCapabilities(Preferences(context))
    }
}

/**
 * Usage rules of the catalogue's wallpapers. A locked or ad-gated wallpaper needs premium or its
 * unlock (the same gates the feed applies before it opens one). The auto changer fetches the file at the
 * wallpaper's url, which a provider marks as not downloadable with `downloadable = false`; such a
 * wallpaper is used only where the caller allows falling back to that direct source.
 */
object ProviderRules {
    fun isAllowed(
        wallpaper: Wallpaper,
        usage: WallpaperUsage,
        capabilities: ProviderCapabilities,
        allowDirectSourceFallback: Boolean = false,
    ): Boolean {
        if ((wallpaper.lock == true || wallpaper.watch_ad == true) && !capabilities.unlocks(wallpaper)) return false
        return when (usage) {
            WallpaperUsage.AUTO_CHANGER -> wallpaper.downloadable != false || allowDirectSourceFallback
        }
    }
}

/** The catalogue filtered by [ProviderRules]. */
object Repository {
    fun capabilities(context: Context) = ProviderCapabilities.from(context)

    fun filterUsable(
        context: Context,
        wallpapers: List<Wallpaper>,
        usage: WallpaperUsage,
        capabilities: ProviderCapabilities,
    ): List<Wallpaper> = wallpapers.filter { ProviderRules.isAllowed(it, usage, capabilities) }
}
