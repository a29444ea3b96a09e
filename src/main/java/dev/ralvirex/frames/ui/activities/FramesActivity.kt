package dev.ralvirex.frames.ui.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayout
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.TabPreference
import dev.ralvirex.frames.databinding.ActivityFragmentsBottomNavigationBinding

/** The launcher screen: toolbar, the latest / stock / live tabs and the bottom navigation. */
class FramesActivity : AppCompatActivity() {

    lateinit var binding: ActivityFragmentsBottomNavigationBinding
        private set

    /** The bottom navigation item shown now. */
    var currentItemId: Int = R.id.wallpapers
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFragmentsBottomNavigationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setupTabs()
        binding.bottomNavigation.setOnItemSelectedListener { handleNavigationItem(this, it) }
    }

    private fun setupTabs() {
        val tabs = binding.tabLayout
        listOf(R.string.tab_latest, R.string.tab_stock, R.string.tab_live).forEach {
            tabs.addTab(tabs.newTab().setText(it), false)
        }
        tabs.getTabAt(TabPreference.indexOf(TabPreference.typeOf(this)))?.select()
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) =
                TabPreference.setType(this@FramesActivity, TabPreference.typeOfIndex(tab.position))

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
}
