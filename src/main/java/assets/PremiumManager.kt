package assets

import android.content.Context
import dev.ralvirex.frames.data.Preferences

/** The editors' view of premium ([Preferences.isPremium]: granted by verified purchases only). */
class PremiumManager(context: Context) {
    private val preferences = Preferences(context)

    fun isPremium(): Boolean = preferences.isPremium
}
