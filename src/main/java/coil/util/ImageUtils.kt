/*
 * Static helpers for image loading: closing streams, guessing MIME types from URLs, keeping one
 * request manager per view, resolving sizes, and picking bitmap configs by API level.
 */
package coil.util

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.MimeTypeMap
import androidx.fragment.app.k0_2
import f6.v_2
import java.io.Closeable
import okhttp3.Headers

object ImageUtils {
    /**
     * Only checked exceptions are swallowed; RuntimeExceptions still reach the caller.
     */
    fun closeQuietly(closeable: Closeable) {
        try {
            closeable.close()
        } catch (e: RuntimeException) {
            throw e
        } catch (ignored: Exception) {
        }
    }

    fun getMimeType(map: MimeTypeMap, type: String?): String? {
        if (type.isNullOrBlank()) return null
        // The fragment is cut before the query, so "a/b.png?s=2#top" becomes "a/b.png".
        val file = '#'.let { c -> type.substringBefore(c).substringBefore('?') }
        // With no slash the whole string is kept, and with no dot the extension is empty;
        // "a/b.png" gives "b.png" and then "png".
        val extension = '/'.let { c -> file.substringAfterLast(c, file) }.substringAfterLast('.', "")
        return map.getMimeTypeFromExtension(extension)
    }

    /**
     * Double-checked under the view's lock, so concurrent callers get one instance, which is
     * registered as an attach listener before it is stored in the tag.
     */
    fun getRequestManager(view: View): v_2 {
        return (view.getTag(v5.a_2.coil_request_manager) as? v_2)
            ?: synchronized(view) {
            (view.getTag(v5.a_2.coil_request_manager) as? v_2)
                ?: v_2(view).also {
                    view.addOnAttachStateChangeListener(it)
                    view.setTag(v5.a_2.coil_request_manager, it)
                }
        }
    }

    fun isAndroidAsset(uri: Uri): Boolean {
        // A file URI with no path segments is not an asset.
        return uri.scheme == "file" && uri.pathSegments.firstOrNull() == "android_asset"
    }

    // Pixel sizes give their value; otherwise the scale's ordinal selects the lower or upper bound.
    fun resolveSize(size: p7.i_2, default: g6.g_2): Int {
        return when (size) {
            is g6.a_2 -> size.j
            else -> when (default.ordinal) {
                // Ordinal 0 gives the smallest Int and 1 the largest; any other ordinal throws
                // k0_2.
                0 -> Int.MIN_VALUE
                1 -> Int.MAX_VALUE
                else -> throw k0_2()
            }
        }
    }

    /**
     * RGBA_F16 is accepted only on API 26 and above.
     */
    val SUPPORTED_CONFIGS = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        arrayOf(Bitmap.Config.ARGB_8888, Bitmap.Config.RGBA_F16)
    } else {
        arrayOf(Bitmap.Config.ARGB_8888)
    }
    val DEFAULT_CONFIG = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Bitmap.Config.HARDWARE
    } else {
        Bitmap.Config.ARGB_8888
    }
    /**
     * One empty header set built once and shared.
     */
    val EMPTY_HEADERS: Headers = Headers.Builder().build()
}
