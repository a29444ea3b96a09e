/*
 * Keeps the user's brand colors, fonts and logos: colors are a JSON array of ints in
 * SharedPreferences, while fonts and logos are copied into filesDir/brand_kit/fonts and
 * brand_kit/logos, with JSON metadata lists in the same preferences. Every read parses the stored
 * JSON afresh, and every write rewrites the whole array with apply(). A shared typeface cache
 * keyed by font key is filled by addFont and resolveFontTypeface and emptied per font by
 * removeFont. Access is gated by a resource flag plus the premium preference.
 */
package dev.ralvirex.frames.data

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import dev.ralvirex.frames.R
import dev.ralvirex.frames.utils.ReleaseSafeLog
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Brand Kit: the user's own colors, fonts and logos, kept in app-private storage
 * (files + SharedPreferences).
 */
object BrandKit {

    private const val PREFS = "brand_kit"
    private const val KEY_COLORS = "colors"
    private const val KEY_FONTS = "fonts"
    private const val KEY_LOGOS = "logos"
    /**
     * Applied in addColor after the new color is moved to the front, so the oldest color drops off
     * when a seventeenth is added.
     */
    private const val MAX_COLORS = 16

    /** Prefix marking font keys that refer to Brand Kit fonts. */
    const val BRAND_FONT_PREFIX = "brandfont_"

    private const val DIR = "brand_kit"
    private const val FONTS_DIR = "fonts"
    private const val LOGOS_DIR = "logos"

    /**
     * For example, id "rs_ff" gives the key "brandfont_rs_ff", and resolveFontTypeface strips the
     * prefix to get back the id.
     */
    data class BrandFont(val id: String, val name: String, val ext: String) {
        val fontKey: String get() = BRAND_FONT_PREFIX + id
    }

    data class BrandLogo(val id: String, val name: String)

    /**
     * Concurrent map, so lookups and inserts from different threads don't corrupt it; keys are
     * full font keys, not bare ids.
     */
    private val typefaceCache = ConcurrentHashMap<String, Typeface>()

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Creates the directory on each call if it is missing; the result of mkdirs is not checked.
     */
    private fun dir(context: Context, sub: String): File =
        File(File(context.applicationContext.filesDir, DIR), sub).apply { if (!exists()) mkdirs() }

    /**
     * Base-36 milliseconds, an underscore, then a hex value from 0 to 65535; for example 1000 ms
     * and 255 give "rs_ff".
     */
    private fun newId(): String =
        System.currentTimeMillis().toString(36) + "_" + (0..0xFFFF).random().toString(16)

    /** True if [fontKey] refers to a font stored in the Brand Kit. */
    fun isBrandFontKey(fontKey: String?): Boolean = fontKey?.startsWith(BRAND_FONT_PREFIX) == true

    // ---- Colors ----

    fun colors(context: Context): List<Int> = runCatching {
        // A malformed stored value or a non-int entry makes the whole list empty rather than
        // partial.
        val arr = JSONArray(prefs(context).getString(KEY_COLORS, "[]"))
        (0 until arr.length()).map { arr.getInt(it) }
    }.getOrDefault(emptyList())

    fun addColor(context: Context, color: Int) {
        // Removing first moves a duplicate to the front instead of storing it twice; for example
        // [A,B,C] plus B gives [B,A,C].
        val list = colors(context).toMutableList().apply {
            remove(color)
            add(0, color)
        }.take(MAX_COLORS)
        val arr = JSONArray()
        list.forEach { arr.put(it) }
        prefs(context).edit().putString(KEY_COLORS, arr.toString()).apply()
    }

    fun removeColor(context: Context, color: Int) {
        val arr = JSONArray()
        // Drops every entry equal to the color, then rewrites the array.
        colors(context).filter { it != color }.forEach { arr.put(it) }
        prefs(context).edit().putString(KEY_COLORS, arr.toString()).apply()
    }

    // ---- Fonts ----

    fun fonts(context: Context): List<BrandFont> = runCatching {
        val arr = JSONArray(prefs(context).getString(KEY_FONTS, "[]"))
        (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            // A missing id throws and empties the whole list; a missing ext falls back to ttf.
            BrandFont(o.getString("id"), o.optString("name"), o.optString("ext", "ttf"))
        }
    }.getOrDefault(emptyList())

    fun fontById(context: Context, id: String): BrandFont? = fonts(context).firstOrNull { it.id == id }

    fun fontFile(context: Context, id: String, ext: String): File = File(dir(context, FONTS_DIR), "$id.$ext")

