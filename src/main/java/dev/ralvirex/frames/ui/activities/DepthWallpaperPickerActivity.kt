/*
 * Lists only depth-enabled wallpapers in a two-column grid. A tap goes through premium, lock and
 * ad checks before it launches DepthEffectActivity with the wallpaper's image, preset, name and
 * mask. The list comes from the static pendingWallpapers when it is set, otherwise from the intent
 * extra. onCreate builds the adapter and records the premium state. onResume restarts loading and
 * redraws the rows when that state has changed. An optional key in the intent opens one wallpaper
 * at once, on first creation only.
 */
package dev.ralvirex.frames.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import dev.ralvirex.frames.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.ui.decorations.GridSpacingItemDecoration
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import store.PremiumState
import utils.WallpaperFinder
import widgets.WallpaperAdapter
import widgets.loadItems
import widgets.observeWallpapers

class DepthWallpaperPickerActivity : BaseActivity() {
    override val premiumState: PremiumState by lazy { PremiumState(this) }

    private val adEnabled = true

    /**
     * Holds the running load. startLoading cancels it before launching a new one, so loads started
     * here never overlap.
     */
    private var loadJob: Job? = null
    private var adapter: WallpaperAdapter? = null

    override fun getPublicKey(): String? = null

    override fun isAdEnabled() = adEnabled

    /**
     * The premium state the adapter was last drawn with; onResume compares against it to notice a
     * change made while another screen was in front.
     */
    private var wasPremium = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_depth_picker)

        // Close button
        findViewById<View>(R.id.id_btn_close_top).setOnClickListener { finish() }

        // Own photo shortcut
        findViewById<View>(R.id.btn_depth_own_photo).setOnClickListener {
            startActivity(Intent(this, DepthEffectActivity::class.java))
        }

        // A list set in pendingWallpapers takes precedence over the intent extra.
        val wallpapers = pendingWallpapers
            ?: intent.getParcelableArrayListExtra<Wallpaper>(EXTRA_WALLPAPERS_KEY)
            ?: emptyList()
        // Comparing with true also drops entries whose depth flag is null.
        val depthOnly = wallpapers.filter { it.depth == true }

        // Show empty state when no wallpapers
        val emptyView = findViewById<TextView>(R.id.depth_picker_empty)
        emptyView?.visibility = if (depthOnly.isEmpty()) View.VISIBLE else View.GONE

        val recycler = findViewById<RecyclerView>(R.id.depth_picker_recycler)
        recycler.layoutManager = GridLayoutManager(this, 2)
        recycler.addItemDecoration(GridSpacingItemDecoration(2, resources.getDimensionPixelSize(R.dimen.grids_spacing)))

        wasPremium = premiumState.isPremium

        val wallpaperAdapter = WallpaperAdapter(depthOnly, premiumState) {
            handleWallpaperClick(it)
        }
        recycler.adapter = wallpaperAdapter
        adapter = wallpaperAdapter

        lifecycleScope.launch { observeWallpapers(wallpaperAdapter, this@DepthWallpaperPickerActivity) }

        // This runs only on first creation, so recreating the activity does not reopen the same
        // wallpaper. Nothing opens when findByKey returns null.
        if (savedInstanceState == null) {
            val key = intent.getStringExtra(EXTRA_OPEN_WALLPAPER_KEY)
            WallpaperFinder.findByKey(key, depthOnly)?.let { handleWallpaperClick(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        startLoading()
        // Refresh the adapter when the premium status changed.
        val currentPremium = premiumState.isPremium
        if (currentPremium != wasPremium) {
            wasPremium = currentPremium
            // The null payload rebinds every row in full, so each one redraws against the new
            // premium state.
            adapter?.let { a -> a.notifyItemRangeChanged(0, a.items.size, null) }
        }
    }

    fun startLoading() {
        loadJob?.cancel()
        loadJob = lifecycleScope.launch { loadItems(this@DepthWallpaperPickerActivity) }
    }

    fun handleWallpaperClick(wallpaper: Wallpaper) {
        // Branch order matters. Full premium or a per-URL unlock wins over every flag. lock is
        // checked before watch_ad, so a wallpaper with both flags set offers a streak reward or
        // premium, never an ad. A positive streak offers to spend a reward; otherwise the purchase
        // screen opens directly.
        when {
            premiumState.isPremium || premiumState.isUnlocked(wallpaper.url) -> openDepthEffect(wallpaper)
            wallpaper.lock == true -> {
                if (premiumState.streak > 0) {
                    MaterialAlertDialogBuilder(this, 0)
                        .setTitle(getString(R.string.streak_reward_dialog_title))
                        .setMessage(getString(R.string.streak_reward_dialog_message, wallpaper.name))
                        .setPositiveButton(getString(R.string.streak_reward_use)) { _, _ ->
                            premiumState.applyReward { openDepthEffect(wallpaper) }
                        }
                        .setNegativeButton(getString(R.string.streak_reward_get_premium)) { _, _ -> showPremiumPurchase(0) }
                        .setNeutralButton(android.R.string.cancel, null)
                        .show()
                } else { showPremiumPurchase(0) }
            }
            // The wallpaper opens only when the dialog reports a non-null result with rewarded
            // set; any other outcome leaves the user on the grid.
            wallpaper.watch_ad == true -> showWatchAdDialog(
                Color.parseColor("#0A84FF"), -1, null, null, "depth_wallpaper_unlock"
            ) { result ->
                if (result != null && result.rewarded) openDepthEffect(wallpaper)
            }
            else -> openDepthEffect(wallpaper)
        }
    }

    fun openDepthEffect(wallpaper: Wallpaper) {
        // orEmpty turns a missing style or mask URL into an empty string, so those two extras are
        // always strings; the URL and name pass through as they are.
        startActivity(
            Intent(this, DepthEffectActivity::class.java)
                .putExtra("depth_image_url", wallpaper.url)
                .putExtra("depth_preset_id", wallpaper.depth_style.orEmpty())
                .putExtra("depth_wallpaper_name", wallpaper.name)
                .putExtra("depth_mask_url", wallpaper.depth_mask_url.orEmpty())
        )
    }

    companion object {
        const val EXTRA_OPEN_WALLPAPER_KEY = "depth_open_wallpaper_key"
        const val EXTRA_WALLPAPERS_KEY = "depth_wallpapers"

        // Optional wallpaper list that takes precedence over the intent extra.
        @JvmField
        var pendingWallpapers: List<Wallpaper>? = null
    }
}
