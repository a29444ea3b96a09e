package dev.ralvirex.frames.ui.fragments

/**
 * Forwards to the cloud streak sync; because it suspends, callers need a coroutine.
 */
internal suspend fun MeFragment.syncStreakRewardProgress() {
    firestoreManager.syncCurrentStreakProgressToCloud()
}

// Pushes the current streak progress to the cloud after a streak reward.
internal class StreakRewardSync(
    private val fragment: WallpapersFragment,
) {
    // Syncs the current streak progress to Firestore.
    suspend fun sync() {
        // Must be called from a coroutine. It suspends until the Firestore sync returns.
        fragment.firestoreManager.syncCurrentStreakProgressToCloud()
    }
}
