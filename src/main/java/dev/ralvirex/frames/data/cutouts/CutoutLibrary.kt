package dev.ralvirex.frames.data.cutouts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.util.UUID

/** The subjects the user has cut out, kept as PNG files in `files/cutouts/`, newest first. */
object CutoutLibrary {

    class Cutout(val id: String, val file: File)

    private fun dir(context: Context) = File(context.filesDir, "cutouts").apply { mkdirs() }

    private fun file(context: Context, id: String) = File(dir(context), "$id.png")

    fun list(context: Context): List<Cutout> =
        dir(context).listFiles { f -> f.extension == "png" }.orEmpty()
            .sortedByDescending { it.lastModified() }
            .map { Cutout(it.nameWithoutExtension, it) }

    /** Adds [bitmap] to the library; null when it can't be written. */
    fun add(context: Context, bitmap: Bitmap): Cutout? = runCatching {
        val id = UUID.randomUUID().toString()
        val target = file(context, id)
        val written = target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        if (written) Cutout(id, target) else null.also { target.delete() }
    }.getOrNull()

    fun delete(context: Context, id: String) {
        file(context, id).delete()
    }

    fun loadBitmap(context: Context, cutout: Cutout): Bitmap? =
        cutout.file.takeIf { it.exists() }?.let { BitmapFactory.decodeFile(it.path) }

    /** A content Uri other apps may read, through the app's FileProvider; null when the entry is gone. */
    fun shareableUri(context: Context, id: String): Uri? =
        file(context, id).takeIf { it.exists() }?.let {
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", it)
        }
}
