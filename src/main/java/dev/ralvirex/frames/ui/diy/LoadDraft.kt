/*
 * Loads the saved composition named "diy_draft" through DiyComposition.
 */
package dev.ralvirex.frames.ui.diy

fun DiyWallpaperActivity.loadDraft() = DiyComposition.load(this, "diy_draft")
