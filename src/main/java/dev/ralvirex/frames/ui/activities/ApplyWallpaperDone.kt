/*
 * Ends a wallpaper export by clearing the editor's exporting state.
 */
package dev.ralvirex.frames.ui.activities

internal fun WallpaperEditorActivity.applyWallpaperDone() {
    setExporting(false)
}