    /** Copies a picked font file in and registers it. Returns the new font, or null on failure. */
    fun addFont(context: Context, source: Uri, displayName: String, ext: String = "ttf"): BrandFont? = runCatching {
        val id = newId()
        // "OTF" becomes "otf", while "woff" or any other extension is stored as "ttf".
        val safeExt = ext.lowercase(Locale.ROOT).let { if (it == "otf" || it == "ttf") it else "ttf" }
        val dest = fontFile(context, id, safeExt)
        // A null stream returns null before the destination file is opened.
        val input = context.contentResolver.openInputStream(source) ?: return@runCatching null
        input.use { ins -> dest.outputStream().use { outs -> ins.copyTo(outs) } }
        // Validate the font actually loads before keeping it.
        val typeface = runCatching { Typeface.createFromFile(dest) }.getOrNull()
        // Failing to load, or getting the default face back, counts as invalid; the copied file is
        // deleted and no metadata is written.
        if (typeface == null || typeface == Typeface.DEFAULT) {
            dest.delete()
            return@runCatching null
        }
        val font = BrandFont(id, displayName.ifBlank { "Custom font" }, safeExt)
        // Seeding the cache lets a later resolveFontTypeface skip reading the file again.
        typefaceCache[font.fontKey] = typeface
        val arr = JSONArray(prefs(context).getString(KEY_FONTS, "[]"))
        arr.put(JSONObject().put("id", id).put("name", font.name).put("ext", safeExt))
        prefs(context).edit().putString(KEY_FONTS, arr.toString()).apply()
        font
    }.onFailure { ReleaseSafeLog.e("BrandKit", "addFont failed: ${it.message}") }.getOrNull()

    fun removeFont(context: Context, id: String) {
        // The remaining list is computed first; the file and cache entry are dropped only if the
        // id exists, but the metadata is rewritten either way.
        val remaining = fonts(context).filter { it.id != id }
        fonts(context).firstOrNull { it.id == id }?.let {
            runCatching { fontFile(context, id, it.ext).delete() }
            typefaceCache.remove(it.fontKey)
        }
        val arr = JSONArray()
        remaining.forEach { arr.put(JSONObject().put("id", it.id).put("name", it.name).put("ext", it.ext)) }
        prefs(context).edit().putString(KEY_FONTS, arr.toString()).apply()
    }

    /** Resolves a brand font key to a Typeface, caching loaded faces. Null if missing/invalid. */
    fun resolveFontTypeface(context: Context, fontKey: String): Typeface? {
        // Non-brand keys return null so callers can use their own font handling.
        if (!isBrandFontKey(fontKey)) return null
        // A cache hit skips both the preferences and the disk.
        typefaceCache[fontKey]?.let { return it }
        val id = fontKey.removePrefix(BRAND_FONT_PREFIX)
        val font = fontById(context, id) ?: return null
        val file = fontFile(context, id, font.ext)
        // Metadata without a file yields null and nothing is cached, so later calls check again.
        if (!file.exists()) return null
        val tf = runCatching { Typeface.createFromFile(file) }.getOrNull() ?: return null
        typefaceCache[fontKey] = tf
        return tf
    }

    // ---- Logos ----

    fun logos(context: Context): List<BrandLogo> = runCatching {
        val arr = JSONArray(prefs(context).getString(KEY_LOGOS, "[]"))
        (0 until arr.length()).map { arr.getJSONObject(it).let { o -> BrandLogo(o.getString("id"), o.optString("name")) } }
    }.getOrDefault(emptyList())

    fun logoFile(context: Context, id: String): File = File(dir(context, LOGOS_DIR), "$id.png")

    fun addLogo(context: Context, source: Uri, displayName: String): BrandLogo? = runCatching {
        val id = newId()
        val dest = logoFile(context, id)
        val input = context.contentResolver.openInputStream(source) ?: return@runCatching null
        // Bytes are copied unchanged with no validation, and always saved under a .png name.
        input.use { ins -> dest.outputStream().use { outs -> ins.copyTo(outs) } }
        val logo = BrandLogo(id, displayName.ifBlank { "Logo" })
        val arr = JSONArray(prefs(context).getString(KEY_LOGOS, "[]"))
        arr.put(JSONObject().put("id", id).put("name", logo.name))
        prefs(context).edit().putString(KEY_LOGOS, arr.toString()).apply()
        logo
    }.onFailure { ReleaseSafeLog.e("BrandKit", "addLogo failed: ${it.message}") }.getOrNull()

    fun removeLogo(context: Context, id: String) {
        // Delete errors are ignored, and the metadata entry is removed regardless.
        runCatching { logoFile(context, id).delete() }
        val arr = JSONArray()
        logos(context).filter { it.id != id }.forEach { arr.put(JSONObject().put("id", it.id).put("name", it.name)) }
        prefs(context).edit().putString(KEY_LOGOS, arr.toString()).apply()
    }

    // ---- Feature flag ----

    /** True when the build enables the Brand Kit feature. */
    fun isFeatureEnabled(context: Context): Boolean =
        runCatching { context.resources.getBoolean(dev.ralvirex.frames.R.bool.enable_brand_kit) }.getOrDefault(false)

    /** True only when the feature is enabled and the user has Premium. */
    fun isUnlocked(context: Context): Boolean = isFeatureEnabled(context) && Preferences(context).isPremium()
}
