/*
 * Sorts Wallpaper items by comparing their names after applying the lower extension.
 */
package dev.ralvirex.frames.ui.fragments

import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.extensions.resources.lower
import java.util.Comparator

// Orders favorites by their lower-cased name.
internal class FavoritesNameComparator : Comparator<Wallpaper> {
    override fun compare(first: Wallpaper, second: Wallpaper): Int {
        // Returns zero when both names match after lower; otherwise compareValues gives their
        // natural String order.
        return compareValues(first.name.lower(), second.name.lower())
    }
}
