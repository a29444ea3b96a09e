/*
 * Fills the category chip group from wallpaper data read off the main thread, hiding the loading
 * indicator once the names arrive. Each chip mirrors membership in selectedCategories. Toggling a
 * chip updates that set, then the enable button, then the preview when the category source is
 * active.
 */
package dev.ralvirex.frames.ui.activities

import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.chip.Chip
import dev.ralvirex.frames.extensions.views.applyAccentToChips
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AutoWallpaperConfigActivity.loadCategoriesFromDb() {
    val categories = withContext(Dispatchers.IO) {
        loadCategoryNames(this@loadCategoriesFromDb)
    }
    categoryLoading.visibility = View.GONE
    categories.forEach { cat ->
        val chip = Chip(this, null, com.google.android.material.R.attr.chipStyle).apply {
            text = cat
            isCheckable = true
            // The checked state is set before the listener is attached, so restoring a saved
            // selection fires no toggle callbacks.
            isChecked = selectedCategories.contains(cat)
            setEnsureMinTouchTargetSize(false)
            typeface = ResourcesCompat.getFont(this@loadCategoriesFromDb, dev.ralvirex.frames.R.font.manrope_bold_fam)
            setOnCheckedChangeListener { _, checked ->
                if (checked) selectedCategories.add(cat)
                else selectedCategories.remove(cat)
                updateEnableButton()
                if (selectedSource == "category") refreshPreview()
            }
        }
        categoryChips.addView(chip)
    }
    categoryChips.applyAccentToChips(pageAccentColor())
}
