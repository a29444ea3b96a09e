/*
 * Selects up to 60 wallpapers for a daily personalized feed. It keeps those whose collections
 * share a tag with the selected set, then orders them by mood score with a shuffle inside each
 * score band, or by a plain shuffle when no mood is given. Seeding from todaySeed gives the same
 * order for the same seed and input.
 */
package dev.ralvirex.frames.ui.fragments

import dev.ralvirex.frames.data.models.Wallpaper
import java.util.Random

internal fun MeFragment.personalizedWallpapers(
    snapshot: List<Wallpaper>,
    mood: String,
    todaySeed: Long,
    selectedLower: Set<String>,
    colorSnapshot: Map<String, Int>,
): List<Wallpaper> {
    // Tags are split on commas or pipes, then trimmed and lowercased, so selectedLower must
    // already be lowercase to match; null collections match nothing.
    val matched = snapshot.filter { wallpaper ->
        val collections = (wallpaper.collections ?: "")
            .split(",", "|")
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
        collections.any { it in selectedLower }
    }
    return if (mood.isNotEmpty()) {
        val moodKeywords = moodToKeywords(mood)
        // One generator shared by all score groups, so the daily order stays stable
        val rng = Random(todaySeed)
        // Scores run 0 to 3, and a wallpaper scoring 3 (keyword plus color) lands ahead of every
        // score-2 wallpaper.
        matched
            .map { wallpaper ->
                // A keyword match in the collections counts 2, a matching color 1
                val moodScore = run {
                    var score = 0
                    // This is a substring test on the whole lowercased collections string, not a
                    // per-tag test like the filter above.
                    if ((wallpaper.collections ?: "").lowercase().let { col ->
                            moodKeywords.any { kw -> col.contains(kw) }
                        }) {
                        score += 2
                    }
                    // A wallpaper whose url has no entry in colorSnapshot gets no color point.
                    val color = colorSnapshot[wallpaper.url]
                    if (color != null && colorMatchesMood(color, mood)) {
                        score++
                    }
                    score
                }
                moodScore to wallpaper
            }
            .groupBy { (score, _) -> score }
            .entries
            .sortedByDescending { (score, _) -> score }
            .flatMap { (_, entries) ->
                entries.map { it.second }.shuffled(rng)
            }
            .take(60)
    } else {
        // Without a mood, the matched list is shuffled with the day's seed.
        matched
            .shuffled(Random(todaySeed))
            .take(60)
    }
}
