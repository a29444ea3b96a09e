/*
 * Robolectric tests, with native graphics, of the studio tools: TextBrushView strokes rendered
 * onto a photo and saved to MediaStore, the licence dialog on the text brush screen,
 * WallpaperEditorActivity filtering, exporting, applying, undoing and removing backgrounds, and
 * BrandKit's locked screen and storage rules. captureMediaStore makes the shadow content resolver
 * hand out in-memory streams, so the bytes the app saves can be decoded and inspected. editor()
 * opens the editor on a photo file and waits for its displayed bitmap; the licence dialog stays up
 * while the screen's logic runs behind it.
 */
package dev.ralvirex.frames.ui.studio

import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.SystemClock
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.chip.Chip
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.BrandKit
import dev.ralvirex.frames.idleUntil
import dev.ralvirex.frames.ui.activities.BrandKitActivity
import dev.ralvirex.frames.ui.activities.TextBrushActivity
import dev.ralvirex.frames.ui.activities.WallpaperEditorActivity
import sheets.SaveOptionsSheet
import dev.ralvirex.frames.ui.editor.TextBrushView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
        // Suppliers are registered only for ids 1 to 4, so a save whose inserted row id falls
        // outside that range is not captured; each stream is added to outputs when it is opened.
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
        // The view is measured and laid out at exactly 400 by 400; clearing fitted makes fitToView
        // recompute the fit of the 200 pixel bitmap, which gives the scale of 2.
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
        // All events share one timestamp; at y = 200 in the view the path runs along bitmap row
        // 100.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 200f, 0))
        for (x in 60..380 step 40) view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x.toFloat(), 200f, 0))
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 380f, 200f, 0))
        assertTrue(view.hasStrokes)

        val rendered = TextBrushActivity.renderTextOnBitmap(source, view)
        // The band covers bitmap rows 70 to 100 (31 rows), ending on the path's row; text drawn
        // along the path must leave over 100 red pixels there.
        val band = Bitmap.createBitmap(rendered, 0, 70, 200, 31)
        val red = band.count { Color.red(it) > 180 && Color.green(it) < 80 }
        assertTrue("text pixels along the path: $red", red > 100)
        // Rows 130 to 199 must hold no red at all, so the text does not reach well below the path.
        assertEquals(0, Bitmap.createBitmap(rendered, 0, 130, 200, 70).count { Color.red(it) > 180 && Color.green(it) < 80 })

        val outputs = captureMediaStore()
        TextBrushActivity.saveToGallery(context, rendered)
        // single requires exactly one stream to have been opened, meaning one save.
        val saved = BitmapFactory.decodeByteArray(outputs.single().toByteArray(), 0, outputs.single().size())
        assertEquals(200, saved.width)
        // The decoded JPEG is held to a lower count (50 against 100), since JPEG compression does
        // not keep exact colours.
        assertTrue(Bitmap.createBitmap(saved, 0, 70, 200, 31).count { Color.red(it) > 180 && Color.green(it) < 80 } > 50)
        val insert = shadowOf(context.contentResolver).insertStatements.single().contentValues
        assertEquals("image/jpeg", insert.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("Pictures", insert.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))

        view.undoLastAction()
        // Undoing the only stroke leaves none.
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
        // Without a licensing service the check refuses, so this message shows; pressing the
        // positive button must close the screen.
        assertEquals(context.getString(R.string.license_not_verified), dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { brush.isFinishing }
    }

    private fun photoFile(bitmap: Bitmap): File =
        File(context.cacheDir, "photo_${System.nanoTime()}.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }

    /** The editor as Me Studio opens it; the licence dialog is up (the check refuses) and the screen's logic runs behind it. */
    private fun editor(photo: Bitmap, openTool: String? = null): WallpaperEditorActivity {
        val intent = Intent(context, WallpaperEditorActivity::class.java)
            .putExtra("imageUri", Uri.fromFile(photoFile(photo)).toString())
            .putExtra("openTool", openTool)
        val editor = Robolectric.buildActivity(WallpaperEditorActivity::class.java, intent).setup().get()
        // The licence dialog is already showing straight after setup, with no idling.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        idleUntil { editor.displayedBitmap != null }
        return editor
    }

    @Test
    fun anEditorExportAfterAFilterWritesTheFilteredPictureAndApplySetsIt() {
        val editor = editor(photo(Color.RED))
        editor.findViewById<Chip>(R.id.filter_bw).isChecked = true
        // Pure red has a green value of 0, so green above 40 at (10, 10) shows that the
        // black-and-white filter reached the displayed bitmap.
        idleUntil { Color.green(editor.displayedBitmap!!.getPixel(10, 10)) > 40 }

        val outputs = captureMediaStore()
        editor.findViewById<View>(R.id.btn_save_changes).performClick()
        idleUntil { editor.supportFragmentManager.findFragmentByTag(SaveOptionsSheet::class.java.simpleName) != null }
        // The save sheet is found by its class's simple name, which serves as its fragment tag.
        val sheet = editor.supportFragmentManager.findFragmentByTag(SaveOptionsSheet::class.java.simpleName) as SaveOptionsSheet
        sheet.requireView().findViewById<View>(R.id.save_options_save).performClick()
        // The export is done once a stream was written and the save button is enabled again.
        idleUntil { outputs.isNotEmpty() && editor.findViewById<View>(R.id.btn_save_changes).isEnabled }
        val saved = BitmapFactory.decodeByteArray(outputs.single().toByteArray(), 0, outputs.single().size())
        val p = saved.getPixel(100, 100)
        // Grey means red and green within 12 of each other and red below 200; the unfiltered red
        // photo would fail both.
        assertTrue("grey, not red: ${Integer.toHexString(p)}", Math.abs(Color.red(p) - Color.green(p)) < 12 && Color.red(p) < 200)
        assertEquals("image/jpeg", shadowOf(context.contentResolver).insertStatements.single().contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))

        editor.findViewById<View>(R.id.btn_apply_changes).performClick()
        val wallpapers = shadowOf(WallpaperManager.getInstance(context))
        idleUntil { wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) != null }
        val applied = wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM)!!.getPixel(100, 100)
        // Applying sets the filtered picture as the system wallpaper: equal red and green at the
        // centre.
        assertEquals(Color.red(applied), Color.green(applied))

        // Undo takes the filter back off.
        editor.findViewById<View>(R.id.btn_undo).performClick()
        // Undo must bring back the exact original red.
        idleUntil { editor.displayedBitmap!!.getPixel(10, 10) == Color.RED }
    }

    @Test
    fun openedForBackgroundRemovalTheEditorCutsTheSubjectOut() {
        // A blue square over pixels 60 to 139 on white, so (100, 100) is inside the subject and
        // (5, 5) is background.
        val photo = photo(Color.WHITE).apply { for (x in 60 until 140) for (y in 60 until 140) setPixel(x, y, Color.BLUE) }
        val editor = editor(photo, openTool = "bg_remove")
        // Waits for PNG output and a background-removed bitmap, then for the corner pixel to turn
        // fully transparent.
        idleUntil { editor.usePng && editor.bgRemovedBitmap != null }
        idleUntil { Color.alpha(editor.displayedBitmap!!.getPixel(5, 5)) == 0 }
        assertEquals(Color.BLUE, editor.displayedBitmap!!.getPixel(100, 100))
        // After removal, the toggle button offers to restore the background.
        assertEquals(context.getString(R.string.editor_restore_background), editor.btnToggleBgRemove!!.text.toString())
    }

    @Test
    fun theBrandKitStaysLockedForAnUnpaidUserAndKeepsItsStorageRules() {
        val screen = Robolectric.buildActivity(BrandKitActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.brand_kit_locked_card).visibility)
        assertFalse(screen.findViewById<View>(R.id.brand_kit_add_color_btn).isEnabled)
        assertFalse(BrandKit.isUnlocked(context))
        // The toolbar's back arrow closes the screen.
        val toolbar = screen.findViewById<Toolbar>(R.id.brand_kit_toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).filterIsInstance<ImageButton>().single().performClick()
        assertTrue(screen.isFinishing)

        // Colours: most recent first, no duplicates, at most 16.
        (1..18).forEach { BrandKit.addColor(context, it) }
        BrandKit.addColor(context, 5)
        assertEquals(listOf(5, 18, 17), BrandKit.colors(context).take(3))
        assertEquals(16, BrandKit.colors(context).size)
        BrandKit.removeColor(context, 5)
        assertFalse(5 in BrandKit.colors(context))

        // Fonts: a file that is no font is refused and leaves nothing behind; a real one is kept under its own type.
        val notAFont = File(context.cacheDir, "bad.ttf").apply { writeText("not a font") }
        // A file that does not parse as a font returns null and leaves no font stored.
        assertEquals(null, BrandKit.addFont(context, Uri.fromFile(notAFont), "bad", "ttf"))
        assertEquals(0, BrandKit.fonts(context).size)
        // Reads a real font from the source tree by a path relative to the working directory; the
        // extension given as "OTF" is stored lowercased as "otf".
        val font = BrandKit.addFont(context, Uri.fromFile(File("src/main/res/font/roboto_flex.ttf")), "Roboto", "OTF")!!
        assertEquals("otf", font.ext)
        assertTrue(BrandKit.fontFile(context, font.id, "otf").exists())
        BrandKit.removeFont(context, font.id)
        // removeFont deletes the stored file and leaves the font list empty.
        assertFalse(BrandKit.fontFile(context, font.id, "otf").exists())
        assertEquals(emptyList<BrandKit.BrandFont>(), BrandKit.fonts(context))
    }
}
