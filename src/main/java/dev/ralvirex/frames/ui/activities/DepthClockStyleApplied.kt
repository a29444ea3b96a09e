/*
 * Clears any pending depth background and foreground, then relaunches the depth clock picker.
 */
package dev.ralvirex.frames.ui.activities

internal suspend fun ViewerActivity.depthClockStyleApplied() {
    pendingDepthBg = null
    pendingDepthFg = null
    launchDepthClockPicker()
}
