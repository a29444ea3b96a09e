// Stand-in for ML Kit subject segmentation (play-services-mlkit-subject-segmentation), which no
// registry here serves. It has no model: a pixel is foreground when its colour is far from the
// average colour of the picture's border, which suits a subject on a plain background.
package com.google.mlkit.vision.segmentation.subject

import android.graphics.Bitmap
import android.graphics.Color
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.OptionalModuleApi
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

object SubjectSegmentation {
    @JvmStatic
    fun getClient(options: SubjectSegmenterOptions) = SubjectSegmenter(options)
}

class SubjectSegmenterOptions private constructor(internal val foregroundBitmap: Boolean) {
    class Builder {
        private var foregroundBitmap = false
        fun enableForegroundBitmap() = apply { foregroundBitmap = true }
        fun build() = SubjectSegmenterOptions(foregroundBitmap)
    }
}

class SubjectSegmentationResult internal constructor(val foregroundBitmap: Bitmap?)

class SubjectSegmenter internal constructor(private val options: SubjectSegmenterOptions) : Closeable, OptionalModuleApi {
    // Nothing to download: the rule below runs in process, so the module-install API finds no
    // optional feature to fetch and reports the module available without Play services.
    override fun getOptionalFeatures() = emptyArray<Feature>()

    fun process(image: InputImage): Task<SubjectSegmentationResult> {
        val source = image.bitmapInternal ?: return Tasks.forException(IllegalArgumentException("Only bitmap input is supported"))
        return Tasks.forResult(SubjectSegmentationResult(if (options.foregroundBitmap) foreground(source) else null))
    }

    private fun foreground(source: Bitmap): Bitmap {
        val w = source.width
        val h = source.height
        val px = IntArray(w * h).also { source.getPixels(it, 0, w, 0, 0, w, h) }
        var r = 0L; var g = 0L; var b = 0L; var n = 0
        for (y in 0 until h) for (x in 0 until w) {
            if (x != 0 && y != 0 && x != w - 1 && y != h - 1) continue
            val c = px[y * w + x]
            r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++
        }
        val br = (r / n).toInt(); val bg = (g / n).toInt(); val bb = (b / n).toInt()
        for (i in px.indices) {
            val c = px[i]
            val d = Math.abs(Color.red(c) - br) + Math.abs(Color.green(c) - bg) + Math.abs(Color.blue(c) - bb)
            if (d < THRESHOLD) px[i] = Color.TRANSPARENT
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888)
    }

    override fun close() = Unit

    private companion object {
        /** Summed RGB distance from the border colour below which a pixel is background. */
        const val THRESHOLD = 96
    }
}
