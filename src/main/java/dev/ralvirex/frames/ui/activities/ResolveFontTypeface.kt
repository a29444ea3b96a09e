package dev.ralvirex.frames.ui.activities

import android.graphics.Typeface

/**
 * Resolve a font key to a [Typeface] through [resolveTypefaceCachedByKey];
 * returns null if resolving fails.
 */
internal fun DepthClockStudioActivity.resolveFontTypeface(fontKey: String): Typeface? {
    // Any Throwable becomes null, so callers must supply their own fallback.
    return runCatching { resolveTypefaceCachedByKey(fontKey) }.getOrNull()
}
