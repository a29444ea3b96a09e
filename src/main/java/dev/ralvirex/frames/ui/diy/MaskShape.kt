package dev.ralvirex.frames.ui.diy

/** Shape a photo layer is clipped to ([MaskShapes]). Persisted by name. */
enum class MaskShape { NONE, CIRCLE, SQUIRCLE, HEXAGON, STAR, HEART }
