package dev.ralvirex.frames.ui.diy

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/** A saved DIY design: its composition lives in filesDir/diy_designs/<id>. */
data class DiyDesign(
    val id: String,
    val name: String,
    val thumbnailPath: String?,
    /** Width / height of the canvas it was made on; 0 when unknown. */
    val aspect: Float,
    val updatedAt: Long,
)

/** A change to a saved design: [op] is [RENAME] (to [name]), [DUPLICATE] or [DELETE]. */
class DesignEdit(val design: DiyDesign, val name: String, val op: Int) {
    companion object {
        const val RENAME = 1
        const val DUPLICATE = 2
        const val DELETE = 3
    }
}

/** The saved designs of the template picker; the editor's Save writes them. */
object DiyDesignStore {
    private const val DIR = "diy_designs"
    private const val META_FILE = "design.json"
    private const val THUMB_FILE = "thumb.png"
    private const val PREFS = "diy_wallpaper_prefs"
    private const val KEY_DRAFT_DESIGN = "diy_draft_design_id"

    private fun dirName(id: String) = "$DIR/$id"

    private fun dir(context: Context, id: String) = File(context.filesDir, dirName(id))

    /** Newest first. */
    suspend fun loadAll(context: Context): List<DiyDesign> = withContext(Dispatchers.IO) {
        File(context.filesDir, DIR).listFiles().orEmpty().mapNotNull { read(it) }.sortedByDescending { it.updatedAt }
    }

    private fun read(dir: File): DiyDesign? = runCatching {
        val meta = JSONObject(File(dir, META_FILE).readText())
        val thumb = File(dir, THUMB_FILE)
        DiyDesign(dir.name, meta.optString("name"), thumb.takeIf { it.exists() }?.absolutePath,
            meta.optDouble("aspect", 0.0).toFloat(), meta.optLong("updatedAt"))
    }.getOrNull()

    private fun writeMeta(dir: File, name: String, aspect: Float) {
        File(dir, META_FILE).writeText(JSONObject()
            .put("name", name)
            .put("aspect", aspect.toDouble())
            .put("updatedAt", System.currentTimeMillis())
            .toString())
    }

    fun loadContent(context: Context, design: DiyDesign): DiyComposition.Loaded? =
        DiyComposition.load(context, dirName(design.id))

    fun saveThumbnail(context: Context, design: DiyDesign, bitmap: Bitmap): Boolean = runCatching {
        FileOutputStream(File(dir(context, design.id), THUMB_FILE)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.getOrDefault(false)

    /**
     * Saves [canvas] as design [id] (a new one when null), keeping its name. The thumbnail is
     * dropped, so the picker renders it again. The design becomes the one the draft resumes.
     */
    fun save(context: Context, canvas: DiyCanvasView, id: String?): DiyDesign? {
        val designId = id ?: UUID.randomUUID().toString()
        val dir = dir(context, designId)
        val name = read(dir)?.name.orEmpty()
        if (!DiyComposition.save(context, canvas, dirName(designId))) return null
        return runCatching {
            writeMeta(dir, name, canvas.canvasAspect)
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_DRAFT_DESIGN, designId).apply()
            read(dir)
        }.getOrNull()
    }

    /** The design that the draft was last saved as. */
    fun draftDesignId(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DRAFT_DESIGN, null)

    suspend fun update(context: Context, edit: DesignEdit): Boolean = withContext(Dispatchers.IO) {
        val dir = dir(context, edit.design.id)
        runCatching {
            when (edit.op) {
                DesignEdit.RENAME -> writeMeta(dir, edit.name, edit.design.aspect)
                DesignEdit.DUPLICATE -> {
                    val copy = dir(context, UUID.randomUUID().toString())
                    dir.copyRecursively(copy)
                    writeMeta(copy, edit.name, edit.design.aspect)
                }
                DesignEdit.DELETE -> dir.deleteRecursively()
            }
            true
        }.getOrDefault(false)
    }
}
