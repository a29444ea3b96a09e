package dev.ralvirex.frames.ui.live

import org.json.JSONObject

/**
 * A saved flip-card wallpaper: [count] photos (FlipCardStorage's wall_0 ... wall_<count-1>), the
 * [transition] FlipRenderer plays between them ("flip", "fade", "slide" or "peel"), whether the
 * battery [saver] stops the tilt while the device saves power, and the [targetScreen]
 * ("home", "lock" or "both").
 */
data class FlipCardSet(
    val count: Int,
    val transition: String,
    val saver: Boolean,
    val targetScreen: String,
) {
    fun toJson(): JSONObject = JSONObject()
        .put(KEY_COUNT, count)
        .put(KEY_TRANSITION, transition)
        .put(KEY_SAVER, saver)
        .put(KEY_TARGET, targetScreen)

    companion object {
        private const val KEY_COUNT = "count"
        private const val KEY_TRANSITION = "transition"
        private const val KEY_SAVER = "saver"
        private const val KEY_TARGET = "targetScreen"

        fun fromJson(json: JSONObject) = FlipCardSet(
            count = json.getInt(KEY_COUNT),
            transition = json.optString(KEY_TRANSITION, "flip"),
            saver = json.optBoolean(KEY_SAVER, false),
            targetScreen = json.optString(KEY_TARGET, "both"),
        )
    }
}
