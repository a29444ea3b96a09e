package editor

import effects.BlurType
import effects.ColorGrade
import effects.EditorFilter

/** One undo step of the image editor: every setting before a change. */
data class EditorState(
    val blurRadius: Int,
    val blurType: BlurType,
    val grainAmount: Float,
    val saturation: Float,
    val brightness: Float,
    val contrast: Float,
    val activeFilter: EditorFilter,
    val pixelSize: Int,
    val glassEnabled: Boolean,
    val glassBlur: Int,
    val glassReed: Int,
    val glassDistortion: Int,
    val glassLighting: Int,
    val vignetteAmount: Float,
    val colorGrade: ColorGrade,
    val glitchIntensity: Int,
    val usePng: Boolean,
)
