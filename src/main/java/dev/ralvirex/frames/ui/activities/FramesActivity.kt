package dev.ralvirex.frames.ui.activities

import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.data.TabPreference
import dev.ralvirex.frames.data.models.Collection
import dev.ralvirex.frames.data.models.Wallpaper
import dev.ralvirex.frames.data.viewmodels.WallpapersDataViewModel
import dev.ralvirex.frames.databinding.ActivityFragmentsBottomNavigationBinding
import kotlinx.coroutines.launch

/** The launcher screen: toolbar, the latest / stock / live tabs and the bottom navigation. */
class FramesActivity : AppCompatActivity() {

    lateinit var binding: ActivityFragmentsBottomNavigationBinding
        private set

    /** The bottom navigation item shown now. */
    var currentItemId: Int = R.id.wallpapers
        private set

    val preferences: Preferences by lazy { Preferences(this) }

    val wallpapersViewModel: WallpapersDataViewModel by viewModels()

    /** The latest catalogue and its collections, as the view model hands them on. */
    var wallpapers: List<Wallpaper> = emptyList()
        private set
    var collections: List<Collection> = emptyList()
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFragmentsBottomNavigationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setupTabs()
        binding.bottomNavigation.setOnItemSelectedListener { handleNavigationItem(this, it) }
        wallpapersViewModel.observeWallpapers(this, WallpapersUpdateHandler(this))
        wallpapersViewModel.observeCollections(this, CollectionsUpdateHandler(this))
        wallpapersViewModel.observeDataErrors(this, DataErrorToastHandler(this))
        lifecycleScope.launch { loadWallpapersForTabSelection() }
    }

    fun loadWallpapersData(force: Boolean = false) = wallpapersViewModel.loadData(force)

    fun handleWallpapersUpdate(wallpapers: List<Wallpaper>) {
        this.wallpapers = wallpapers
    }

    fun handleCollectionsUpdate(collections: List<Collection>) {
        this.collections = collections
    }

    /** A failed load is reported only when there is no catalogue to show. */
    fun showDataErrorToastIfNeeded(error: WallpapersDataViewModel.DataError, message: String?) {
        if (wallpapers.isNotEmpty()) return
        Toast.makeText(this, getString(R.string.error_with_reason, message ?: error.name), Toast.LENGTH_LONG).show()
    }

    private fun setupTabs() {
        val tabs = binding.tabLayout
        listOf(R.string.tab_latest, R.string.tab_stock, R.string.tab_live).forEach {
            tabs.addTab(tabs.newTab().setText(it), false)
        }
        tabs.getTabAt(TabPreference.indexOf(TabPreference.typeOf(this)))?.select()
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                TabPreference.setType(this@FramesActivity, TabPreference.typeOfIndex(tab.position))
                lifecycleScope.launch { loadWallpapersForTabSelection() }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
    }

    companion object {
        /** Bottom navigation selection; the feed tabs show only on the wallpapers item. */
        @JvmStatic
        fun handleNavigationItem(activity: FramesActivity, item: MenuItem): Boolean {
            activity.currentItemId = item.itemId
            activity.binding.tabLayout.visibility =
                if (item.itemId == R.id.wallpapers) android.view.View.VISIBLE else android.view.View.GONE
            return true
        }
    }

    // issue 8: the settings screen from the toolbar
    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        menu.add(android.view.Menu.NONE, R.id.settings, android.view.Menu.NONE, R.string.settings)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.settings) return super.onOptionsItemSelected(item)
        startActivity(android.content.Intent(this, SettingsActivity::class.java))
        return true
    }
}
