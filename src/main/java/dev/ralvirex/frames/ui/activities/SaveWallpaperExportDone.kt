/*
 * Marks the wallpaper export as finished by passing false to setExporting.
 */
package dev.ralvirex.frames.ui.activities

internal fun WallpaperEditorActivity.finishWallpaperExport() {
    this.setExporting(false)
}
