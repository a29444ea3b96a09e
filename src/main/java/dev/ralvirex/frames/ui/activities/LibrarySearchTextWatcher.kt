package dev.ralvirex.frames.ui.activities

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/**
 * Applies live client-side filtering from the library search box and keeps the empty-state
 * label in sync.
 */
class LibrarySearchTextWatcher(
    private val libraryAdapter: FlipCardPickerActivity.LibraryAdapter,
    private val emptySearch: TextView,
) : TextWatcher {
    /**
     * Trimmed so leading or trailing spaces never change matches; a null editable filters with an
     * empty query.
     */
    override fun afterTextChanged(s: Editable?) {
        val query = s?.toString().orEmpty().trim()
        libraryAdapter.filter(query)
        // Runs after filtering so the label reflects the filtered result.
        FlipCardPickerActivity.updateEmptyState(emptySearch, libraryAdapter)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}
