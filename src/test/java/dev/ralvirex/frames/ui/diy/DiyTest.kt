/*
 * Robolectric tests, with native graphics, of the do-it-yourself wallpaper tools: the editor
 * builds a photo-and-text composition and applies it as the home wallpaper or through the live
 * wallpaper service, the template picker gates pro templates and downloads template art from a
 * local catalogue server, drafts are saved and resumed, and frame chips mask a photo.
 * addPhotoAndText builds the shared two-layer composition, and chooseApply opens the apply dialog
 * and picks a row by position. Most checks wait with idleUntil, because loading, rendering and
 * saving finish only after the triggering call returns.
 */
package dev.ralvirex.frames.ui.diy

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import dev.ralvirex.frames.R
import dev.ralvirex.frames.idleUntil
import dev.ralvirex.frames.serveCatalogue
import dev.ralvirex.frames.stopServing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DiyTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use asks WallpaperManager for the instance again instead of holding one
     * from construction.
     */
    private val wm get() = WallpaperManager.getInstance(context)

    private fun editor(intent: Intent = Intent(context, DiyWallpaperActivity::class.java)) =
        Robolectric.buildActivity(DiyWallpaperActivity::class.java, intent).setup().get()

    private fun latestDialog(): AlertDialog {
        // Waits until the newest dialog is a showing AlertDialog, so a dialog that is not yet up,
        // or one of another kind, does not satisfy it.
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** A red photo through the photo tool, kept whole (no cutout), then a black "Hi" text. */
    private fun addPhotoAndText(activity: DiyWallpaperActivity) {
        val photo = File(context.cacheDir, "red.png")
        photo.outputStream().use { Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.findViewById<Button>(R.id.btn_diy_add_photo).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The negative answer keeps the photo uncut; the photo layer then arrives asynchronously,
        // so the test waits for exactly one layer.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { activity.canvas!!.layers.size == 1 }

        // Child 1 of the colour row picks the text colour; the BLACK assertions in later tests
        // depend on it.
        activity.findViewById<android.widget.LinearLayout>(R.id.diy_text_colors).getChildAt(1).performClick()
        activity.findViewById<android.widget.EditText>(R.id.diy_text_input).setText("Hi")
        activity.findViewById<Button>(R.id.btn_diy_add_text).performClick()
        // Unlike the photo, the text layer is added at once, so the count can be asserted without
        // waiting.
        assertEquals(2, activity.canvas!!.layers.size)
        // The text goes below the photo, so that both show.
        activity.canvas!!.layers[1].centerY = 0.85f
    }

    private fun chooseApply(activity: DiyWallpaperActivity, item: Int) {
        activity.findViewById<Button>(R.id.btn_diy_apply).performClick()
        val list = latestDialog().listView
        // Passes a real row view from the adapter, with position and id both set to item; item 0
        // applies to the home screen and item 3 starts the live wallpaper path.
        list.performItemClick(list.adapter.getView(item, null, list), item, item.toLong())
    }

    private fun Bitmap.colors(): Set<Int> =
        IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }.toSet()

    @Test
    fun editorAppliesPhotoAndTextAsTheHomeWallpaper() {
        val activity = editor()
        addPhotoAndText(activity)
        chooseApply(activity, 0)

        idleUntil { shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null }
        val colors = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM)!!.colors()
        assertTrue(Color.RED in colors)
        assertTrue(Color.BLACK in colors)
        // Besides the red photo and the black text, some white pixels must also appear in the
        // wallpaper bitmap.
        assertTrue(Color.WHITE in colors)
    }

    @Test
    fun appliedLiveTheEngineDrawsTheComposition() {
        val activity = editor()
        addPhotoAndText(activity)
        chooseApply(activity, 3)

        // Choosing item 3 does not write a bitmap; it starts the system chooser for a result, and
        // the test waits for that request.
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        val service = ComponentName(context, DiyLiveWallpaperService::class.java)
        assertEquals(service, chooser.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        // The user sets it in the system chooser.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions("android.permission.SET_WALLPAPER_COMPONENT")
        wm.setWallpaperComponent(service)
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null)
        // The OK result must leave a stored HOME composition and no pending one before the engine
        // is built.
        idleUntil { DiyComposition.hasTarget(context, DiyComposition.Target.HOME) && !DiyComposition.hasPending(context) }

        val engine = Robolectric.setupService(DiyLiveWallpaperService::class.java).onCreateEngine()
            as DiyLiveWallpaperService.DiyEngine
        // The engine loads the stored composition itself; draw gets the frame size and a timestamp
        // and must paint both the red photo and the black text.
        engine.loadComposition()
        val frame = Bitmap.createBitmap(360, 780, Bitmap.Config.ARGB_8888)
        engine.draw(Canvas(frame), frame.width, frame.height, Long.MAX_VALUE)
        val colors = frame.colors()
        assertTrue(Color.RED in colors)
        assertTrue(Color.BLACK in colors)
    }

    private fun picker(intent: Intent = Intent(context, DiyTemplatePickerActivity::class.java)) =
        Robolectric.buildActivity(DiyTemplatePickerActivity::class.java, intent).setup().get()

    private fun clickItem(activity: DiyTemplatePickerActivity, position: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.diy_picker_recycler)
        // Scrolling, then measuring and laying the list out at 320 by 470, makes a view holder
        // exist for position; findViewHolderForAdapterPosition returns null for rows that are not
        // laid out.
        list.scrollToPosition(position)
        list.measure(0, 0)
        list.layout(0, 0, 320, 470)
        return list.findViewHolderForAdapterPosition(position)!!.itemView.also { it.performClick() }
    }

    @Test
    fun pickerListsTemplatesAndOpensOneWithItsArtAndSamplePhotos() {
        // Starts the local catalogue server; the finally block stops it even when an assertion
        // fails.
        val server = serveCatalogue()
        try {
            val samples = arrayListOf("http://localhost:8765/thumbs/amber-grid.png", "http://localhost:8765/thumbs/blue-layers.png")
            val activity = picker(Intent(context, DiyTemplatePickerActivity::class.java).putStringArrayListExtra("diy_sample_urls", samples))
            val list = activity.findViewById<RecyclerView>(R.id.diy_picker_recycler)
            // The adapter holds one item more than there are templates, so template i sits at
            // position i + 1, which every clickItem call below adds.
            assertEquals(DiyTemplates.all.size + 1, list.adapter!!.itemCount)
            // The catalogue holds 51 templates, 7 of them pro.
            assertEquals(51, DiyTemplates.all.size)
            assertEquals(7, DiyTemplates.all.count { it.isPro })

            // A pro template shows its badge and, unpaid, opens nothing.
            val journal = clickItem(activity, DiyTemplates.all.indexOf(DiyTemplates.findById("journal")) + 1)
            assertEquals(View.VISIBLE, journal.findViewById<View>(R.id.diy_template_pro_badge).visibility)
            assertEquals(context.getString(R.string.pro_feature_required), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(activity).peekNextStartedActivity())
            // Its card shows the photo slots on top of the torn sheet: the first slot's grey placeholder.
            val preview = journal.findViewById<ImageView>(R.id.diy_template_preview)
            idleUntil { preview.drawable != null }
            val card = (preview.drawable as BitmapDrawable).bitmap
            // The colour sampled a quarter of the way in from the top-left corner must be the
            // first slot's placeholder grey.
            assertEquals(Color.parseColor("#E9E6E2"), card.getPixel(card.width / 4, card.height / 4))

            // gallery_wall downloads its art from the asset server first.
            val template = DiyTemplates.findById("gallery_wall")!!
            clickItem(activity, DiyTemplates.all.indexOf(template) + 1)
            idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
            // By the time the editor intent exists, no asset for gallery_wall may be missing, so
            // the download completed first.
            assertTrue(RemoteTemplateAssets.missingAssets(context, template).isEmpty())
            val open = shadowOf(activity).nextStartedActivity
            assertEquals("gallery_wall", open.getStringExtra("diy_template_id"))
            // The template's three slots are filled by cycling the two samples: slot 0 gets sample
            // 0, slot 1 gets sample 1, slot 2 gets sample 0 again.
            assertEquals(listOf(samples[0], samples[1], samples[0]), open.getStringArrayListExtra("diy_slot_urls"))

            val editor = editor(open)
            // The editor must end up with three image layers marked as samples, one per slot.
            idleUntil { editor.canvas!!.layers.filterIsInstance<DiyLayer.ImageLayer>().count { it.isSample } == 3 }
            assertEquals("gallery_wall", editor.currentTemplateId)
        } finally {
            stopServing(server)
        }
    }

    @Test
    fun savedDraftResumesWithItsLayers() {
        // The controller is kept so the same picker can be paused, stopped and later brought back,
        // as when the user leaves and returns.
        val pickerController = Robolectric.buildActivity(DiyTemplatePickerActivity::class.java).setup()
        val picker = pickerController.get()
        val resume = { picker.findViewById<View>(R.id.btn_diy_resume_draft) }
        // With no draft saved, the resume button starts hidden.
        assertEquals(View.GONE, resume().visibility)
        picker.findViewById<View>(R.id.btn_diy_scratch).performClick()
        pickerController.pause().stop()

        val activity = editor(shadowOf(picker).nextStartedActivity)
        activity.findViewById<android.widget.EditText>(R.id.diy_text_input).setText("Hello")
        activity.findViewById<Button>(R.id.btn_diy_add_text).performClick()
        activity.findViewById<Button>(R.id.btn_diy_save).performClick()
        idleUntil { DiyComposition.hasDraft(context) }

        // Back in the picker, the draft can be resumed.
        pickerController.restart().start().resume()
        // On return the picker must list one design and show the resume button.
        idleUntil { picker.designsAdapter.items.size == 1 && resume().visibility == View.VISIBLE }
        resume().performClick()
        val resumed = editor(shadowOf(picker).nextStartedActivity)
        idleUntil { resumed.canvas!!.layers.isNotEmpty() }
        // The resumed draft holds exactly one layer, a text layer reading Hello.
        assertEquals("Hello", (resumed.canvas!!.layers.single() as DiyLayer.TextLayer).text)
    }

    @Test
    fun frameChipsShapeThePhoto() {
        val activity = editor()
        addPhotoAndText(activity)
        val photo = activity.canvas!!.layers[0] as DiyLayer.ImageLayer
        activity.canvas!!.selectLayer(photo)
        val chips = activity.findViewById<android.widget.LinearLayout>(R.id.diy_mask_container)
        // Clicks the chip labelled "Frame: " plus name, then waits until renderCache is a new,
        // non-null bitmap, since the old reference would otherwise pass the wait.
        fun frame(name: String): Bitmap {
            val before = photo.renderCache
            (0 until chips.childCount).map { chips.getChildAt(it) as android.widget.TextView }
                .first { it.text == "Frame: $name" }.performClick()
            idleUntil { photo.renderCache.let { it != null && it !== before } }
            return photo.renderCache!!
        }
        // The 200 px photo gets an 11 px border. Near the top-left corner the square border shows
        // the photo, the rounded one its white corner, and the soft one nothing.
        assertEquals(Color.RED, frame("border").getPixel(12, 12))
        assertEquals(Color.WHITE, frame("rounded").getPixel(12, 12))
        // 0 is fully transparent: the soft frame leaves nothing at that corner point.
        assertEquals(0, frame("soft").getPixel(12, 12))
        // The heart must leave (111, 8) transparent, show white at (75, 9) and keep the photo's
        // red at (111, 111).
        val heart = frame("heart")
        assertEquals(0, heart.getPixel(111, 8))
        assertEquals(Color.WHITE, heart.getPixel(75, 9))
        assertEquals(Color.RED, heart.getPixel(111, 111))
    }
}
