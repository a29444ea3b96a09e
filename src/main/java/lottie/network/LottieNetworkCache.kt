/*
 * Keeps one untyped target that each interface method casts to the type it needs, so an instance
 * only works for the methods that match what was stored there. The file-cache path runs from
 * writeToCache to cacheFileName to a file inside getNetworkCacheDir. findCachedFile later looks
 * for the finished, non-temp name in that same directory. getNetworkCacheDir needs target to be an
 * h5.l_2, and setProductList overwrites target. The static helpers build cache file names and a
 * codec string, and supportsFormat rates image MIME types by SDK level.
 */
package lottie.network

import app.dispatch.b0_2
import app.dispatch.l0_2
import android.graphics.Bitmap
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.gms.internal.play_billing.zzbt
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.onesignal.x2_2
import d6.i_2
import d6.j_2
import hb.m_2
import j.d0_2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.Optional
import p.w_2
import p3.e_2
import t0.b2_2
import t0.u_2
import t0.v0_2
import ta.g_2
import tb.f_2
import tb.h_2
import tb.k
import x1.o_2
import z6.q_2

/**
 * Shared holder whose [target] is interpreted differently by each implemented role.
 */
class LottieNetworkCache : OnCompleteListener<Any?>, i_2, e9.a_2, u_2, i2.c_2, w_2, e_2, f_2<Any?, Any?>,
    k<d6.d0_2, Optional<Any?>> {

    /**
     * A constructor or setProductList assigns this, and each method casts it, so calling a method
     * whose expected type differs fails with a cast exception.
     */
    @JvmField
    var target: Any? = null

    /** Creates the holder for the role selected by [kind]. */
    constructor(kind: Int) {
        // Kinds 7, 8 and 13 pick specific objects, and any other kind falls through to an m_2.
        target = when (kind) {
            7 -> Any()
            8 -> f2.d_2(12)
            13 -> HashSet<Any?>()
            else -> m_2(gb.d_2.i)
        }
    }

    constructor(value: Any?) {
        target = value
    }

    /**
     * Leaves target null, so every casting method fails until target is assigned.
     */
    constructor()

    override fun a(level: Int) {}

    override fun c(menu: p.l_2, allMenusAreClosing: Boolean) {
        (target as d0_2).w(menu)
    }

    override fun d(key: d6.b_2): d6.c_2? {
        return null
    }

    /**
     * Together with f, m and p this describes a single entry at time 0: e(-5) gives 0, while e(0)
     * or any later time gives -1.
     */
    override fun e(timeUs: Long): Int {
        if (timeUs < 0L) {
            return 0
        }
        return -1
    }

    override fun f(index: Int): Long {
        // Only index 0 is expected; the check goes to a2.a_2.c, and the time returned is always 0.
        a2.a_2.c(index == 0)
        return 0L
    }

    @Suppress("UNCHECKED_CAST")
    override fun g(value: d6.d0_2): Optional<Any?> {
        // A null result from target's g becomes Optional.empty().
        return Optional.ofNullable((target as k<d6.d0_2, Any?>).g(value))
    }

    override fun h(view: View, insets: b2_2): b2_2 {
        val layout = target as CoordinatorLayout
        // Work is done only when the insets differ from those stored in layout.R, so repeated
        // identical insets cause no relayout.
        if (!Objects.equals(layout.R, insets)) {
            layout.R = insets
            val drawStatusBar = insets.d() > 0
            layout.S = drawStatusBar
            // The layout keeps drawing if insets.d() is positive or it has a background.
            layout.setWillNotDraw(!drawStatusBar && layout.background == null)
            val impl = insets.a
            if (!impl.m()) {
                val childCount = layout.childCount
                for (index in 0 until childCount) {
                    val child = layout.getChildAt(index)
                    v0_2.a
                    if (child.fitsSystemWindows && (child.layoutParams as g0.e_2).a != null && impl.m()) {
                        break
                    }
                }
            }
            layout.requestLayout()
        }
        // The insets are returned unchanged, so none are consumed here.
        return insets
    }

    override fun i(key: d6.b_2, bitmap: Bitmap, extras: Map<String, Any>) {
        // The size is computed here before it is handed to target with the other arguments.
        val size = k8.b_2.i(bitmap)
        (target as j_2).i(key, bitmap, extras, size)
    }

    override fun k(call: tb.w_2<Any?>): Any? {
        val result = h_2(call)
        // The result is registered on the call through D0 before it is returned.
        call.D0(g7.a_2(23, result))
        return result
    }

    override fun l(): Type {
        return target as Type
    }

    @Suppress("UNCHECKED_CAST")
    override fun m(timeUs: Long): List<Any?> {
        // Non-negative times get target's list, and negative times get an empty list.
        if (timeUs >= 0L) {
            return target as List<Any?>
        }
        return Collections.emptyList()
    }

    override fun n(): String {
        val prefsName = x2_2.a
        // Falls back to "en" when no PREFS_OS_LANGUAGE value is stored.
        return x2_2.e(prefsName, "PREFS_OS_LANGUAGE", "en")
    }

    override fun o(menu: p.l_2): Boolean {
        val callback = (target as d0_2).P.callback
        // Returns true even when the window has no callback.
        callback?.onMenuOpened(108, menu)
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<Any?>) {
        // An error always wins and produces a failure. Without one, n() true resumes through
        // continuation.n(null); otherwise the value from l() resumes as success.
        val error = task.k()
        val continuation = target as g_2<Any?>
        if (error == null) {
            if (task.n()) {
                continuation.n(null)
                return
            }
            continuation.resumeWith(Result.success(task.l()))
            return
        }
        continuation.resumeWith(Result.failure(error))
    }

    override fun p(): Int {
        return 1
    }

    fun findCachedFile(cacheKey: String): File? {
        // Checks JSON, then ZIP, then GZIP using non-temp names, so a file still under a .temp
        // name is never returned; yields null if none exists.
        val jsonFile = File(getNetworkCacheDir(), cacheFileName(cacheKey, CacheFormat.JSON, false))
        if (jsonFile.exists()) {
            return jsonFile
        }

        val zipFile = File(getNetworkCacheDir(), cacheFileName(cacheKey, CacheFormat.ZIP, false))
        if (zipFile.exists()) {
            return zipFile
        }

        val gzipFile = File(getNetworkCacheDir(), cacheFileName(cacheKey, CacheFormat.GZIP, false))
        if (gzipFile.exists()) {
            return gzipFile
        }

        return null
    }

    fun getNetworkCacheDir(): File {
        val provider = target as h5.l_2
        val cacheDir = File(provider.E.cacheDir, "lottie_network_cache")
        // A plain file with the directory's name is deleted so mkdirs can create the directory;
        // mkdirs' result is not checked.
        if (cacheDir.isFile) {
            cacheDir.delete()
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        return cacheDir
    }

    fun setProductList(products: List<q_2>?) {
        if (products == null || products.isEmpty()) {
            throw IllegalArgumentException("Product list cannot be empty.")
        }
        val productTypes = HashSet<String?>()
        for (product in products) {
            // play_pass_subs is left out of the count, so "subs" plus "play_pass_subs" passes, but
            // "subs" plus "inapp" throws. Duplicate types collapse in the set.
            if ("play_pass_subs" != product.b) {
                productTypes.add(product.b)
            }
        }
        if (productTypes.size > 1) {
            throw IllegalArgumentException("All products should be of the same product type.")
        }
        target = zzbt.n(products)
    }

    fun supportsFormat(format: o_2): Int {
        val mimeType = format.n
        // A null MIME type, or one rejected by x1.d0_2.j, gets e(0,0,0,0).
        if (mimeType != null && x1.d0_2.j(mimeType)) {
            val sdkInt = l0_2.a
            when (mimeType) {
                "image/avif" -> if (sdkInt >= 34) {
                    return com.google.android.gms.internal.play_billing.b_2.e(4, 0, 0, 0)
                }
                "image/heic", "image/heif" -> if (sdkInt >= 26) {
                    return com.google.android.gms.internal.play_billing.b_2.e(4, 0, 0, 0)
                }
                "image/jpeg", "image/webp", "image/bmp", "image/png" ->
                    return com.google.android.gms.internal.play_billing.b_2.e(4, 0, 0, 0)
            }
            // Listed types on an SDK that is too old also land here, for example image/heic on SDK
            // 25.
            return com.google.android.gms.internal.play_billing.b_2.e(1, 0, 0, 0)
        }
        return com.google.android.gms.internal.play_billing.b_2.e(0, 0, 0, 0)
    }

    @Throws(IOException::class)
    fun writeToCache(cacheKey: String, source: InputStream, format: CacheFormat): File {
        // Writes under the temp name, so findCachedFile does not see this file.
        val file = File(getNetworkCacheDir(), cacheFileName(cacheKey, format, true))
        try {
            FileOutputStream(file).use {
                // Copies in 1024-byte chunks until read returns -1.
                val buffer = ByteArray(1024)
                var length = source.read(buffer)
                while (length != -1) {
                    it.write(buffer, 0, length)
                    length = source.read(buffer)
                }
                it.flush()
            }
        } finally {
            // The source is closed even when writing throws; use closes the output stream.
            source.close()
        }

        return file
    }

    companion object {
        @JvmStatic
        fun build(source: p7.m_2): y1.d_2 {
            p5.l_2(2)
            HashMap<Any?, Any?>()
            throw NullPointerException()
        }

        @JvmStatic
        fun cacheFileName(cacheKey: String, format: CacheFormat, temp: Boolean): String {
            var extension = format.extension
            if (temp) {
                // For example, ".json" becomes ".temp.json".
                extension = ".temp$extension"
            }

            var safeName = cacheKey.replace("\\W+".toRegex(), "")
            val charactersToTrim = 242 - extension.length // Maximum allowed name is 255, minus the length of lottie_cache_.
            // With ".temp.json" (10 characters), the limit is 232.
            if (safeName.length > charactersToTrim) {
                try {
                    // A name over the limit becomes its 32-character MD5 hex string. If MD5 is
                    // unavailable, the name is cut to the limit instead. The bytes use the
                    // platform default charset.
                    val messageDigest = MessageDigest.getInstance("MD5")
                    messageDigest.digest(safeName.toByteArray()).also {
                        val sb = StringBuilder()
                        for (i in it.indices) {
                            sb.append(String.format("%02x", it[i]))
                        }
                        safeName = sb.toString()
                    }
                } catch (e: NoSuchAlgorithmException) {
                    safeName = safeName.substring(0, charactersToTrim)
                }
            }

            return "lottie_cache_$safeName$extension"
        }

        @JvmStatic
        fun parseCodecs(data: b0_2): LottieNetworkCache? {
            data.G(2)
            val header = data.t()
            // For example, header 16 gives profile 8. A next value of 48 gives (48 shr 3) and 31 =
            // 6, plus header's low bit as bit 5 (0 here), so level 6.
            val profile = header shr 1
            val level = ((data.t() shr 3) and 0x1f) or ((header and 1) shl 5)
            val codecPrefix: String
            // Profiles 4, 5, 7 and 8 map to dvhe, 9 to dvav and 10 to dav1; any other profile
            // returns null.
            if (profile != 4 && profile != 5 && profile != 7 && profile != 8) {
                if (profile == 9) {
                    codecPrefix = "dvav"
                } else {
                    if (profile != 10) {
                        return null
                    }
                    codecPrefix = "dav1"
                }
            } else {
                codecPrefix = "dvhe"
            }
            // Values below 10 are zero-padded to two digits, so profile 8 and level 6 append
            // ".08.06".
            val codecs = z.e_2.c(codecPrefix)
                .append(if (profile < 10) ".0" else ".").append(profile)
                .append(if (level < 10) ".0" else ".").append(level)
                .toString()
            // The codec string becomes the new instance's target.
            return LottieNetworkCache(codecs)
        }
    }
}
