package dev.ralvirex.frames.ui.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.data.viewmodels.WallpapersDataViewModel
import dev.ralvirex.frames.databinding.FragmentOnboardingStep2Binding

/** Onboarding step 2: the catalogue's collections, of which the user picks the ones they like. */
class OnboardingStep2Fragment : Fragment(R.layout.fragment_onboarding_step2) {
  private val wallpapersViewModel: WallpapersDataViewModel by activityViewModels()
  private var categories: List<String> = emptyList()
  private var selected: MutableSet<String> = mutableSetOf()
  private var shown = false

  /** The categories picked here; null before the page was shown. */
  fun getSelectedCategories(): Set<String>? = if (shown) selected.toSet() else null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val b = FragmentOnboardingStep2Binding.bind(view)
    if (!shown) selected = Preferences(requireContext()).meSelectedCategories.toMutableSet()
    shown = true
    b.rvCategories.layoutManager = GridLayoutManager(requireContext(), 2)
    b.rvCategories.adapter = CategoriesAdapter()
    var loading = false
    fun showState() {
      b.loadingContainer.isVisible = loading && categories.isEmpty()
      b.tvNoData.isVisible = !loading && categories.isEmpty()
    }
    wallpapersViewModel.observeCollections(viewLifecycleOwner) { collections ->
      categories = collections.map { it.name }.distinctBy { it.lowercase() }
      b.rvCategories.adapter?.notifyDataSetChanged()
      showState()
    }
    wallpapersViewModel.observeLoading(viewLifecycleOwner) { loading = it; showState() }
    wallpapersViewModel.loadData()
  }

  private inner class CategoriesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
      object : RecyclerView.ViewHolder(CheckBox(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      val name = categories[position]
      val box = holder.itemView as CheckBox
      box.setOnCheckedChangeListener(null)
      box.text = name
      // The Me tab matches categories case-insensitively, so a stored "nature" checks "Nature".
      box.isChecked = selected.any { it.equals(name, ignoreCase = true) }
      box.setOnCheckedChangeListener { _, checked ->
        selected.removeAll { it.equals(name, ignoreCase = true) }
        if (checked) selected.add(name)
      }
    }
  }
}
