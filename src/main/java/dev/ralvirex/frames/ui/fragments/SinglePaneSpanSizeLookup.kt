/*
 * Gives each of the first headerCount positions a full row and every later item a single cell.
 */
package dev.ralvirex.frames.ui.fragments

import androidx.recyclerview.widget.GridLayoutManager

internal class SinglePaneSpanSizeLookup(
    private val headerCount: Int,
    private val cols: Int,
) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int =
        if (position < headerCount) cols else 1
}
