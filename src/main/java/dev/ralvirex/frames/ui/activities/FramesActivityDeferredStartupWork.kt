package dev.ralvirex.frames.ui.activities

/**
 * Deferred startup work: sets up Remote Config and fetches the promo image.
 */
internal fun FramesActivity.runDeferredStartupWork() {
    // Remote Config setup runs before the promo image fetch starts.
    setupRemoteConfig()
    fetchPromoImage()
}
