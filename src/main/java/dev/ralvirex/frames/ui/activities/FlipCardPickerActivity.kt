/*
 * Collects two to four bitmaps for the flip-card wallpaper into selectedBitmaps. The photo strip
 * adapter displays that list directly, and the remove buttons, gallery picker, library sheet and
 * suggestion cards all change it. Every change to the list must be followed by the matching
 * adapter notify call and then updateVisibility, which gates Apply on the photo count. The library
 * sheet and the suggestions read libraryWallpapers, taken from the launching intent, and the lock
 * state from premiumState. applySet snapshots the list and saves it on the IO dispatcher with the
 * chosen transition and battery saver flag. Only after a successful save does it open the system
 * live-wallpaper chooser.
 */
package dev.ralvirex.frames.ui.activities

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import coil.load
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.models.Collection
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.databinding.ActivityFlipCardPickerBinding
import dev.ralvirex.frames.databinding.BottomSheetFlipCardLibraryBinding
import dev.ralvirex.frames.databinding.ItemFlipCardLibraryThumbBinding
import dev.ralvirex.frames.databinding.ItemFlipCardSelectedThumbBinding
import dev.ralvirex.frames.databinding.ItemFlipCardSuggestionBinding
import dev.ralvirex.frames.ui.live.FlipCardWallpaperService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Builds the flip-card live wallpaper: photos from the gallery (premium), the library sheet or a
 * suggested set of three, put in order by dragging, with a transition and the battery saver; Apply
 * saves the set and opens the live-wallpaper chooser.
 */
class FlipCardPickerActivity : BaseActivity() {

    /** Three library wallpapers of one collection, offered as a ready set. */
    data class WallpaperTriple(val firstUrl: String, val secondUrl: String, val thirdUrl: String)

    private lateinit var binding: ActivityFlipCardPickerBinding

    /**
     * The chosen photos in wallpaper order. The strip adapter keeps no copy of its own, so any
     * edit here needs a notify call on selectedPhotosAdapter followed by updateVisibility.
     */
    val selectedBitmaps = mutableListOf<Bitmap>()
    val selectedPhotosAdapter = SelectedPhotosAdapter()
    /**
     * Set from the binding in onCreate. The library Add path shows it before downloading and hides
     * it once the bitmaps arrive. A suggestion's Use button shows it before addSuggestedTriple
     * runs.
     */
    var comboDownloadProgress: View? = null

    private var libraryWallpapers: List<Wallpaper> = emptyList()
    /**
     * The transition name handed to saveWallpaperSet. It starts as flip to match the chip checked
     * in onCreate, and the chip group listener replaces it.
     */
    private var transition = "flip"

