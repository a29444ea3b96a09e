/*
 * Shows the canvas's layers in a bottom sheet, topmost first, and edits the canvas directly from
 * row taps, the duplicate and delete buttons, and drags. show() inflates the sheet, wires a
 * LayerAdapter and an ItemTouchHelper running ReorderCallback, then hands the helper back to the
 * adapter so each row's drag handle can start a drag. The adapter keeps no copy of the layers: it
 * reads canvas.layers on every count and bind, so each edit is followed by a notify call to
 * redraw. Image thumbnails live in one map shared by all rows and are recycled when the dialog is
 * dismissed.
 */
package dev.ralvirex.frames.ui.diy

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import dev.ralvirex.frames.R
import dev.ralvirex.frames.extensions.context.getMainAccentColor

/**
 * Bottom sheet that lists every design layer with a small thumbnail, and lets
 * you drag rows to reorder, select, duplicate or delete them.
 */
class LayersSheet(
    private val context: Context,
    private val canvas: DiyCanvasView,
) {

    private val dialog = BottomSheetDialog(context)

    // Thumbnails are rendered once per layer and kept until the sheet closes.
    private val thumbnails = HashMap<DiyLayer, Bitmap>()

    fun show() {
        val rootView = LayoutInflater.from(context).inflate(R.layout.sheet_diy_layers, null)
        dialog.setContentView(rootView)

        val recycler = rootView.findViewById<RecyclerView>(R.id.diy_layers_recycler)
        val emptyText = rootView.findViewById<TextView>(R.id.diy_layers_empty)

        // Duplicate and delete change the item count, so they call back here to show or hide the
        // empty label.
        val adapter = LayerAdapter(onCountChanged = { updateEmptyView(emptyText) })
        recycler.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler.adapter = adapter

        // The helper is assigned to the adapter only after attaching; the drag handle uses it
        // through a safe call, so a touch before this assignment starts nothing.
        val touchHelper = ItemTouchHelper(ReorderCallback(adapter))
        touchHelper.attachToRecyclerView(recycler)
        adapter.touchHelper = touchHelper

        updateEmptyView(emptyText)

        // Recycling every cached thumbnail and clearing the map means a later show() renders fresh
        // ones; thumbnailFor also skips any recycled entry it finds.
        dialog.setOnDismissListener {
            thumbnails.values.forEach { if (!it.isRecycled) it.recycle() }
            thumbnails.clear()
        }
        dialog.show()
    }

    private fun updateEmptyView(emptyText: TextView) {
        emptyText.visibility = if (canvas.layers.isEmpty()) View.VISIBLE else View.GONE
    }

    // Canvas layers are bottom→top; the sheet shows them top first, so row 0
    // is the canvas's last layer. These two helpers own that mapping.
    private fun canvasIndex(adapterPos: Int) = canvas.layers.size - 1 - adapterPos

    /**
     * With 3 layers, row 0 reads canvas index 2 and row 2 reads index 0.
     */
    private fun layerAt(adapterPos: Int): DiyLayer = canvas.layers[canvasIndex(adapterPos)]

    // ---------------------------------------------------------------- adapter

    inner class LayerAdapter(
        private val onCountChanged: () -> Unit,
    ) : RecyclerView.Adapter<LayerAdapter.VH>() {

        var touchHelper: ItemTouchHelper? = null

        override fun getItemCount() = canvas.layers.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_diy_layer, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            // The listeners below capture this layer object rather than the position, so they act
            // on the right layer even after a drag, until the row is rebound.
            val layer = layerAt(position)

            when (layer) {
                is DiyLayer.ImageLayer -> {
                    holder.icon.visibility = View.GONE
                    holder.thumb.visibility = View.VISIBLE
                    // The thumbnail is null when rendering failed, leaving the image empty.
                    holder.thumb.setImageBitmap(thumbnailFor(layer))
                    holder.title.text = context.getString(
                        when {
                            // isSlot is checked first, so a layer that is both slot and cutout
                            // gets the template photo label.
                            layer.isSlot -> R.string.diy_layer_template_photo
                            layer.isCutout -> R.string.diy_layer_cutout
                            else -> R.string.diy_layer_image
                        }
                    )
                }
                is DiyLayer.TextLayer -> {
                    // Row views are reused across layer types, so each branch resets both image
                    // views and clears any stale bitmap.
                    holder.thumb.setImageBitmap(null)
                    holder.thumb.visibility = View.GONE
                    holder.icon.visibility = View.VISIBLE
                    holder.icon.setImageResource(R.drawable.ic_text_mode)
                    // Newlines become spaces so multi-line text fits the single title; blank text
                    // falls back to the generic label.
                    val text = layer.text.replace('\n', ' ')
                    holder.title.text =
                        if (text.isBlank()) context.getString(R.string.diy_layer_text) else text
                }
                is DiyLayer.ClockLayer -> {
                    holder.thumb.setImageBitmap(null)
                    holder.thumb.visibility = View.GONE
                    holder.icon.visibility = View.VISIBLE
                    holder.icon.setImageResource(R.drawable.ic_clock)
                    holder.title.text = if (layer.isCustomText) {
                        layer.customText.ifBlank { context.getString(R.string.diy_layer_depth_text) }
                    } else {
                        context.getString(R.string.diy_layer_clock)
                    }
                }
            }

            // Identity comparison, so an equal but distinct layer does not count as selected.
            val isSelected = layer === canvas.selectedLayer
            // 2dp when selected, 1dp otherwise, converted with the system density: at density 3
            // that is 6px against 3px.
            holder.card.strokeWidth =
                ((if (isSelected) 2 else 1) * Resources.getSystem().displayMetrics.density).toInt()
            holder.card.strokeColor =
                if (isSelected) context.getMainAccentColor() else Color.parseColor("#40808080")

            holder.card.setOnClickListener { v ->
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                canvas.selectLayer(layer)
                // A full refresh is needed because selection changes the stroke of both the old
                // and the new selected row.
                notifyDataSetChanged()
            }
            holder.duplicate.setOnClickListener { v ->
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                canvas.duplicateLayer(layer)
                notifyDataSetChanged()
                onCountChanged()
            }
            holder.delete.setOnClickListener { v ->
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                canvas.removeLayer(layer)
                notifyDataSetChanged()
                onCountChanged()
            }
            // Starting the drag on ACTION_DOWN lets the handle drag without a long press;
            // returning false leaves the event unconsumed. Long press on the row also drags.
            holder.drag.setOnTouchListener { _, ev ->
                if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
                    touchHelper?.startDrag(holder)
                }
                false
            }
        }

        inner class VH(view: View) : RecyclerView.ViewHolder(view) {
            val card: MaterialCardView = view.findViewById(R.id.diy_layer_card)
            val drag: ImageView = view.findViewById(R.id.diy_layer_drag)
            val thumb: ImageView = view.findViewById(R.id.diy_layer_thumb)
            val icon: ImageView = view.findViewById(R.id.diy_layer_icon)
            val title: TextView = view.findViewById(R.id.diy_layer_title)
            val duplicate: ImageView = view.findViewById(R.id.diy_layer_duplicate)
            val delete: ImageView = view.findViewById(R.id.diy_layer_delete)
        }
    }

    /**
     * Returns a cached, unrecycled thumbnail if present; otherwise renders the layer and scales it
     * so its longer side is 96px, keeping aspect: 1920x1080 gives scale 0.05 and 96x54. maxOf(1,
     * ...) keeps very thin images at least 1px wide. Any exception yields null and nothing is
     * cached, so the next bind tries again.
     */
    private fun thumbnailFor(layer: DiyLayer.ImageLayer): Bitmap? {
        val cached = thumbnails[layer]
        if (cached != null && !cached.isRecycled) return cached
        return runCatching {
            val src = layer.renderBitmap()
            val maxSide = 96
            val scale = maxSide.toFloat() / maxOf(src.width, src.height)
            val scaled = Bitmap.createScaledBitmap(
                src,
                maxOf(1, (src.width * scale).toInt()),
                maxOf(1, (src.height * scale).toInt()),
                true,
            )
            thumbnails[layer] = scaled
            scaled
        }.getOrNull()
    }

    // ---------------------------------------------------------------- drag

    inner class ReorderCallback(
        private val adapter: LayerAdapter,
    ) : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN,
        0,
    ) {
        override fun isLongPressDragEnabled() = true

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder,
        ): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            // A holder whose position is pending an adapter update reports NO_POSITION; the move
            // is refused.
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
            // Adapter row i maps to canvas index (size - 1 - i), so moving a row
            // is moving the layer the opposite direction in the canvas list.
            canvas.moveLayer(canvasIndex(from), canvasIndex(to))
            // With 4 layers, dragging row 0 to row 1 moves canvas index 3 to 2. notifyItemMoved
            // only animates; rows keep their old bindings until clearView refreshes them.
            adapter.notifyItemMoved(from, to)
            return true
        }

        /**
         * Swipe directions are 0, so this is never reached.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // Re-sync with the canvas's final order once the drag settles.
            recyclerView.post {
                // Posting avoids notifying during a layout pass; if layout is still running, it
                // posts once more.
                if (!recyclerView.isComputingLayout) adapter.notifyDataSetChanged()
                else recyclerView.post { adapter.notifyDataSetChanged() }
            }
        }
    }
}
