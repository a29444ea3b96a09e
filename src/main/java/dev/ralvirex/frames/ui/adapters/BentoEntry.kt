/*
 * Models favorites grid entries: a deck holding several wallpapers, or one wallpaper.
 */
package dev.ralvirex.frames.ui.adapters

import dev.ralvirex.frames.data.models.Wallpaper

sealed class BentoEntry {
    data class Deck(val wallpapers: List<Wallpaper>): BentoEntry()
    data class Wall(val wallpaper: Wallpaper): BentoEntry()
}
