/*
 * Saves the picked bitmaps as a flip-card set through FlipCardStorage, with its count, transition,
 * saver flag and target screen.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Bitmap
import dev.ralvirex.frames.ui.live.FlipCardSet
import dev.ralvirex.frames.ui.live.FlipCardStorage

internal fun FlipCardPickerActivity.saveWallpaperSet(
    bmps: List<Bitmap>,
    transition: String,
    saver: Boolean,
    targetScreen: String,
): Boolean = FlipCardStorage.save(
    this,
    bmps,
    FlipCardSet(bmps.size, transition, saver, targetScreen),
)
