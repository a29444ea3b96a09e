package dev.ralvirex.frames.ui.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import dev.ralvirex.frames.extensions.resources.asBitmap

/**
 * Lightweight JPEG thumbnail cache writer.
 *
 * Writes the supplied [thumbnailDrawable] as a small JPEG to
 * `filesDir/thumb.jpg`. All exceptions are silently swallowed
 * (caching is a best-effort operation).
 */
internal class ThumbnailCacheWriter(
    private val fragment: WallpapersFragment,
    private val thumbnailDrawable: Drawable?,
) {

    fun write() {
        try {
            // MODE_PRIVATE replaces any earlier thumb.jpg. A fragment with no activity writes
            // nothing.
            val out = fragment.activity?.openFileOutput("thumb.jpg", Context.MODE_PRIVATE)
            if (out != null) {
                // Quality 30 keeps the file small. A null drawable leaves the file empty.
                try {
                    thumbnailDrawable?.asBitmap()?.compress(Bitmap.CompressFormat.JPEG, 30, out)
                    out.flush()
                } finally {
                    out.close()
                }
            }
        } catch (_: Throwable) {
        }
    }
}
