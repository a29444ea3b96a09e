package dev.ralvirex.frames.ui.diy

/** Entrance animation of a layer; [DiyEffects] computes each one. Persisted by name. */
enum class DiyEffect { NONE, FADE, ZOOM, SLIDE_LEFT, SLIDE_RIGHT, SLIDE_TOP, SLIDE_BOTTOM, BOUNCE, SPIN, FLIP, SWING, SHAKE }
