package dev.ralvirex.frames.data.models

import depthconfig.DepthConfig
import mapping.ConfigMapper
import org.json.JSONObject

data class DepthStyle(
    val id: String,
    val name: String,
    val tags: List<String> = emptyList(),
    val pro: Boolean = false,
    val freeAccess: Boolean = false,
    val watchAd: Boolean = false,
    val freeFallback: String? = null,
    val hidden: Boolean = false,
    private val config: JSONObject
) {
    /**
     * Checks the raw JSON keys, not the mapped config.
     */
    fun has(key: String): Boolean = config.has(key)

    // Falls back to the font family of a default config
    val fontFamily: String
        get() = config.optString("fontFamily", DepthConfig().fontFamily)

    /**
     * Each call stamps importedAt with the current time, so two configs built from the same style
     * are never equal.
     */
    fun toConfig(sourceHash: String = ""): DepthConfig =
        ConfigMapper.toMap(config).copy(
            sourceHash = sourceHash,
            importedAt = System.currentTimeMillis()
        )
}
