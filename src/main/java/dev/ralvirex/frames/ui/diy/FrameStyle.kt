package dev.ralvirex.frames.ui.diy

/** Frame drawn around a photo layer ([FrameStyles]). Persisted by name. */
enum class FrameStyle { NONE, BORDER, POLAROID, FILM, STAMP, WINDOW, SOFT, DARK, HEART, ROUNDED }
