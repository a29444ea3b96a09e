/*
 * Shows a two-column grid of URLs taken from an intent extra. When one is tapped, it opens
 * DepthMotionConfigActivity with that URL and the whole filtered list. The extra is read once in
 * onCreate, and blank entries are dropped. The result decides between an empty-state message and
 * the grid.
 */
package dev.ralvirex.frames.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.ralvirex.frames.ui.diy.LibraryAdapter
import dev.ralvirex.frames.R

/**
 * Lets the user pick one of the library URLs passed in the intent.
 */
class DepthMotionLibraryPickerActivity : AppCompatActivity() {

    /**
     * This field starts empty and stays empty when the extra is missing. So the empty-state branch
     * covers both a missing list and a list of only blank entries.
     */
    private var libraryUrls: List<String> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Edge-to-edge via central helper.
        enableEdgeToEdge()

        setContentView(R.layout.activity_depth_motion_library_picker)

        val toolbar = findViewById<Toolbar>(R.id.dm_picker_toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        // Keep only the non-blank URLs from the intent extra.
        libraryUrls = intent.getStringArrayListExtra(EXTRA_LIBRARY_URLS)
            ?.filter { !it.isBlank() } ?: emptyList()

        val emptyText = findViewById<TextView>(R.id.dm_picker_empty)
        val recycler = findViewById<RecyclerView>(R.id.dm_picker_recycler)

        // The view lookups use safe calls, so a layout without either view only skips that view's
        // visibility change.
        if (libraryUrls.isEmpty()) {
            emptyText?.visibility = View.VISIBLE
            recycler?.visibility = View.GONE
        } else {
            emptyText?.visibility = View.GONE
            recycler?.visibility = View.VISIBLE

            val layoutManager = GridLayoutManager(this, 2)
            recycler?.layoutManager = layoutManager
            recycler?.setHasFixedSize(true)

            recycler?.adapter = LibraryAdapter(libraryUrls) { url ->
                // The setup screen below this one is replaced by one that makes layers of the URL.
                val intent = Intent(this, DepthMotionConfigActivity::class.java).apply {
                    // With CLEAR_TOP, if a DepthMotionConfigActivity is already in the task, the
                    // activities above it are finished, this picker included, instead of stacking
                    // another copy.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra(DepthMotionConfigActivity.EXTRA_MEDIA_URI, url)
                    // The list is wrapped in a new ArrayList because putStringArrayListExtra needs
                    // an ArrayList, while the filtered value is a plain List.
                    putStringArrayListExtra(EXTRA_LIBRARY_URLS, ArrayList(libraryUrls))
                }
                startActivity(intent)
            }
        }
    }

    companion object {
        const val EXTRA_LIBRARY_URLS = "dm_library_urls"
    }
}
