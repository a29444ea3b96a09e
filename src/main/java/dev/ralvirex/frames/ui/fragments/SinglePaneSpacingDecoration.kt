/*
 * Spaces grid cells after the headers, giving outer edges the full spacing and sharing inner gaps
 * between adjacent columns.
 */
package dev.ralvirex.frames.ui.fragments

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class SinglePaneSpacingDecoration(
    private val headerCount: Int,
    private val cols: Int,
    private val spacing: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val position = parent.getChildAdapterPosition(view)
        // Column math assumes each header fills a whole row, as SinglePaneSpanSizeLookup arranges.
        if (position < headerCount || position == RecyclerView.NO_POSITION) return
        val col = (position - headerCount) % cols
        // Example: cols=2, spacing=10 gives col 0 left 10, right 5, and col 1 left 5, right 10.
        outRect.left = spacing - col * spacing / cols
        outRect.right = (col + 1) * spacing / cols
        if ((position - headerCount) < cols) {
            outRect.top = spacing
        }
        outRect.bottom = spacing
    }
}
