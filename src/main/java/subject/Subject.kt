package subject

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import sticker.Sticker

/** The editor's stickers, bottom layer first. */
data class StickerStack(val stickers: List<Sticker>) {
    companion object {
        val EMPTY = StickerStack(emptyList())
    }
}

/** A cut-out subject: [source] is the cutout, [rect] where it lay in the [fullWidth] x [fullHeight] photo. */
class SubjectCutout(val source: Bitmap, val rect: Rect, val fullWidth: Int, val fullHeight: Int)

/** A grey checkerboard, so that the transparent parts of a cutout show as such. */
fun stageBackground(resources: Resources): Drawable {
    val cell = (8 * resources.displayMetrics.density).toInt().coerceAtLeast(1)
    val tile = Bitmap.createBitmap(cell * 2, cell * 2, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(tile)
    canvas.drawColor(Color.rgb(0x9E, 0x9E, 0x9E))
    val dark = android.graphics.Paint().apply { color = Color.rgb(0x61, 0x61, 0x61) }
    canvas.drawRect(0f, 0f, cell.toFloat(), cell.toFloat(), dark)
    canvas.drawRect(cell.toFloat(), cell.toFloat(), cell * 2f, cell * 2f, dark)
    return BitmapDrawable(resources, tile).apply { setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT) }
}
