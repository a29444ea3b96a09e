/*
 * Drives the depth-effect and live-wallpaper screens under Robolectric with native graphics, so
 * bitmaps decode and draw real pixels. Each flow goes from a picker or setup screen to saved
 * state, then checks either the next screen or a wallpaper engine drawing into an offscreen
 * bitmap. Colours are checked against the top-left pixel of the stub images, with a small
 * per-channel tolerance for scaling. The catalogue is parsed once with the view model's parser and
 * is passed to the pickers through intent extras.
 */
package dev.ralvirex.frames.live

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.progressindicator.CircularProgressIndicator
import dev.ralvirex.frames.R
import dev.ralvirex.frames.ServedCatalogue
import dev.ralvirex.frames.data.viewmodels.WallpapersDataViewModel
import dev.ralvirex.frames.idleUntil
import dev.ralvirex.frames.ui.activities.DepthEffectActivity
import dev.ralvirex.frames.ui.activities.DepthMotionConfigActivity
import dev.ralvirex.frames.ui.activities.DepthWallpaperPickerActivity
import dev.ralvirex.frames.ui.activities.FlipCardPickerActivity
import dev.ralvirex.frames.ui.live.DepthMotionConfig
import dev.ralvirex.frames.ui.live.DepthMotionWallpaperService
import dev.ralvirex.frames.ui.live.FlipCardSet
import dev.ralvirex.frames.ui.live.FlipCardStorage
import dev.ralvirex.frames.ui.live.FlipCardWallpaperService
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.SensorEventBuilder
import views.DepthOverlayView
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DepthAndFlipCardTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val served = ServedCatalogue()
    /**
     * The same list the app would build from the served file, so picker filtering works on real
     * entries.
     */
    private val catalogue = WallpapersDataViewModel.parse(File("stubs/catalogue/wallpapers.json").readText())

    /**
     * Reads the stub image straight from disk; its top-left pixel is the reference colour.
     */
    private fun imageColor(name: String) = BitmapFactory.decodeFile("stubs/catalogue/images/$name.png").getPixel(0, 0)

    /**
     * Compares red, green and blue (shifts 16, 8 and 0) and ignores alpha; each channel may differ
     * by up to 8. For example, 0xFF336699 against 0xFF3A6699 passes, since 0x3A − 0x33 = 7.
     */
    private fun assertNear(expected: Int, actual: Int) = assertTrue(
        "%08x vs %08x".format(expected, actual),
        listOf(16, 8, 0).all { abs((expected shr it and 255) - (actual shr it and 255)) <= 8 },
    )

    /**
     * Robolectric does no layout pass by itself, so the list is measured and laid out at 1080×2000
     * first; otherwise no view holder exists and the !! throws.
     */
    private fun clickItem(list: RecyclerView, position: Int) {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun aDepthWallpaperOpensInTheDepthEffectScreenWithItsImage() {
        val intent = Intent(context, DepthWallpaperPickerActivity::class.java)
            .putParcelableArrayListExtra(DepthWallpaperPickerActivity.EXTRA_WALLPAPERS_KEY, ArrayList(catalogue))
        val picker = Robolectric.buildActivity(DepthWallpaperPickerActivity::class.java, intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.depth_picker_recycler)
        // Only one catalogue entry qualifies for the depth picker, and it is Blue Layers.
        assertEquals(1, list.adapter!!.itemCount)
        clickItem(list, 0)

        val open = shadowOf(picker).nextStartedActivity
        assertEquals("http://localhost:8765/images/blue-layers.png", open.getStringExtra(DepthEffectActivity.EXTRA_DEPTH_IMAGE_URL))
        val effect = Robolectric.buildActivity(DepthEffectActivity::class.java, open).setup().get()
        // The overlay is looked up among the root's direct children by type; single() fails if
        // there are none or more than one.
        val screen = effect.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val overlay = screen.children.filterIsInstance<DepthOverlayView>().single()
        // The image loads asynchronously after setup, so the test waits for it before checking
        // pixels.
        idleUntil { overlay.depthImage != null }
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(imageColor("blue-layers"), overlay.depthImage!!.getPixel(0, 0))
    }

    @Test
    fun aPickedFileThatIsNoImageStopsTheSpinnerAndSaysSo() {
        val notAnImage = File(context.cacheDir, "notes.txt").apply { writeText("not a picture") }
        val effect = Robolectric.buildActivity(DepthEffectActivity::class.java).setup().get()
        // Setup starts a picker for a result, and a text file is returned as the picked content.
        val pick = shadowOf(effect).nextStartedActivityForResult
        shadowOf(effect).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(notAnImage)))
        val screen = effect.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // The spinner sits one level below the root, inside one of its child groups.
        val spinner = screen.children.filterIsInstance<ViewGroup>().flatMap { it.children }
            .filterIsInstance<CircularProgressIndicator>().single()
        idleUntil { spinner.visibility == View.GONE }
        // The spinner must be hidden and the failure message toasted, so the screen does not hang
        // loading.
        assertEquals(context.getString(R.string.editor_failed_to_load_image), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFlipCardSetOfThreePhotosIsSavedAndTheEngineFlipsThroughIt() {
        val intent = Intent(context, FlipCardPickerActivity::class.java)
            .putStringArrayListExtra(FlipCardPickerActivity.EXTRA_LIBRARY_URLS, ArrayList(catalogue.map { it.url }))
            .putParcelableArrayListExtra(FlipCardPickerActivity.EXTRA_LIBRARY_WALLPAPERS, ArrayList(catalogue))
        val picker = Robolectric.buildActivity(FlipCardPickerActivity::class.java, intent).setup().get()
        picker.findViewById<View>(R.id.btn_flip_card_library).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val library = sheet.findViewById<RecyclerView>(R.id.library_rv)!!
        // Forest Dawn, Red Dunes and Blue Layers (Night City is locked).
        listOf(0, 1, 3).forEach { clickItem(library, it) }
        sheet.findViewById<View>(R.id.btn_library_add)!!.performClick()
        // Selected photos load asynchronously; apply is clicked only once all three are in.
        idleUntil { picker.selectedBitmaps.size == 3 }

        picker.findViewById<View>(R.id.btn_flip_card_apply).performClick()
        idleUntil { picker.isFinishing }
        // The set saved on apply is read back through FlipCardStorage exactly as the engine would
        // read it.
        assertEquals(FlipCardSet(3, "flip", true, "both"), FlipCardStorage.loadConfig(context))
        // Apply opens the system live wallpaper chooser, preset to the flip card service.
        val chooser = shadowOf(picker).nextStartedActivity
        assertEquals(ComponentName(context, FlipCardWallpaperService::class.java),
            chooser.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))

        val sensors = context.getSystemService(SensorManager::class.java)
        // The sensor is registered before the engine is created, so the engine can find a rotation
        // sensor to follow.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR))
        val engine = Robolectric.setupService(FlipCardWallpaperService::class.java).onCreateEngine()
            as FlipCardWallpaperService.FlipCardEngine
        // Marking the engine visible comes before drawing, while it is showing.
        engine.onVisibilityChanged(true)
        val frame = Bitmap.createBitmap(108, 234, Bitmap.Config.ARGB_8888)
        engine.draw(Canvas(frame), frame.width, frame.height)
        // Before any sensor event the first saved card, Forest Dawn, fills the centre pixel (54,
        // 117) of the 108×234 frame.
        assertNear(imageColor("forest-dawn"), frame.getPixel(54, 117))

        // The phone held level: the middle of three cards.
        val level = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR), FloatArray(4)).build()
        shadowOf(sensors).sendSensorEventToListeners(level)
        engine.draw(Canvas(frame), frame.width, frame.height)
        // Same centre pixel after the event; the drawn card changed to Red Dunes.
        assertNear(imageColor("red-dunes"), frame.getPixel(54, 117))
    }

    @Test
    fun aDepthMotionConfigSavedFromAPhotoIsRenderedByTheEngine() {
        val photo = File(context.cacheDir, "subject.png")
        // The photo is written as a lossless PNG so its colours reach the segmentation step
        // unchanged.
        photo.outputStream().use { subjectPhoto().compress(Bitmap.CompressFormat.PNG, 100, it) }
        val setup = Robolectric.buildActivity(DepthMotionConfigActivity::class.java).setup().get()
        setup.findViewById<View>(R.id.dm_btn_gallery).performClick()
        val pick = shadowOf(setup).nextStartedActivityForResult
        shadowOf(setup).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The hash file appearing marks the end of layer generation, which runs asynchronously
        // after the pick.
        idleUntil { DepthMotionConfig.hashFile(context).exists() }
        assertTrue(DepthMotionConfig.fgFile(context).exists())

        // The layers made, the screen shows them (recreate) and Apply saves the config.
        val again = Robolectric.buildActivity(DepthMotionConfigActivity::class.java).setup().get()
        again.findViewById<View>(R.id.dm_apply_button).performClick()
        // Apply saves a config whose foreground path is the generated layer file.
        assertEquals(DepthMotionConfig.fgFile(context).absolutePath, DepthMotionConfig.load(context)!!.foregroundPath)
        assertEquals(ComponentName(context, DepthMotionWallpaperService::class.java),
            shadowOf(again).nextStartedActivity.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))

        val engine = Robolectric.setupService(DepthMotionWallpaperService::class.java).onCreateEngine()
            as DepthMotionWallpaperService.DepthMotionEngine
        // The engine reads the saved config and layers before the first draw.
        engine.load()
        val frame = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)
        // A 360×640 frame sampled at (180, 470), below the middle, and at (180, 120), near the
        // top.
        engine.draw(Canvas(frame), frame.width, frame.height)
        // The subject (foreground layer) over the background the inpainter filled in.
        assertNear(Color.BLUE, frame.getPixel(180, 470))
        assertNear(Color.GRAY, frame.getPixel(180, 120))
    }
}
