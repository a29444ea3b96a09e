package dev.ralvirex.frames.ui.appwidget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import sticker.Sticker
import java.io.File

/**
 * A widget's sticker stack. Each sticker is kept in the widget's folder of [SubjectWidgetStore] as
 * `card_<i>.png` + `card_<i>.json`, bottom layer first; the one on show is copied to the store's
 * cutout and config, which the updater draws, and its index is kept in `index`.
 */
object SubjectWidgetData {

    private const val INDEX_FILE = "index"

    private fun widgetDir(context: Context, widgetId: Int) = File(SubjectWidgetStore.dir(context), widgetId.toString())

    private fun card(context: Context, widgetId: Int, index: Int, ext: String) =
        File(widgetDir(context, widgetId), "card_$index.$ext")

    private fun cardCount(context: Context, widgetId: Int): Int =
        generateSequence(0) { it + 1 }.takeWhile { card(context, widgetId, it, "png").exists() }.count()

    private fun currentIndex(context: Context, widgetId: Int): Int =
        runCatching { File(widgetDir(context, widgetId), INDEX_FILE).readText().trim().toInt() }.getOrDefault(0)

    /**
     * Replaces the widget's stack with [layers] (each cutout with its sticker; a flipped or rotated
     * sticker is stored turned, since the widget draws it upright) and shows the first.
     */
    fun save(context: Context, widgetId: Int, layers: List<Pair<Bitmap, Sticker>>): Boolean {
        SubjectWidgetStore.delete(context, widgetId)
        layers.forEachIndexed { index, (cutout, sticker) ->
            val matrix = Matrix().apply {
                if (sticker.flipped) postScale(-1f, 1f)
                postRotate(sticker.rotation)
            }
            val turned = if (matrix.isIdentity) cutout
            else Bitmap.createBitmap(cutout, 0, 0, cutout.width, cutout.height, matrix, true)
            val saved = SubjectWidgetStore.saveCutout(context, widgetId, turned) &&
                SubjectWidgetStore.saveConfig(context, widgetId, sticker.toConfig())
            if (turned !== cutout) turned.recycle()
            if (!saved) return false
            SubjectWidgetStore.cutoutFile(context, widgetId).renameTo(card(context, widgetId, index, "png"))
            SubjectWidgetStore.configFile(context, widgetId).renameTo(card(context, widgetId, index, "json"))
        }
        return layers.isEmpty() || show(context, widgetId, 0)
    }

    private fun show(context: Context, widgetId: Int, index: Int): Boolean = runCatching {
        card(context, widgetId, index, "png").copyTo(SubjectWidgetStore.cutoutFile(context, widgetId), overwrite = true)
        card(context, widgetId, index, "json").copyTo(SubjectWidgetStore.configFile(context, widgetId), overwrite = true)
        File(widgetDir(context, widgetId), INDEX_FILE).writeText(index.toString())
        true
    }.getOrDefault(false)

    /** Shows the next sticker of the stack; null when there is no other to show. */
    fun advance(context: Context, widgetId: Int): Int? {
        val count = cardCount(context, widgetId)
        if (count < 2) return null
        val next = (currentIndex(context, widgetId) + 1) % count
        return next.takeIf { show(context, widgetId, it) }
    }

    /** A widget with a stack but nothing on show shows its first sticker. */
    fun ensureInitialized(context: Context, widgetId: Int) {
        if (!SubjectWidgetStore.hasCutout(context, widgetId) && cardCount(context, widgetId) > 0) show(context, widgetId, 0)
    }

    /** Restored widgets get new ids: each stack moves from its old id to its new one. */
    fun migrate(context: Context, idMap: List<Pair<Int, Int>>) {
        idMap.forEach { (oldId, newId) ->
            val from = widgetDir(context, oldId)
            if (oldId == newId || !from.exists()) return@forEach
            if (runCatching { from.copyRecursively(widgetDir(context, newId), overwrite = true) }.getOrDefault(false)) {
                SubjectWidgetStore.delete(context, oldId)
            }
        }
    }

    fun onDeleted(context: Context, widgetIds: IntArray) {
        widgetIds.forEach { SubjectWidgetStore.delete(context, it) }
    }
}
