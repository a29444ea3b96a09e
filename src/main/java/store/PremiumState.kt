package store

import android.content.Context
import dev.ralvirex.frames.data.Preferences

/** The depth screens' view of premium and streak unlocks ([Preferences], same keys). */
class PremiumState(context: Context) {
    private val preferences = Preferences(context)

    val isPremium: Boolean get() = preferences.isPremium

    /** Streak rewards left to spend. */
    val streak: Int get() = preferences.streakRewardsAvailable

    fun isUnlocked(url: String?): Boolean = preferences.isAlreadyPaidFor(url)

    /** Spends one streak reward, then runs [onApplied]; with none left nothing happens. */
    fun applyReward(onApplied: () -> Unit) {
        if (preferences.streakRewardsAvailable <= 0) return
        preferences.streakRewardsClaimed = preferences.streakRewardsClaimed + 1
        onApplied()
    }
}
