package naming

import android.net.Uri
import java.security.MessageDigest

/**
 * The file name and extension (with its dot) of the last path segment of this URL; the extension
 * is ".jpg" when the segment has none.
 */
fun String.getNameAndExtension(): Pair<String, String> {
    val segment = runCatching { Uri.parse(this).lastPathSegment }.getOrNull()
        ?: substringBefore('?').substringAfterLast('/')
    val clean = segment.replace(Regex("[\\\\/:*?\"<>|]"), "_").trim().ifEmpty { "wallpaper" }
    val dot = clean.lastIndexOf('.')
    return if (dot > 0 && dot < clean.length - 1) clean.substring(0, dot) to clean.substring(dot)
    else clean to ".jpg"
}

/** A short suffix that is always the same for the same URL (8 hex digits of its SHA-1). */
fun urlHashSuffix(url: String): String =
    MessageDigest.getInstance("SHA-1").digest(url.toByteArray(Charsets.UTF_8))
        .take(4).joinToString("") { "%02x".format(it) }
