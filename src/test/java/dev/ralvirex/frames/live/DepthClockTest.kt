/*
 * Drives the depth-clock live wallpaper end to end and checks the style sheet's pro-font gate.
 * Top-level helpers build a synthetic photo and cut its subject out through the real segmentation
 * and mask steps. Others simulate the user's pick in the live-wallpaper chooser and test for
 * near-white pixels; the studio test in this package reuses the first two. The end-to-end test
 * runs the apply flow against a served catalogue and stops the server. It then starts the engine
 * on a BitmapSurface and reads the drawn frame's pixels.
 */
package dev.ralvirex.frames.live

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.test.core.app.ApplicationProvider
import dev.ralvirex.frames.R
import dev.ralvirex.frames.ui.live.DepthClockCache
import dev.ralvirex.frames.ui.live.DepthClockConfig
import dev.ralvirex.frames.ui.live.DepthClockWallpaperService
import dev.ralvirex.frames.ui.live.DepthMaskProcessor
import dev.ralvirex.frames.ui.live.SegmentationModelInstaller
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.content.IntentCompat
import dev.ralvirex.frames.data.db.FramesDatabase
import dev.ralvirex.frames.data.viewmodels.WallpapersDataViewModel
import dev.ralvirex.frames.idleUntil
import dev.ralvirex.frames.serveCatalogue
import dev.ralvirex.frames.stopServing
import dev.ralvirex.frames.ui.activities.ViewerActivity
import java.io.File
import org.robolectric.shadows.ShadowActivity
import androidx.appcompat.app.AppCompatActivity
import dev.ralvirex.frames.ui.fragments.viewer.DepthClockStyleSheet

/** A grey photo with a blue subject in its lower half. */
fun subjectPhoto(): Bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888).apply {
    // The blue rectangle spans x 60 to 300 and y 320 to 600 of the 360 by 640 frame, which is its
    // lower half.
    eraseColor(Color.GRAY)
    Canvas(this).drawRect(60f, 320f, 300f, 600f, Paint().apply { color = Color.BLUE })
}

/** The subject layer as the apply chain makes it: segmentation, then the mask processor. */
fun cutOut(context: Context, photo: Bitmap): Bitmap {
    // The !! fails the test outright if segmentation returns no foreground.
    val fg = runBlocking { SegmentationModelInstaller.segmentForeground(context, photo) }!!
    val px = IntArray(fg.width * fg.height).also { fg.getPixels(it, 0, fg.width, 0, 0, fg.width, fg.height) }
    // The foreground's alpha channel becomes the mask: ushr 24 isolates alpha, so 0xFF maps to 1.0
    // and 0x80 to about 0.502.
    val mask = FloatArray(px.size) { (px[it] ushr 24) / 255f }
    // The mask keeps the foreground's size, while the photo is passed with its own size.
    return DepthMaskProcessor(context).process(mask, fg.width, fg.height, photo, photo.width, photo.height)
}

/** The user picks the depth clock in the system's live-wallpaper chooser. */
fun pickInChooser(context: Context) {
    // The permission is granted in Robolectric's shadow application so the reflective call below
    // is allowed.
    shadowOf(context as android.app.Application).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT")
    // setWallpaperComponent is not in the public SDK, so it is looked up and invoked by
    // reflection.
    WallpaperManager::class.java.getMethod("setWallpaperComponent", ComponentName::class.java)
        .invoke(WallpaperManager.getInstance(context), ComponentName(context, DepthClockWallpaperService::class.java))
}

/**
 * Each of red, green and blue must exceed 240, so only near-white pixels count.
 */
