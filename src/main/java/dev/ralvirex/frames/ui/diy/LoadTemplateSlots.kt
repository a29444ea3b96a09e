/*
 * Renders each slot layer on the Default dispatcher, returning layer-render pairs in input order
 * for committing.
 */
package dev.ralvirex.frames.ui.diy

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun buildSlotRenders(slots: List<DiyLayer.ImageLayer>) =
    withContext(Dispatchers.Default) {
        slots.map { it to it.buildRender() }
    }
