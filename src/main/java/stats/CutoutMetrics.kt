package stats

import android.os.Bundle
import dev.ralvirex.frames.ui.Analytics

/** The subject cutout's steps, sent as analytics events. */
object CutoutMetrics {
    /** Whether the border-colour cleanup of a cutout kept its result. */
    fun recordBackgroundCleanup(success: Boolean) {
        val bundle = Bundle()
        bundle.putLong("success", if (success) 1L else 0L)
        Analytics.firebaseAnalytics.logEvent("cutout_background_cleanup", bundle)
    }
}
