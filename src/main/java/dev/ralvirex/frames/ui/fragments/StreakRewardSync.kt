package dev.ralvirex.frames.ui.fragments

/**
 * Forwards to the cloud streak sync; because it suspends, callers need a coroutine.
 */
internal suspend fun MeFragment.syncStreakRewardProgress() {
    firestoreManager.syncCurrentStreakProgressToCloud()
}
