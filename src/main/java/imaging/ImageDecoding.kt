package imaging

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface

/** Decodes the image at [uri], subsampled by powers of two while it stays at least [reqWidth] x [reqHeight]. */
fun decodeSampledBitmap(resolver: ContentResolver, uri: Uri, reqWidth: Int, reqHeight: Int): Bitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    val stream = resolver.openInputStream(uri) ?: return null
    stream.use { BitmapFactory.decodeStream(it, null, bounds) }
    var sample = 1
    while (bounds.outWidth / (sample * 2) >= reqWidth && bounds.outHeight / (sample * 2) >= reqHeight) sample *= 2
    val options = BitmapFactory.Options().apply { inSampleSize = sample }
    return resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
}

/** [bitmap] turned upright by the EXIF orientation of the image at [uri]; [bitmap] itself when it already is. */
fun applyExifRotation(resolver: ContentResolver, bitmap: Bitmap, uri: Uri): Bitmap {
    val exif = runCatching { resolver.openInputStream(uri)?.use { ExifInterface(it) } }.getOrNull() ?: return bitmap
    val matrix = Matrix()
    matrix.postRotate(exif.rotationDegrees.toFloat())
    if (exif.isFlipped) matrix.postScale(-1f, 1f)
    if (matrix.isIdentity) return bitmap
    val turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    if (turned !== bitmap) bitmap.recycle()
    return turned
}
