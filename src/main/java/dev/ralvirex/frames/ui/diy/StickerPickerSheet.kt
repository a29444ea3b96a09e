/*
 * Presents a bottom-sheet sticker picker whose emoji, logo and GIPHY tabs share one RecyclerView,
 * spinner and message line. show() must run first: it inflates the layout and binds the lateinit
 * views, and each tab method then reconfigures that shared grid by swapping its layout manager and
 * adapter and toggling the helper views. A pick travels from an adapter's click callback to the
 * matching constructor callback, and the dialog is then dismissed. GIPHY requests run in the
 * activity's lifecycle scope and are tracked in giphyJob, so switching tabs or starting a new
 * search cancels the earlier request before it can overwrite the grid.
 */
package dev.ralvirex.frames.ui.diy

import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import coil.load
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.BrandKit
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File

/**
 * Sticker picker with these tabs:
 *  - Emojis: built-in catalog grouped by category.
 *  - Logos: the user's Brand Kit logos, shown from their local files.
 *  - Giphy: trending and searched GIPHY stickers, hidden while [GIPHY_ENABLED] is off.
 *
 * Selecting an emoji inserts it via [onEmoji], a GIPHY sticker goes to [onGiphy],
 * and selecting a logo hands its local file to [onLogo].
 */
class StickerPickerSheet(
    private val activity: AppCompatActivity,
    private val onEmoji: (String) -> Unit,
    private val onGiphy: (GiphyStickers.Sticker) -> Unit,
    private val onLogo: (File) -> Unit = {},
) {
    // Created once per sheet instance; show() supplies its content view.
    private val dialog = BottomSheetDialog(activity)
    // Assigned in show(); calling any tab method before show() throws
    // UninitializedPropertyAccessException.
    private lateinit var recycler: RecyclerView
    private lateinit var loading: ProgressBar
    private lateinit var message: TextView
    private lateinit var searchInput: EditText
    private lateinit var categoriesScroll: View
    private lateinit var attribution: TextView

    // Read lazily and trimmed, so surrounding whitespace is ignored and a blank key is caught in
    // showGiphyTab before any request is made.
    private val giphyKey: String by lazy { activity.getString(R.string.giphy_api_key).trim() }
    // The GIPHY coroutine still in flight, if any; a newer load, the emoji tab and the logos tab
    // all cancel it first.
    private var giphyJob: Job? = null
    // Index into DiyEmojis.categories, kept across tab switches so returning to Emojis shows the
    // last chosen category.
    private var selectedCategory = 0

    fun show() {
        val view = LayoutInflater.from(activity).inflate(R.layout.sheet_diy_stickers, null)
        dialog.setContentView(view)

        recycler = view.findViewById(R.id.diy_sticker_recycler)
        loading = view.findViewById(R.id.diy_sticker_loading)
        message = view.findViewById(R.id.diy_sticker_message)
        searchInput = view.findViewById(R.id.diy_giphy_search)
        categoriesScroll = view.findViewById(R.id.diy_emoji_categories_scroll)
        attribution = view.findViewById(R.id.diy_giphy_attribution)
        // Chips are built before the first grid is drawn, so the checked chip matches
        // selectedCategory from the start.
        setupEmojiCategories(view.findViewById(R.id.diy_emoji_categories))

        val tabs = view.findViewById<MaterialButtonToggleGroup>(R.id.diy_sticker_tabs)

        // Feature flag: the Giphy tab is shown only while GIPHY is enabled.
        if (GIPHY_ENABLED) {
            view.findViewById<View>(R.id.diy_tab_giphy).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.diy_tab_giphy).visibility = View.GONE
        }

        // Logos tab is offered only when the Brand Kit feature is enabled.
        view.findViewById<View>(R.id.diy_tab_logos).visibility =
            if (BrandKit.isFeatureEnabled(activity)) View.VISIBLE else View.GONE

        // The group reports unchecks as well as checks; only the newly checked button is acted on.
        tabs.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            when (checkedId) {
                // The Giphy id is guarded again, so the GIPHY tab is never shown while the flag is
                // off, even if the hidden button becomes checked.
                R.id.diy_tab_giphy -> if (GIPHY_ENABLED) showGiphyTab() else showEmojiTab()
                R.id.diy_tab_logos -> showLogosTab()
                else -> showEmojiTab()
            }
        }
        view.findViewById<MaterialButton>(R.id.diy_tab_emoji).isChecked = true

        // Also called directly, so the emoji grid is filled even if checking the button produced
        // no listener callback; when both run, the same grid is simply rebuilt.
        showEmojiTab()

        // Only the keyboard's search action loads; a blank query falls through to trending in
        // loadGiphy.
        searchInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadGiphy(searchInput.text?.toString()?.trim().orEmpty())
                true
            } else false
        }

        dialog.show()
    }

    /** Builds one category chip per [DiyEmojis.categories]; selecting shows that category's grid. */
    private fun setupEmojiCategories(group: ChipGroup) {
        // Cleared first so that a second show() on the same instance does not duplicate the chips.
        group.removeAllViews()
        DiyEmojis.categories.forEachIndexed { index, category ->
            val chip = Chip(activity).apply {
                text = category.first
                isCheckable = true
                // The chip for selectedCategory starts checked, so it matches the grid shown when
                // the sheet opens.
                isChecked = index == selectedCategory
                setOnClickListener { v ->
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    selectedCategory = index
                    showEmojiTab()
                }
            }
            group.addView(chip)
        }
    }

    private fun showEmojiTab() {
        giphyJob?.cancel()
        loading.visibility = View.GONE
        message.visibility = View.GONE
        searchInput.visibility = View.GONE
        attribution.visibility = View.GONE
        categoriesScroll.visibility = View.VISIBLE

        // getOrNull plus orEmpty turns an out-of-range index into an empty grid rather than a
        // crash.
        val emojis = DiyEmojis.categories.getOrNull(selectedCategory)?.second.orEmpty()
        // Column counts differ by tab: 6 for emoji, 3 for GIPHY, 4 for logos.
        recycler.layoutManager = GridLayoutManager(activity, 6)
        recycler.adapter = EmojiAdapter(emojis) { emoji ->
            onEmoji(emoji)
            dialog.dismiss()
        }
    }

    private fun showGiphyTab() {
        categoriesScroll.visibility = View.GONE
        searchInput.visibility = View.VISIBLE
        attribution.visibility = View.VISIBLE
        // With no key, the sheet shows a not-configured message and makes no network call.
        if (giphyKey.isBlank()) {
            recycler.adapter = null
            loading.visibility = View.GONE
            message.visibility = View.VISIBLE
            message.setText(R.string.diy_stickers_giphy_not_configured)
            return
        }
        loadGiphy("")
    }

    private fun loadGiphy(query: String) {
        giphyJob?.cancel()
        message.visibility = View.GONE
        loading.visibility = View.VISIBLE
        // The 3-column layout is set before the launch, so the spinner appears over a grid that is
        // already in GIPHY form.
        recycler.layoutManager = GridLayoutManager(activity, 3)
        // lifecycleScope resumes on the main thread, so the view updates after the fetch are made
        // on the UI thread, and the job ends when the activity is destroyed.
        giphyJob = activity.lifecycleScope.launch {
            val stickers = if (query.isBlank()) {
                GiphyStickers.trending(giphyKey)
            } else {
                GiphyStickers.search(giphyKey, query)
            }
            loading.visibility = View.GONE
            // An empty result clears the old adapter, so stale stickers from an earlier query are
            // not left on screen.
            if (stickers.isEmpty()) {
                recycler.adapter = null
                message.visibility = View.VISIBLE
                message.setText(R.string.diy_stickers_giphy_empty)
                return@launch
            }
            message.visibility = View.GONE
            recycler.adapter = GiphyAdapter(stickers) { sticker ->
                onGiphy(sticker)
                dialog.dismiss()
            }
        }
    }

    // Binds plain emoji strings; the item layout's root view must be a TextView, or the cast in
    // onCreateViewHolder fails.
    class EmojiAdapter(
        private val emojis: List<String>,
        private val onClick: (String) -> Unit,
    ) : RecyclerView.Adapter<EmojiAdapter.VH>() {

        class VH(val text: TextView) : RecyclerView.ViewHolder(text)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val tv = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_diy_emoji, parent, false) as TextView
            return VH(tv)
        }

        override fun getItemCount(): Int = emojis.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val emoji = emojis[position]
            holder.text.text = emoji
            // The listener is set on every bind, so a recycled row always reports the emoji at its
            // current position.
            holder.text.setOnClickListener { v ->
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                onClick(emoji)
            }
        }
    }

    // Binds GIPHY stickers and shows each one's preview URL through Coil.
    class GiphyAdapter(
        private val stickers: List<GiphyStickers.Sticker>,
        private val onClick: (GiphyStickers.Sticker) -> Unit,
    ) : RecyclerView.Adapter<GiphyAdapter.VH>() {

        class VH(view: View) : RecyclerView.ViewHolder(view) {
            val image: ImageView = view.findViewById(R.id.diy_giphy_image)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_diy_giphy, parent, false)
            return VH(view)
        }

        override fun getItemCount(): Int = stickers.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val sticker = stickers[position]
            // Coil's load on a recycled ImageView replaces that view's earlier request, so a slow
            // preview cannot land in the wrong cell.
            holder.image.load(sticker.previewUrl)
            holder.itemView.setOnClickListener { v ->
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                onClick(sticker)
            }
        }
    }

    /** Shows the user's Brand Kit logos from local files. */
    private fun showLogosTab() {
        giphyJob?.cancel()
        loading.visibility = View.GONE
        searchInput.visibility = View.GONE
        attribution.visibility = View.GONE
        categoriesScroll.visibility = View.GONE

        // A locked Brand Kit is treated the same as one with no logos, and both show the no-logos
        // message.
        val logos = if (BrandKit.isUnlocked(activity)) BrandKit.logos(activity) else emptyList()
        if (logos.isEmpty()) {
            recycler.adapter = null
            message.visibility = View.VISIBLE
            message.setText(R.string.brand_kit_no_logos)
            return
        }
        message.visibility = View.GONE
        // The layout manager is only replaced when there are logos; in the empty case the grid
        // keeps its previous layout with no adapter.
        recycler.layoutManager = GridLayoutManager(activity, 4)
        recycler.adapter = LogoAdapter(activity, logos) { logo ->
            onLogo(BrandKit.logoFile(activity, logo.id))
            dialog.dismiss()
        }
    }

    // Reuses the GIPHY item layout and its image view id to show logo thumbnails.
    class LogoAdapter(
        private val activity: AppCompatActivity,
        private val logos: List<BrandKit.BrandLogo>,
        private val onClick: (BrandKit.BrandLogo) -> Unit,
    ) : RecyclerView.Adapter<LogoAdapter.VH>() {

        class VH(view: View) : RecyclerView.ViewHolder(view) {
            val image: ImageView = view.findViewById(R.id.diy_giphy_image)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_diy_giphy, parent, false)
            return VH(view)
        }

        override fun getItemCount(): Int = logos.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val logo = logos[position]
            // Coil loads the thumbnail directly from the logo's local file.
            holder.image.load(BrandKit.logoFile(activity, logo.id))
            holder.itemView.setOnClickListener { v ->
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                onClick(logo)
            }
        }
    }

    // GIPHY_ENABLED is a compile-time constant; it sets the Giphy tab's visibility in show() and
    // guards the tab listener.
    companion object {
        /** Feature flag for the GIPHY sticker surface; while off, the Giphy tab stays hidden. */
        private const val GIPHY_ENABLED: Boolean = false
    }
}
