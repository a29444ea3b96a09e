package dev.ralvirex.frames.ui.decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

// Grid item decoration that spaces items evenly, taking each item's span index and size into account.
// Without includeEdge only the gaps between items are spaced, not the grid's outer edges.
internal class GridSpacingItemDecoration(
    private val columnsCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean = true,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views being removed have no adapter position (-1), so their offsets stay untouched.
        if (position < 0) return

        val layoutParams = view.layoutParams as? GridLayoutManager.LayoutParams
        // Without grid layout params, the item is treated as span 0 with size 1.
        val spanIndex = layoutParams?.spanIndex ?: 0
        val spanSize = layoutParams?.spanSize ?: 1

        if (!includeEdge) {
            val fullSpan = spanSize >= columnsCount
            outRect.left = if (fullSpan) 0 else spanIndex * spacing / columnsCount
            outRect.right = if (fullSpan) 0 else spacing - (spanIndex + spanSize) * spacing / columnsCount
            outRect.top = if (position >= columnsCount) spacing else 0
            return
        }

        // When showing a single column (or it's a full span item), apply equal horizontal padding
        if (spanSize >= columnsCount) {
            outRect.left = spacing
            outRect.right = spacing
            outRect.top = if (position < columnsCount) spacing else 0
            outRect.bottom = spacing
            return
        }

        // Grid Spacing
        // Left and right dividers equally divide the horizontal spacing.
        // This guarantees identical left/right borders, with a total gap of exactly 'spacing' between columns.
        outRect.left = spacing - (spanIndex * spacing / columnsCount)
        // With 3 columns and spacing 12, spans 0, 1 and 2 get left 12, 8, 4 and right 4, 8, 12.
        // Each inner gap is 4+8=12.
        outRect.right = ((spanIndex + spanSize) * spacing / columnsCount)

        // Add top spacing for the first row only
        val rowIndex = (parent.layoutManager as? GridLayoutManager)?.spanSizeLookup
            ?.getSpanGroupIndex(position, columnsCount)
        if (rowIndex?.let { it == 0 } ?: (position < columnsCount)) {
            outRect.top = spacing
        }

        // Add bottom spacing for all items
        outRect.bottom = spacing
    }
}
