package dev.ralvirex.frames.ui.activities

/**
 * Only releases the export busy state; shows no message of its own.
 */
private fun WallpaperEditorActivity.applyWallpaperDone() {
    setExportBusy(false)
}