fun isWhite(c: Int) = Color.red(c) > 240 && Color.green(c) > 240 && Color.blue(c) > 240

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DepthClockTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun clean() = DepthClockCache.clear(context)

    @Test
    fun aDepthWallpaperGoesFromTheViewerThroughTheStyleSheetToTheRunningEngine() {
        // Destroying the database instance keeps stored state from an earlier test out of this
        // flow.
        FramesDatabase.destroyInstance()
        val server = serveCatalogue()
        try {
            // The first catalogue entry with depth set to true drives the flow; first throws if
            // there is none.
            val wallpaper = WallpapersDataViewModel.parse(File("stubs/catalogue/wallpapers.json").readText())
                .first { it.depth == true }
            val intent = Intent(context, ViewerActivity::class.java).putExtra("wallpaper", wallpaper)
            val viewer = Robolectric.buildActivity(ViewerActivity::class.java, intent).setup().get()
            viewer.findViewById<View>(R.id.viewer_apply)!!.performClick()
            // The photo is downloaded and segmented; the style sheet opens on it.
            idleUntil { viewer.supportFragmentManager.findFragmentByTag(DepthClockStyleSheet.TAG)?.view != null }
            val sheet = viewer.supportFragmentManager.findFragmentByTag(DepthClockStyleSheet.TAG)!!.requireView()
            sheet.findViewById<View>(R.id.btn_style_apply)!!.performClick()
            var chooser: ShadowActivity.IntentForResult? = null
            // The chooser request is captured inside the wait, because it is only started after
            // the style sheet's apply work finishes.
            idleUntil { shadowOf(viewer).nextStartedActivityForResult?.also { chooser = it } != null }
            assertEquals(
                ComponentName(context, DepthClockWallpaperService::class.java),
                IntentCompat.getParcelableExtra(chooser!!.intent, WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java),
            )
            pickInChooser(context)
            // Returning RESULT_OK after recording the component mirrors a completed pick; the
            // applied toast then shows the app accepted it.
            shadowOf(viewer).receiveResult(chooser!!.intent, Activity.RESULT_OK, null)
            idleUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.depth_clock_applied_home) }
        } finally {
            // The server stops before the engine starts, so the frame checked below cannot come
            // from a fresh download.
            stopServing(server)
        }

        val engine = Robolectric.setupService(DepthClockWallpaperService::class.java).onCreateEngine()
        // attach runs before the lifecycle calls, so the engine is already marked as a non-preview
        // home-screen engine when it starts.
        attach(engine)
        val surface = BitmapSurface(360, 640)
        engine.onCreate(surface)
        engine.onSurfaceCreated(surface)
        // Format 0 is passed, and the size matches the surface's bitmap.
        engine.onSurfaceChanged(surface, 0, 360, 640)
        val frame = surface.bitmap
        // The served photo (108 x 234, centre-cropped): blue, with a light subject from y = 330 on screen.
        assertEquals(0xFF1565C0.toInt(), frame.getPixel(5, 5))
        assertEquals(0xFF90CAF9.toInt(), frame.getPixel(180, 500))
        // The white clock shows above the subject's top edge and is hidden behind the subject.
        assertTrue((0 until 330).any { y -> (0 until 360).any { x -> isWhite(frame.getPixel(x, y)) } })
        // This region lies inside the subject, covering rows from 340 and columns 70 to 289. The
        // ten rows below 330 are left unchecked as a margin around the subject's edge.
        assertTrue((340 until 640).none { y -> (70 until 290).any { x -> isWhite(frame.getPixel(x, y)) } })
    }

    @Test
    fun theStyleSheetStopsAnUnpaidUserOnAProFont() {
        val photo = subjectPhoto()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        DepthClockStyleSheet.setPreviewBitmaps(photo, cutOut(context, photo))
        // The 0.45 passed here is the clock position the test expects back in the applied config.
        val sheet = DepthClockStyleSheet.newInstance(0.45f, "hash", Color.WHITE)
        var applied: DepthClockConfig? = null
        // The listener stores the config, which is how the test tells whether apply went through.
        sheet.listener = object : DepthClockStyleSheet.OnStyleAppliedListener {
            override fun onDepthClockStyleApplied(config: DepthClockConfig) { applied = config }
        }
        sheet.show(host.supportFragmentManager, DepthClockStyleSheet.TAG)
        ShadowLooper.idleMainLooper()
        val root = sheet.requireView()

        root.findViewWithTag<View>(DepthClockConfig.FONT_BEBAS_NEUE)!!.performClick()
        root.findViewById<View>(R.id.btn_style_apply)!!.performClick()
        // With the pro font chosen, apply leaves the listener uncalled and shows the pro-required
        // toast instead.
        assertNull(applied)
        assertEquals(context.getString(R.string.pro_feature_required), ShadowToast.getTextOfLatestToast())

        root.findViewWithTag<View>(DepthClockConfig.FONT_WIRE_ONE)!!.performClick()
        root.findViewById<View>(R.id.btn_style_apply)!!.performClick()
        // The free font then applies, carrying the chosen font and the unchanged 0.45 position.
        assertEquals(DepthClockConfig.FONT_WIRE_ONE, applied!!.fontFamily)
        assertEquals(0.45f, applied!!.clockPositionY)
    }
}
