/*
 * Bundles an android Path with a drawScale float in one data class.
 */
package dev.ralvirex.frames.ui.editor

import android.graphics.Path

data class TextBrushStroke(
    val path: Path,
    val drawScale: Float
)
