/*
 * Resolves each pending label's font on the IO dispatcher, one key at a time, then applies it back
 * on the caller's context.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Typeface
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DepthClockStudioActivity.applyFontChipTypefaces(
    pendingLabels: Map<String, TextView>,
) {
    for ((key, textView) in pendingLabels) {
        val typeface = withContext(Dispatchers.IO) { resolveFontTypeface(key) }
        // Skips labels that were detached while their font loaded.
        if (textView.isAttachedToWindow) {
            textView.typeface = typeface ?: Typeface.DEFAULT_BOLD
        }
    }
}
