/*
 * Minimal premium flag, paired with a string naming its source.
 */
package dev.ralvirex.frames.data.realtime

data class PremiumStatus(
    val isPremium: Boolean,
    val source: String
)
