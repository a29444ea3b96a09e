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
import dev.ralvirex.frames.ui.live.DepthClockApplyCoordinator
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
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import dev.ralvirex.frames.ui.fragments.viewer.DepthClockStyleSheet

/** A grey photo with a blue subject in its lower half. */
fun subjectPhoto(): Bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888).apply {
    eraseColor(Color.GRAY)
    Canvas(this).drawRect(60f, 320f, 300f, 600f, Paint().apply { color = Color.BLUE })
}

/** The subject layer as the apply chain makes it: segmentation, then the mask processor. */
fun cutOut(context: Context, photo: Bitmap): Bitmap {
    val fg = runBlocking { SegmentationModelInstaller.segmentForeground(context, photo) }!!
    val px = IntArray(fg.width * fg.height).also { fg.getPixels(it, 0, fg.width, 0, 0, fg.width, fg.height) }
    val mask = FloatArray(px.size) { (px[it] ushr 24) / 255f }
    return DepthMaskProcessor(context).process(mask, fg.width, fg.height, photo, photo.width, photo.height)
}

/** The user picks the depth clock in the system's live-wallpaper chooser. */
fun pickInChooser(context: Context) {
    shadowOf(context as android.app.Application).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT")
    WallpaperManager::class.java.getMethod("setWallpaperComponent", ComponentName::class.java)
        .invoke(WallpaperManager.getInstance(context), ComponentName(context, DepthClockWallpaperService::class.java))
}

fun isRed(c: Int) = Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DepthClockTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun clean() = DepthClockCache.clear(context)

    @Test
    fun theEngineDrawsTheAppliedClockBetweenBackgroundAndSubject() {
        val photo = subjectPhoto()
        val fg = cutOut(context, photo)
        val config = DepthClockConfig(
            fontFamily = DepthClockConfig.FONT_ROBOTO_FLEX, clockColor = Color.RED, hourColor = Color.RED,
            minuteColor = Color.RED, showDate = false, use24Hour = true, clockPositionX = 0.5f,
            clockPositionY = DepthClockCache.computeClockPositionY(fg),
        )
        assertTrue(DepthClockCache.savePending(context, photo, fg, config))
        DepthClockCache.beginApplySession(context)
        pickInChooser(context)
        val applied = runBlocking { DepthClockApplyCoordinator.finalizePendingApply(context, 0L) }
        assertEquals(DepthClockApplyCoordinator.Outcome.COMMITTED, applied.outcome)
        assertEquals(R.string.depth_clock_applied_home, DepthClockApplyCoordinator.appliedMessageRes(applied))

        val service = Robolectric.setupService(DepthClockWallpaperService::class.java)
        val engine = service.onCreateEngine()
        attach(engine)
        val surface = BitmapSurface(360, 640)
        engine.onCreate(surface)
        engine.onSurfaceCreated(surface)
        engine.onSurfaceChanged(surface, 0, 360, 640)
        val frame = surface.bitmap
        assertEquals(Color.GRAY, frame.getPixel(5, 5))
        assertEquals(Color.BLUE, frame.getPixel(180, 500))
        // The clock shows above the subject's top edge (y = 320) and is hidden behind the subject.
        assertTrue((0 until 320).any { y -> (60 until 300).any { x -> isRed(frame.getPixel(x, y)) } })
        assertTrue((325 until 360).none { y -> (70 until 290).any { x -> isRed(frame.getPixel(x, y)) } })
    }

    @Test
    fun theStyleSheetStopsAnUnpaidUserOnAProFont() {
        val photo = subjectPhoto()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        DepthClockStyleSheet.setPreviewBitmaps(photo, cutOut(context, photo))
        val sheet = DepthClockStyleSheet.newInstance(0.45f, "hash", Color.WHITE)
        var applied: DepthClockConfig? = null
        sheet.listener = object : DepthClockStyleSheet.OnStyleAppliedListener {
            override fun onDepthClockStyleApplied(config: DepthClockConfig) { applied = config }
        }
        sheet.show(host.supportFragmentManager, DepthClockStyleSheet.TAG)
        ShadowLooper.idleMainLooper()
        val root = sheet.requireView()

        root.findViewWithTag<View>(DepthClockConfig.FONT_BEBAS_NEUE)!!.performClick()
        root.findViewById<View>(R.id.btn_style_apply)!!.performClick()
        assertNull(applied)
        assertEquals(context.getString(R.string.pro_feature_required), ShadowToast.getTextOfLatestToast())

        root.findViewWithTag<View>(DepthClockConfig.FONT_WIRE_ONE)!!.performClick()
        root.findViewById<View>(R.id.btn_style_apply)!!.performClick()
        assertEquals(DepthClockConfig.FONT_WIRE_ONE, applied!!.fontFamily)
        assertEquals(0.45f, applied!!.clockPositionY)
    }
}