    /**
     * The free slot count is worked out when the picker returns, not when it opened, so photos
     * added in between are counted. An empty result, such as a cancelled picker, starts nothing.
     */
    private val galleryPicker = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) lifecycleScope.launch { addGalleryBitmaps(uris, MAX_PHOTOS - selectedBitmaps.size) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFlipCardPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.flipCardToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.flipCardToolbar.setNavigationOnClickListener { finish() }
        comboDownloadProgress = binding.flipCardComboDownloadProgress

        // A parcelled wallpaper list wins; otherwise each plain URL becomes a Wallpaper whose name
        // is the URL itself. With neither extra the list is empty, which hides the library button
        // and, because categories() then has nothing, the suggestions section too.
        libraryWallpapers = intent.getParcelableArrayListExtra<Wallpaper>(EXTRA_LIBRARY_WALLPAPERS)
            ?: intent.getStringArrayListExtra(EXTRA_LIBRARY_URLS).orEmpty().map { Wallpaper(name = it, url = it) }

        binding.flipCardPhotoStripRv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.flipCardPhotoStripRv.adapter = selectedPhotosAdapter
        // The strip adapter's moveItem is the call that reorders selectedBitmaps together with its
        // rows.
        ItemTouchHelper(PhotoStripDragCallback(this)).attachToRecyclerView(binding.flipCardPhotoStripRv)

        binding.badgeGalleryPremium.visibility = if (premiumState.isPremium) View.GONE else View.VISIBLE
        binding.btnFlipCardGallery.setOnClickListener {
            // Gallery photos are for premium users only; everyone else gets the purchase screen,
            // and the badge beside the button marks this.
            if (premiumState.isPremium) galleryPicker.launch("image/*") else showPremiumPurchase(0)
        }
        binding.btnFlipCardLibrary.visibility = if (libraryWallpapers.isEmpty()) View.GONE else View.VISIBLE
        binding.btnFlipCardLibrary.setOnClickListener { showLibraryBottomSheet() }

        // One suggestion per collection with at least three wallpapers, built from its first three
        // in library order. A collection of five offers items 0, 1 and 2, and a collection of two
        // is left out.
        val suggestions = categories().filter { it.value.size >= 3 }
            .map { (name, items) -> name to WallpaperTriple(items[0].url, items[1].url, items[2].url) }
        binding.flipCardSuggestionsSection.visibility = if (suggestions.isEmpty()) View.GONE else View.VISIBLE
        binding.flipCardSuggestionsRv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.flipCardSuggestionsRv.adapter = SuggestionsAdapter(suggestions)

        binding.chipTransitionFlip.isChecked = true
        // With nothing checked, or with the flip chip checked, the first id matches no listed chip
        // and the value falls back to flip.
        binding.flipCardTransitionGroup.setOnCheckedStateChangeListener { _, ids ->
            transition = when (ids.firstOrNull()) {
                R.id.chip_transition_fade -> "fade"
                R.id.chip_transition_slide -> "slide"
                R.id.chip_transition_peel -> "peel"
                else -> "flip"
            }
        }
        // The saver switch starts on at each creation; its state is read only when Apply is
        // pressed.
        binding.flipCardBatterySaverSwitch.isChecked = true
        binding.btnFlipCardApply.setOnClickListener { applySet() }
        // Runs once before any photo exists, so the empty hint shows and Apply starts disabled.
        updateVisibility()
    }

    /**
     * Apply is enabled only for MIN_PHOTOS to MAX_PHOTOS photos: one photo keeps it off, and two
     * to four turn it on. The drag hint appears only once there are at least two photos to
     * reorder.
     */
    fun updateVisibility() {
        val count = selectedBitmaps.size
        binding.flipCardEmptyHint.visibility = if (count == 0) View.VISIBLE else View.GONE
        binding.flipCardDragHint.visibility = if (count > 1) View.VISIBLE else View.GONE
        binding.btnFlipCardApply.isEnabled = count in MIN_PHOTOS..MAX_PHOTOS
    }

    /** Decoded at most about twice the screen's long edge; null when unreadable. */
    fun loadBitmapFromUri(uri: Uri): Bitmap? = runCatching {
        // The first pass reads only the image size, so the stream is opened twice: once for the
        // bounds and once for the pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        val maxEdge = 2 * maxOf(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
        var sample = 1
        // Doubles the sample while the long edge divided by twice the sample is still at least
        // maxEdge. On a 1080 by 2400 screen maxEdge is 4800. A 12000 pixel edge gives 6000 at
        // sample 1, so the sample becomes 2; then 12000 / 4 = 3000 is under 4800, the loop stops,
        // and the image decodes at 6000 pixels. If the bounds could not be read, the sizes are not
        // positive and the sample stays 1.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxEdge) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        // Any exception, or a null stream, ends in null through runCatching and getOrNull.
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }.getOrNull()

    /**
     * Goes through the same loader as the library's Add button; the result is null when the loader
     * returns nothing for the URL.
     */
    suspend fun loadBitmapFromUrl(url: String): Bitmap? = loadLibraryBitmaps(listOf(url)).firstOrNull()

    /** The library's wallpapers by collection, A-Z. */
    private fun categories(): List<Map.Entry<String, List<Wallpaper>>> =
        libraryWallpapers.flatMap { w -> Collection.namesOf(w.collections).map { it to w } }
            .groupBy({ it.first }, { it.second }).entries.sortedWith(LibraryKeyComparator())

    /**
     * Only an explicit true lock counts, so a null lock is open. Premium, or an unlock for this
     * URL, opens it too.
     */
    private fun isLocked(wallpaper: Wallpaper) =
        wallpaper.lock == true && !premiumState.isPremium && !premiumState.isUnlocked(wallpaper.url)

    private fun showLibraryBottomSheet() {
        val sheet = BottomSheetDialog(this)
        val sheetBinding = BottomSheetFlipCardLibraryBinding.inflate(layoutInflater)
        sheet.setContentView(sheetBinding.root)
        // Counted once when the sheet opens: with one photo chosen, three can be ticked; with four
        // chosen, none can.
        val remaining = MAX_PHOTOS - selectedBitmaps.size
        // The adapter's init calls this with 0, so the count text and the disabled Add button are
        // set before the sheet shows.
        val adapter = LibraryAdapter(remaining) { count ->
            sheetBinding.librarySelectionCount.text = getString(R.string.flip_card_selected_count, count, remaining)
            sheetBinding.btnLibraryAdd.isEnabled = count > 0
        }
        sheetBinding.libraryRv.layoutManager = GridLayoutManager(this, 3)
        sheetBinding.libraryRv.adapter = adapter
        sheetBinding.librarySearchEdit.addTextChangedListener(LibrarySearchTextWatcher(adapter, sheetBinding.libraryEmptySearch))

        val chips = sheetBinding.libraryCategoryChips
        // The leading null stands for the All chip, which starts checked and clears the category
        // filter.
        val names = listOf<String?>(null) + categories().map { it.key }
        names.forEach { name ->
            chips.addView(Chip(this).apply {
                text = name ?: getString(R.string.flip_card_library_all)
                isCheckable = true
                isChecked = name == null
                setOnClickListener {
                    adapter.category = name
                    // Setting category refreshes the grid first, so the empty label then reads the
                    // new item count.
                    updateEmptyState(sheetBinding.libraryEmptySearch, adapter)
                }
            })
        }

        sheetBinding.btnLibraryAdd.setOnClickListener {
            // Copied before the sheet is dismissed. The set keeps tick order, so the URLs reach
            // the loader in the order they were ticked.
            val urls = adapter.selectedUrls.toList()
            sheet.dismiss()
            comboDownloadProgress?.visibility = View.VISIBLE
            lifecycleScope.launch {
                val bitmaps = loadLibraryBitmaps(urls)
                comboDownloadProgress?.visibility = View.GONE
                // Read after the download, so the inserted range starts at the list's current end
                // even if photos were added or removed in the meantime. Its length is the number
                // of bitmaps the loader returned.
                val base = selectedBitmaps.size
                selectedBitmaps += bitmaps
                selectedPhotosAdapter.notifyItemRangeInserted(base, bitmaps.size)
                updateVisibility()
            }
        }
        // Sets the empty label for the unfiltered grid, which is empty only when libraryWallpapers
        // is.
        updateEmptyState(sheetBinding.libraryEmptySearch, adapter)
        sheet.show()
    }

    /**
     * The button is turned off at once so a second tap cannot start another save. Both failure
     * paths give it back through updateVisibility, which also re-checks the count.
     */
    private fun applySet() {
        // A snapshot, so the saved set stays fixed if the strip changes during the IO work.
        val bitmaps = selectedBitmaps.toList()
        val saver = binding.flipCardBatterySaverSwitch.isChecked
        binding.btnFlipCardApply.isEnabled = false
        lifecycleScope.launch {
            val saved = withContext(Dispatchers.IO) { saveWallpaperSet(bitmaps, transition, saver, "both") }
            if (!saved) {
                updateVisibility()
                Toast.makeText(this@FlipCardPickerActivity, R.string.error_applying_wallpaper, Toast.LENGTH_SHORT).show()
                return@launch
            }
            // startActivity throws when no activity accepts the chooser intent; that case is
            // caught here and handled like a failed save.
            val opened = runCatching {
                startActivity(
                    Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(this@FlipCardPickerActivity, FlipCardWallpaperService::class.java),
                    )
                )
            }.isSuccess
            if (!opened) {
                updateVisibility()
                Toast.makeText(this@FlipCardPickerActivity, R.string.error_applying_wallpaper, Toast.LENGTH_SHORT).show()
                return@launch
            }
            // The Me tab offers donations to an unpaid user after this.
            setResult(RESULT_APPLIED)
            finish()
        }
    }

    /** The chosen photos in wallpaper order; long-press drags one to another place. */
    inner class SelectedPhotosAdapter : RecyclerView.Adapter<SelectedPhotosAdapter.Holder>() {
        inner class Holder(val item: ItemFlipCardSelectedThumbBinding) : RecyclerView.ViewHolder(item.root)

        /**
         * Reads selectedBitmaps directly, so the list must never change without a matching notify
         * call.
         */
        override fun getItemCount() = selectedBitmaps.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemFlipCardSelectedThumbBinding.inflate(layoutInflater, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.item.selectedThumbImage.setImageBitmap(selectedBitmaps[position])
            // The shown numbers are one-based, so the first card reads 1.
            holder.item.selectedThumbPosition.text = (position + 1).toString()
            holder.item.selectedThumbRemove.setOnClickListener {
                // The position is read at click time, because moves and removals make the bound
                // position stale. NO_POSITION means the row is on its way out, and the click is
                // ignored.
                val at = holder.bindingAdapterPosition
                if (at == RecyclerView.NO_POSITION) return@setOnClickListener
                selectedBitmaps.removeAt(at)
                notifyItemRemoved(at)
                // Rebinds the rows after the removed one so their numbers drop by one. Removing
                // index 1 of four rebinds indices 1 and 2 of the three left, which then read 2 and
                // 3.
                notifyItemRangeChanged(at, selectedBitmaps.size - at)
                updateVisibility()
            }
        }

        fun moveItem(from: Int, to: Int) {
            // Moving 0 to 2 in A B C D first removes A, giving B C D, then inserts it at index 2,
            // giving B C A D.
            selectedBitmaps.add(to, selectedBitmaps.removeAt(from))
            notifyItemMoved(from, to)
        }
    }

    /** The library grid: up to [remaining] wallpapers are ticked; a locked one asks for premium. */
    inner class LibraryAdapter(
        private val remaining: Int,
        private val onSelectionChanged: (Int) -> Unit,
    ) : RecyclerView.Adapter<LibraryAdapter.Holder>() {
        inner class Holder(val item: ItemFlipCardLibraryThumbBinding) : RecyclerView.ViewHolder(item.root)

        /**
         * Keyed by URL, so ticks survive category and search changes; the iteration order is the
         * order in which wallpapers were ticked.
         */
        val selectedUrls = LinkedHashSet<String>()
        var category: String? = null
            set(value) {
                field = value
                refresh()
            }
        private var query = ""
        /**
         * Starts as the whole library, which matches a null category and an empty query.
         */
        private var shown = libraryWallpapers

        init {
            onSelectionChanged(0)
        }

        /** Keeps the wallpapers whose name holds [query] (any case). */
        fun filter(query: String) {
            this.query = query
            refresh()
        }

        private fun refresh() {
            // Both filters must hold. An empty query matches every name, and a null category
            // matches every collection.
            shown = libraryWallpapers.filter {
                (category == null || category in Collection.namesOf(it.collections)) && it.name.contains(query, true)
            }
            notifyDataSetChanged()
        }

        override fun getItemCount() = shown.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemFlipCardLibraryThumbBinding.inflate(layoutInflater, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val wallpaper = shown[position]
            val locked = isLocked(wallpaper)
            val checked = wallpaper.url in selectedUrls
            // A blank or missing thumbnail falls back to the full image URL.
            holder.item.thumbImage.load(wallpaper.thumbnail?.takeIf { it.isNotBlank() } ?: wallpaper.url)
            holder.item.thumbLockOverlay.visibility = if (locked) View.VISIBLE else View.GONE
            holder.item.thumbLockBadge.visibility = if (locked) View.VISIBLE else View.GONE
            holder.item.thumbCheckOverlay.visibility = if (checked) View.VISIBLE else View.GONE
            holder.item.thumbCheckIcon.visibility = if (checked) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener {
                when {
                    locked -> showPremiumPurchase(0)
                    // remove runs first, so a ticked wallpaper is unticked. An unticked one is
                    // added only while fewer than remaining are ticked, so with remaining 2 and
                    // two already ticked, tapping a third changes nothing.
                    !selectedUrls.remove(wallpaper.url) && selectedUrls.size < remaining -> selectedUrls += wallpaper.url
                }
                // The row is rebound even when it is locked or the selection is full, and the
                // callback always gets the current count.
                notifyItemChanged(holder.bindingAdapterPosition)
                onSelectionChanged(selectedUrls.size)
            }
        }
    }

    /** Suggested sets of three; one with a locked wallpaper asks for premium. */
    inner class SuggestionsAdapter(
        private val items: List<Pair<String, WallpaperTriple>>,
    ) : RecyclerView.Adapter<SuggestionsAdapter.Holder>() {
        inner class Holder(val item: ItemFlipCardSuggestionBinding) : RecyclerView.ViewHolder(item.root)

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemFlipCardSuggestionBinding.inflate(layoutInflater, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val (label, triple) = items[position]
            val urls = listOf(triple.firstUrl, triple.secondUrl, triple.thirdUrl)
            // The set counts as locked when any library entry with one of its three URLs is
            // locked.
            val locked = libraryWallpapers.any { it.url in urls && isLocked(it) }
            holder.item.suggestionThumb1.load(triple.firstUrl)
            holder.item.suggestionThumb2.load(triple.secondUrl)
            holder.item.suggestionThumb3.load(triple.thirdUrl)
            holder.item.suggestionLabel.text = label
            holder.item.suggestionPremiumOverlay.visibility = if (locked) View.VISIBLE else View.GONE
            holder.item.suggestionPremiumBadge.visibility = if (locked) View.VISIBLE else View.GONE
            holder.item.btnSuggestionUse.setOnClickListener {
                if (locked) {
                    showPremiumPurchase(0)
                    return@setOnClickListener
                }
                comboDownloadProgress?.visibility = View.VISIBLE
                // Inside launch, this is the coroutine scope, which addSuggestedTriple receives
                // along with the triple.
                lifecycleScope.launch { addSuggestedTriple(this, triple) }
            }
        }
    }

    companion object {
        const val EXTRA_LIBRARY_URLS = "flip_card_library_urls"
        /**
         * Intent extras read in onCreate; the wallpaper list is preferred over the URL list when
         * both are sent.
         */
        const val EXTRA_LIBRARY_WALLPAPERS = "flip_card_library_wallpapers"

        /** The result after a set was applied: the Me tab then offers donations to unpaid users. */
        const val RESULT_APPLIED = 2

        /** FlipCardStorage keeps up to four cards; a flip needs two. */
        const val MIN_PHOTOS = 2
        /**
         * Caps the strip: the free slots for the gallery and for the library sheet are MAX_PHOTOS
         * minus the photos already chosen.
         */
        const val MAX_PHOTOS = 4

        /** Shows the "nothing found" label while the library grid is empty. */
        @JvmStatic
        fun updateEmptyState(emptySearch: TextView, adapter: LibraryAdapter) {
            // itemCount is the filtered size, so this must run after each filter change.
            emptySearch.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        }
    }
}
