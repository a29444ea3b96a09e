package segmentation

import android.content.Context
import android.graphics.Bitmap
import dev.ralvirex.frames.ui.live.SegmentationModelInstaller

/** Subject segmentation for the editors, through [SegmentationModelInstaller]. */
object SubjectSegmenter {

    /** Per-pixel subject confidence (0..1), row by row. */
    class Mask(val confidences: FloatArray, val width: Int, val height: Int)

    /** The subject mask of [bitmap], or null when the segmenter finds no foreground. */
    suspend fun segment(
        context: Context,
        bitmap: Bitmap,
        progress: SegmentationModelInstaller.ProgressCallback?,
    ): Mask? {
        val fg = SegmentationModelInstaller.segmentForeground(context, bitmap, progress) ?: return null
        val px = IntArray(fg.width * fg.height).also { fg.getPixels(it, 0, fg.width, 0, 0, fg.width, fg.height) }
        val mask = Mask(FloatArray(px.size) { (px[it] ushr 24) / 255f }, fg.width, fg.height)
        fg.recycle()
        return mask
    }

    fun isModelUnavailable(error: Throwable): Boolean = SegmentationModelInstaller.isModelUnavailable(error)
}
