/*
 * Checks that choosing a font chip in DepthClockStudioActivity redraws its preview. The test seeds
 * the activity's static background and foreground bitmaps before building it and waits for the
 * first preview frame. It keeps a pixel copy of that frame, clicks the chip tagged with a font
 * constant, then waits for a newer frame and requires its pixels to differ.
 */
package dev.ralvirex.frames.live

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import dev.ralvirex.frames.R
import dev.ralvirex.frames.ui.activities.DepthClockStudioActivity
import dev.ralvirex.frames.ui.live.DepthClockCache
import dev.ralvirex.frames.ui.live.DepthClockConfig
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DepthClockStudioTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** Runs the main looper until the preview shows a frame other than [old]. */
    private fun nextPreview(preview: ImageView, old: Bitmap?): Bitmap {
        // Polls for at most 20 seconds of wall time. Each pass drains the main looper and then
        // sleeps 20 ms, so rendering off the main thread has time to post its result.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            val shown = (preview.drawable as? BitmapDrawable)?.bitmap
            // Identity, not pixel equality, decides what counts as new, so a fresh bitmap with
            // identical pixels still ends the wait.
            if (shown != null && shown !== old) return shown
            Thread.sleep(20)
        }
        throw AssertionError("no preview frame")
    }

    @Test
    fun aFontChipChangesTheStudioPreview() {
        // Clearing the cache first keeps anything stored by an earlier test out of this preview.
        DepthClockCache.clear(context)
        val photo = subjectPhoto()
        // The static fields are set before buildActivity, so they are already in place when
        // setup() creates the activity.
        DepthClockStudioActivity.staticBg = photo
        DepthClockStudioActivity.staticFg = cutOut(context, photo)
        val studio = Robolectric.buildActivity(DepthClockStudioActivity::class.java).setup().get()
        val preview = studio.findViewById<ImageView>(R.id.studio_preview)!!
        val first = nextPreview(preview, null)
        // A separate pixel copy is kept so the later comparison is against this frame's content as
        // drawn now, whatever happens to the shown bitmap afterwards.
        val before = first.copy(Bitmap.Config.ARGB_8888, false)

        studio.findViewById<View>(R.id.studio_card_content)!!
            .findViewWithTag<View>(DepthClockConfig.FONT_ROBOTO_FLEX)!!.performClick()
        assertFalse(nextPreview(preview, first).sameAs(before))
    }
}
