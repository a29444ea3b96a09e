package dev.ralvirex.frames.ui.activities

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Drag‑to‑reorder callback for the photo strip. Rebuilds adapter items only when the user drops an item. */
internal class PhotoStripDragCallback(
    private val activity: FlipCardPickerActivity,
) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0) {

    override fun isLongPressDragEnabled() = true

    /**
     * The item moves at each hover step, and the full refresh waits for the drop in clearView.
     */
    override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
        val fromPos = from.bindingAdapterPosition
        val toPos = to.bindingAdapterPosition
        // Either holder may be mid-removal or awaiting layout, so the move is refused rather than
        // indexing with NO_POSITION.
        if (fromPos == RecyclerView.NO_POSITION || toPos == RecyclerView.NO_POSITION) return false
        activity.selectedPhotosAdapter.moveItem(fromPos, toPos)
        return true
    }

    override fun onSwiped(vh: RecyclerView.ViewHolder, dir: Int) { /* no-op */ }

    override fun onSelectedChanged(vh: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(vh, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && vh != null) {
            // Enlarges the dragged item by 8%, and clearView scales it back to 1.
            vh.itemView.animate().apply { scaleX(1.08f); scaleY(1.08f); duration = 120 }.start()
        }
    }

    override fun clearView(rv: RecyclerView, vh: RecyclerView.ViewHolder) {
        super.clearView(rv, vh)
        vh.itemView.animate().apply { scaleX(1f); scaleY(1f); duration = 120 }.start()
        // Notify the adapter after the RecyclerView finishes its current layout pass.
        rv.post(PhotoStripRefreshRunnable(activity, rv))
    }

    companion object {
        /** Runnable that calls notifyDataSetChanged(), deferring it by one
         *  more post while rv is still computing a layout. */
        class PhotoStripRefreshRunnable(
            private val activity: FlipCardPickerActivity,
            private val rv: RecyclerView,
        ) : Runnable {
            override fun run() {
                // RecyclerView throws if notified while computing a layout, so the refresh is
                // posted once more.
                if (rv.isComputingLayout) {
                    rv.post { activity.selectedPhotosAdapter.notifyDataSetChanged() }
                } else {
                    activity.selectedPhotosAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
