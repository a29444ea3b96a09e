/*
 * Builds a single row of studio tool cards and wires each card's click to the matching constructor
 * callback, passing the clicked card view. The adapter holds no state of its own. The three badge
 * lambdas and the two feature checks run again on every bind, so their results only change on
 * screen after the row is rebound. The subject widget and brand kit cards appear only when their
 * feature checks pass for the row's context. Every view lookup uses a safe call, so a layout
 * without one of these ids leaves that card untouched instead of crashing.
 */
package dev.ralvirex.frames.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.BrandKit
import dev.ralvirex.frames.extensions.views.inflate
import dev.ralvirex.frames.ui.appwidget.SubjectWidgetPinner

class MeStudioAdapter(
  private val onEditorClick: (View) -> Unit,
  private val onBgRemovalClick: (View) -> Unit,
  private val onDepthEffectClick: (View) -> Unit,
  private val onAutoChangerClick: (View) -> Unit,
  private val onDepthMotionClick: (View) -> Unit,
  private val onTextBrushClick: (View) -> Unit,
  private val onDiyClick: (View) -> Unit,
  private val onBrandKitClick: (View) -> Unit,
  private val onSubjectWidgetClick: (View) -> Unit,
  private val shouldShowDepthBadge: () -> Boolean,
  private val shouldShowCutoutsBadge: () -> Boolean,
  private val shouldShowDiyBadge: () -> Boolean
) : RecyclerView.Adapter<MeStudioAdapter.VH>() {

  /**
   * There is always exactly one row. Rebinding it, for example with notifyItemChanged(0), is how
   * new badge or feature states reach the screen.
   */
  override fun getItemCount(): Int = 1

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
    VH(parent.inflate(R.layout.item_me_studio))

  override fun onBindViewHolder(holder: VH, position: Int) {
    holder.bind(
      onEditorClick, onBgRemovalClick, onDepthEffectClick, onAutoChangerClick,
      onDepthMotionClick, onTextBrushClick, onDiyClick, onBrandKitClick,
      onSubjectWidgetClick, shouldShowDepthBadge, shouldShowCutoutsBadge, shouldShowDiyBadge
    )
  }

  class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(
      onEditorClick: (View) -> Unit,
      onBgRemovalClick: (View) -> Unit,
      onDepthEffectClick: (View) -> Unit,
      onAutoChangerClick: (View) -> Unit,
      onDepthMotionClick: (View) -> Unit,
      onTextBrushClick: (View) -> Unit,
      onDiyClick: (View) -> Unit,
      onBrandKitClick: (View) -> Unit,
      onSubjectWidgetClick: (View) -> Unit,
      shouldShowDepthBadge: () -> Boolean,
      shouldShowCutoutsBadge: () -> Boolean,
      shouldShowDiyBadge: () -> Boolean
    ) {
      // Each click handler gets the card view that was clicked and passes it on, so a callback can
      // use it as an anchor or source view.
      itemView.findViewById<MaterialCardView>(R.id.btn_studio_editor)
        ?.setOnClickListener { onEditorClick(it) }
      itemView.findViewById<MaterialCardView>(R.id.btn_studio_bg_removal)
        ?.setOnClickListener { onBgRemovalClick(it) }
      // "New" badges on the studio cards
      itemView.findViewById<TextView>(R.id.badge_depth_new_me)?.isVisible = shouldShowDepthBadge()
      // Each badge lambda is called fresh on every bind rather than cached. A badge cleared
      // elsewhere disappears only after the next rebind.
      itemView.findViewById<TextView>(R.id.badge_cutouts_new_me)?.isVisible = shouldShowCutoutsBadge()
      itemView.findViewById<TextView>(R.id.badge_diy_new_me)?.isVisible = shouldShowDiyBadge()

      itemView.findViewById<MaterialCardView>(R.id.btn_studio_depth_effect)
        ?.setOnClickListener { onDepthEffectClick(it) }
      itemView.findViewById<MaterialCardView>(R.id.btn_studio_auto_changer)
        ?.setOnClickListener { onAutoChangerClick(it) }
      itemView.findViewById<MaterialCardView>(R.id.btn_studio_depth_motion)
        ?.setOnClickListener { onDepthMotionClick(it) }
      itemView.findViewById<MaterialCardView>(R.id.btn_studio_text_brush)
        ?.setOnClickListener { onTextBrushClick(it) }
      itemView.findViewById<MaterialCardView>(R.id.btn_studio_diy)
        ?.setOnClickListener { onDiyClick(it) }
      // Visibility is set in both branches so the card always matches the current support check. A
      // click listener is attached only when the card is shown.
      itemView.findViewById<MaterialCardView>(R.id.btn_studio_subject_widget)?.let { card ->
        if (SubjectWidgetPinner.isSupported(itemView.context)) {
          card.isVisible = true
          card.setOnClickListener { onSubjectWidgetClick(card) }
        } else {
          card.isVisible = false
        }
      }
      // This works like the subject widget card but is gated by BrandKit.isFeatureEnabled, and
      // clicks pass the card itself to onBrandKitClick.
      itemView.findViewById<MaterialCardView>(R.id.btn_studio_brand_kit)?.let { card ->
        if (BrandKit.isFeatureEnabled(itemView.context)) {
          card.isVisible = true
          card.setOnClickListener { onBrandKitClick(card) }
        } else {
          card.isVisible = false
        }
      }
    }
  }
}
