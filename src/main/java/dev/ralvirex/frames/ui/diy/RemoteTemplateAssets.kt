/*
 * Makes sure the art a photo-styled template needs is on disk. It compares the file list in
 * templateAssets with RemoteAssetCache to find missing files. It then downloads each one on the IO
 * dispatcher with the shared OkHttp client, using the base address from resources plus the file
 * name.
 */
package dev.ralvirex.frames.ui.diy

import android.content.Context
import core.RemoteAssetCache
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.network.SharedHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Art of the photo-styled templates, fetched from the asset server (R.string.diy_assets_url)
 * the first time such a template is opened.
 */
object RemoteTemplateAssets {

    /** Template id to the files it needs. */
    val templateAssets: Map<String, List<String>> = mapOf(
        "warm_memories" to listOf("diy_knit_bg.png"),
        "gallery_wall" to listOf("diy_gallery_bg.png", "diy_gallery_frame_steel.png", "diy_gallery_frame_oak.png",
            "diy_gallery_frame_stone.png"),
        "soft_days" to listOf("diy_blanket_bg.png", "diy_blanket_card_top.png", "diy_blanket_card_mid.png",
            "diy_blanket_card_bottom.png"),
        "morning_cafe" to listOf("diy_cafe_bg.png", "diy_cafe_card.png"),
        "dream_softly" to listOf("diy_silk_bg.png", "diy_silk_card.png"),
        "sweet_little_days" to listOf("diy_pattern_bg.png", "diy_pattern_card.png"),
        "denim_pocket" to listOf("diy_denim_bg.png", "diy_denim_pocket.png"),
    )

    /**
     * Returns the names of this template's files that are not cached yet. A template id with no
     * entry gives an empty list.
     */
    fun missingAssets(context: Context, template: DiyTemplates.DiyTemplate): List<String> =
        templateAssets[template.id].orEmpty().filter { !RemoteAssetCache.file(context, template.id, it).exists() }

    /** Downloads what [template] still misses; true when it has every file. */
    suspend fun download(context: Context, template: DiyTemplates.DiyTemplate): Boolean = withContext(Dispatchers.IO) {
        val base = context.getString(R.string.diy_assets_url)
        // all() stops at the first failed file and leaves the rest for a later call. It returns
        // true for an empty list, so a fully cached template succeeds without touching the
        // network.
        missingAssets(context, template).all { name ->
            val target = RemoteAssetCache.file(context, template.id, name)
            // The body is written to this .part file first, and only the rename gives it the name
            // missingAssets checks. A half-written download therefore never counts as present.
            val part = RemoteAssetCache.file(context, template.id, "$name.part")
            // Network, HTTP-status and IO errors all become false here instead of propagating.
            runCatching {
                target.parentFile?.mkdirs()
                SharedHttpClient.SHARED.newCall(Request.Builder().url(base + name).build()).execute().use { response ->
                    check(response.isSuccessful) { "HTTP ${response.code}" }
                    part.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
                }
                part.renameTo(target)
            }.getOrDefault(false)
        }
    }
}
