package validation

import android.content.Context
import dev.ralvirex.frames.R
import dev.ralvirex.frames.extensions.resources.sanitizeError
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** An http(s) URL with a host. */
fun String.isValidUrl(): Boolean = trim().toHttpUrlOrNull()?.host?.isNotEmpty() == true

/** An http(s) URL that names a file (a non-empty last path segment). */
fun String.isValidWallpaperURLFormat(): Boolean =
    isValidUrl() && trim().toHttpUrlOrNull()?.pathSegments?.lastOrNull()?.isNotEmpty() == true

/** An error message fit to show, or a generic one. */
fun cleanupForDisplayedValue(context: Context?, message: String?): String =
    sanitizeError(message, context) ?: context?.getString(R.string.unexpected_error_occurred) ?: "Unexpected error"
