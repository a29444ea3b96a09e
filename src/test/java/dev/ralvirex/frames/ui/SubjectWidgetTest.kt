/*
 * Robolectric tests, with native graphics, of the subject widget: the pin request, the configure
 * activity from picking a photo to saving a cutout, drawing into the widget, cycling stickers on
 * tap, and removing files on delete. picture makes a bitmap whose centre colour identifies it, and
 * widgetCentre reads that colour back from the view the shadow AppWidgetManager holds, so each
 * check is one pixel. The provider does its work in SubjectWidgetProvider.scope, so every
 * onUpdate, tap or broadcast is followed by settle before the widget is read.
 */
package dev.ralvirex.frames.ui

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import dev.ralvirex.frames.R
import dev.ralvirex.frames.ui.appwidget.SubjectWidgetPinner
import dev.ralvirex.frames.ui.appwidget.SubjectWidgetConfigActivity
import dev.ralvirex.frames.ui.appwidget.SubjectWidgetData
import dev.ralvirex.frames.ui.appwidget.SubjectWidgetProvider
import dev.ralvirex.frames.ui.appwidget.SubjectWidgetStore
import java.io.File
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import sticker.Sticker
import subject.CutoutLibrarySheet

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SubjectWidgetTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = AppWidgetManager.getInstance(context)

    /** A white picture with a [color] square in its middle. */
    private fun picture(color: Int) = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.WHITE)
        for (x in 40 until 80) for (y in 40 until 80) setPixel(x, y, color)
    }

    /** Waits for the widget work the providers started, then runs the main looper. */
    private fun settle() {
        // Joins only the children present when the list is taken, then drains whatever they posted
        // to the main looper.
        runBlocking { SubjectWidgetProvider.scope.coroutineContext.job.children.toList().forEach { it.join() } }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitUntil(what: String, done: () -> Boolean) {
        // A 30 second wall-clock deadline; on timeout check throws IllegalStateException with the
        // given label.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            // Each pass moves the main looper's clock on by 50 ms and sleeps 20 ms of real time,
            // so background work also gets time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** The colour in the middle of the widget's picture, or null when it shows none. */
    private fun widgetCentre(id: Int): Int? {
        val image = shadowOf(manager).getViewFor(id).findViewById<ImageView>(R.id.widget_subject_image)
        // Returns null when the image view has no drawable or its drawable is not a
        // BitmapDrawable.
        val bitmap = (image.drawable as? BitmapDrawable)?.bitmap ?: return null
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    }

    @Test
    fun theStudioTileAsksTheLauncherToPinTheWidget() {
        shadowOf(manager).setRequestPinAppWidgetSupported(true)
        // With pinning reported as supported, requestPin must return true.
        assertTrue(SubjectWidgetPinner.requestPin(context))
    }

    @Test
    fun aPhotoConfiguredAndDoneIsStoredAndDrawnIntoTheWidget() {
        // createWidget inflates the layout for a new widget id without calling the provider, so
        // the test calls onUpdate itself later.
        val id = shadowOf(manager).createWidget(SubjectWidgetProvider::class.java, R.layout.widget_subject)
        val photo = File(context.cacheDir, "photo.png").apply {
            outputStream().use { picture(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val intent = Intent(context, SubjectWidgetConfigActivity::class.java)
            .setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        val activity = Robolectric.buildActivity(SubjectWidgetConfigActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The editor offers the (empty) cutout library first; "new photo" opens the picker, which hands back the photo.
        val sheet = activity.supportFragmentManager.findFragmentByTag("cutout_library") as CutoutLibrarySheet
        val newPhoto = ArrayList<View>()
        sheet.requireView().findViewsWithText(newPhoto, context.getString(R.string.cutout_library_new_photo), View.FIND_VIEWS_WITH_TEXT)
        // single fails unless exactly one view in the sheet shows the new-photo text.
        newPhoto.single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Delivers the picker result as if it had returned the cached PNG's file URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val done = activity.findViewById<View>(R.id.subject_widget_done)
        // The Done button is enabled only once the cutout is in the editor, so its state is the
        // wait condition.
        waitUntil("cutout in the editor") { done.isEnabled }
        done.performClick()
        waitUntil("widget saved") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(SubjectWidgetStore.hasCutout(context, id))

        SubjectWidgetProvider().onUpdate(context, manager, intArrayOf(id))
        settle()
        assertEquals(Color.RED, widgetCentre(id))
    }

    @Test
    fun tapShowsTheNextStickerAndDeletingTheWidgetRemovesItsFiles() {
        val id = shadowOf(manager).createWidget(SubjectWidgetProvider::class.java, R.layout.widget_subject)
        // Saves two stickers in order, red then blue; the first one saved is the one drawn first.
        SubjectWidgetData.save(context, id, listOf(picture(Color.RED) to Sticker(), picture(Color.BLUE) to Sticker()))
        SubjectWidgetProvider().onUpdate(context, manager, intArrayOf(id))
        settle()
        assertEquals(Color.RED, widgetCentre(id))

        // Clicking the inflated widget view fires its click action, which is expected to move on
        // to the next sticker.
        shadowOf(manager).getViewFor(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        settle()
        assertEquals(Color.BLUE, widgetCentre(id))

        // The delete broadcast goes straight to onReceive; after settle, the per-widget directory
        // named by the id under SubjectWidgetStore.dir must be gone.
        SubjectWidgetProvider().onReceive(
            context, Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id),
        )
        settle()
        assertFalse(File(SubjectWidgetStore.dir(context), id.toString()).exists())
    }
}
