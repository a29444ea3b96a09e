/*
 * Checks on the IO dispatcher whether the given preset id has no matching style, then asks
 * DepthStyles to refresh, passing that flag along.
 */
package dev.ralvirex.frames.ui.activities

import dev.ralvirex.frames.data.DepthStyles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ViewerActivity.warmDepthStyles(presetId: String?) {
    val isMissingPreset = withContext(Dispatchers.IO) {
        // A null presetId is never treated as missing, so the flag is false and only a preset
        // lookup that returns null makes it true.
        presetId != null &&
            DepthStyles.byId(this@warmDepthStyles, presetId) == null
    }
    // Failures while refreshing are ignored
    runCatching {
        DepthStyles.refresh(this, isMissingPreset)
    }
}
