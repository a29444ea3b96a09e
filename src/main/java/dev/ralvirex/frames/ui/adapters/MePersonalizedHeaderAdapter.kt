/*
 * Shows one personalized header row whose state lives in the adapter's fields. A call to update
 * copies new values into those fields and asks RecyclerView to rebind the only row. The holder
 * then shows or hides the mood chip, the empty message, the setup button and the loading container
 * from those values. While loading is on, the empty message and the setup button stay hidden and
 * only the loading container shows.
 */
package dev.ralvirex.frames.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import dev.ralvirex.frames.R
import dev.ralvirex.frames.extensions.views.inflate

class MePersonalizedHeaderAdapter(
  private val onSetupClick: () -> Unit
) : RecyclerView.Adapter<MePersonalizedHeaderAdapter.VH>() {

  /**
   * These defaults show nothing: the chip, empty text, button and loading container are all hidden
   * until the first update.
   */
  private var showEmpty: Boolean = false
  private var emptyText: String = ""
  private var showSetupCta: Boolean = false
  private var mood: String = ""
  private var isLoading: Boolean = false

  override fun getItemCount(): Int = 1

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
    VH(parent.inflate(R.layout.item_me_personalized_header))

  override fun onBindViewHolder(holder: VH, position: Int) {
    holder.bind(showEmpty, emptyText, showSetupCta, mood, isLoading, onSetupClick)
  }

  /**
   * Stores the values the row draws from and triggers a rebind; preparingUi becomes the loading
   * flag.
   */
  fun update(
    @Suppress("UNUSED_PARAMETER") selectedCategories: List<String>,
    @Suppress("UNUSED_PARAMETER") showCategories: Boolean,
    showEmpty: Boolean,
    emptyText: String,
    showSetupCta: Boolean,
    @Suppress("UNUSED_PARAMETER") headerText: String? = null,
    mood: String = "",
    preparingUi: Boolean = false
  ) {
    this.showEmpty = showEmpty
    this.emptyText = emptyText
    this.showSetupCta = showSetupCta
    this.mood = mood
    this.isLoading = preparingUi
    // Position 0 is the only row, since getItemCount always returns 1.
    notifyItemChanged(0)
  }

  class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(
      showEmpty: Boolean,
      emptyText: String,
      showSetupCta: Boolean,
      mood: String,
      isLoading: Boolean,
      onSetupClick: () -> Unit
    ) {
      val chipMood = itemView.findViewById<TextView>(R.id.chip_mood)
      if (mood.isNotEmpty()) {
        // Only the first character is uppercased; for example "calm" shows as "Calm".
        chipMood?.text = mood.replaceFirstChar { it.uppercase() }
        chipMood?.isVisible = true
      } else {
        chipMood?.isVisible = false
      }

      val tvEmpty = itemView.findViewById<TextView>(R.id.tv_no_personalized)
      tvEmpty?.isVisible = showEmpty && !isLoading
      // The text is set whenever showEmpty is true, even while loading hides the view. This way
      // the right message is already in place once loading ends.
      if (showEmpty) tvEmpty?.text = emptyText

      val btnSetup = itemView.findViewById<MaterialButton>(R.id.btn_setup_profile)
      btnSetup?.isVisible = showSetupCta && !isLoading
      // The listener is replaced on every bind, so a clicked button always calls the adapter's
      // current callback.
      btnSetup?.setOnClickListener { onSetupClick() }

      val loadingContainer =
        itemView.findViewById<View>(R.id.personalized_loading_container)
      loadingContainer?.isVisible = isLoading
    }
  }
}
