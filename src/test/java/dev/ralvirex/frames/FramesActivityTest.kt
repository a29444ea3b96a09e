/*
 * Checks that the launcher intent resolves to FramesActivity alone. It then checks the started
 * screen: three feed tabs, five bottom-navigation items with wallpapers selected, a chosen tab
 * stored as the feed type, and tabs hidden on the Me destination.
 */
package dev.ralvirex.frames

import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import dev.ralvirex.frames.data.TabPreference
import dev.ralvirex.frames.ui.activities.FramesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FramesActivityTest {

    @Test
    fun launcherStartsTheMainScreenWithItsFrame() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single() fails if the launcher intent matches no activity or more than one.
        val info = context.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        assertEquals(FramesActivity::class.java.name, info.name)

        val activity = Robolectric.buildActivity(FramesActivity::class.java, launcher).setup().get()
        val binding = activity.binding
        assertEquals(3, binding.tabLayout.tabCount)
        assertEquals(5, binding.bottomNavigation.menu.size())
        assertEquals(R.id.wallpapers, binding.bottomNavigation.selectedItemId)

        binding.tabLayout.getTabAt(2)!!.select()
        // Selecting the third tab stores LIVE, which TabPreference reads back from the activity.
        assertEquals(TabPreference.LIVE, TabPreference.typeOf(activity))
        binding.bottomNavigation.selectedItemId = R.id.me
        // Switching the bottom navigation to Me hides the feed tabs.
        assertEquals(View.GONE, binding.tabLayout.visibility)
    }
}
