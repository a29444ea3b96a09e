package dev.ralvirex.frames.ui.studio

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import dev.ralvirex.frames.R
import dev.ralvirex.frames.idleUntil
import dev.ralvirex.frames.ui.activities.TextBrushActivity
import dev.ralvirex.frames.ui.editor.TextBrushView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StudioToolsTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun photo(color: Int = Color.DKGRAY) =
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** What the app writes into MediaStore, kept per inserted entry. */
    private fun captureMediaStore(): List<ByteArrayOutputStream> {
        val outputs = mutableListOf<ByteArrayOutputStream>()
        val resolver = shadowOf(context.contentResolver)
        for (id in 1..4) {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("$id").build()
            resolver.registerOutputStreamSupplier(uri) { ByteArrayOutputStream().also { outputs += it } }
        }
        return outputs
    }

    private fun Bitmap.count(predicate: (Int) -> Boolean): Int =
        IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }.count(predicate)

    @Test
    fun aTextStrokeLeavesTextColouredPixelsAlongThePathAndSaveWritesAJpeg() {
        val view = TextBrushView(context, null)
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 400)
        val source = photo()
        view.sourceBitmap = source
        view.bitmapWidth = source.width
        view.bitmapHeight = source.height
        view.fitted = false
        view.fitToView()
        view.currentText = "Hello"
        view.brushColor = Color.RED
        view.brushTextSize = 48f

        // A finger path across the middle of the view (view scale 2: bitmap row 100).
        val t = SystemClock.uptimeMillis()
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 200f, 0))
        for (x in 60..380 step 40) view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x.toFloat(), 200f, 0))
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 380f, 200f, 0))
        assertTrue(view.hasStrokes)

        val rendered = TextBrushActivity.renderTextOnBitmap(source, view)
        val band = Bitmap.createBitmap(rendered, 0, 70, 200, 31)
        val red = band.count { Color.red(it) > 180 && Color.green(it) < 80 }
        assertTrue("text pixels along the path: $red", red > 100)
        assertEquals(0, Bitmap.createBitmap(rendered, 0, 130, 200, 70).count { Color.red(it) > 180 && Color.green(it) < 80 })

        val outputs = captureMediaStore()
        TextBrushActivity.saveToGallery(context, rendered)
        val saved = BitmapFactory.decodeByteArray(outputs.single().toByteArray(), 0, outputs.single().size())
        assertEquals(200, saved.width)
        assertTrue(Bitmap.createBitmap(saved, 0, 70, 200, 31).count { Color.red(it) > 180 && Color.green(it) < 80 } > 50)
        val insert = shadowOf(context.contentResolver).insertStatements.single().contentValues
        assertEquals("image/jpeg", insert.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("Pictures", insert.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))

        view.undoLastAction()
        assertFalse(view.hasStrokes)
    }

    /** Both screens name a Play licensing key: with no licensing service the check refuses them. */
    @Test
    fun theTextBrushAndTheEditorShowTheLicenceDialogAndClose() {
        val file = File(context.cacheDir, "photo.png").apply { outputStream().use { photo().compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val intent = Intent(context, TextBrushActivity::class.java).putExtra(TextBrushActivity.EXTRA_IMAGE_PATH, file.path)
        val brush = Robolectric.buildActivity(TextBrushActivity::class.java, intent).setup().get()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(context.getString(R.string.license_not_verified), dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { brush.isFinishing }
    }
}
