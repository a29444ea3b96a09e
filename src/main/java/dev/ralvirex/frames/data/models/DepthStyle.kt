package dev.ralvirex.frames.data.models

import dev.ralvirex.frames.ui.live.DepthClockConfig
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
        get() = config.optString("fontFamily", DepthClockConfig().fontFamily)

    /**
     * Each call stamps createdAtMs with the current time, so two configs built from the same
     * style are never equal.
     */
    fun toConfig(sourceHash: String = ""): DepthClockConfig =
        DepthClockConfig.fromJson(config).copy(
            sourceHash = sourceHash,
            createdAtMs = System.currentTimeMillis()
        )
}
