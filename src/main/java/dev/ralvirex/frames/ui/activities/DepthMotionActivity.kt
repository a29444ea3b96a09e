/*
 * Lets the user pick an image and stores it as the depth motion background PNG. onCreate builds a
 * black screen with a centered spinner and text, and on a fresh start it opens the content picker.
 * Each picker result is decoded on IO, EXIF-oriented, downscaled to at most twice the screen size
 * and passed to saveBackground. saveBackground compares a bitmap hash with the one
 * DepthMotionConfig has saved, to skip rewriting an unchanged image. Cancellation or a failed
 * decode or write finishes without a result; RESULT_OK is set only after a new PNG and its hash
 * are written.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.lifecycleScope

import com.google.android.material.progressindicator.CircularProgressIndicator

import dev.ralvirex.frames.ui.activities.base.BaseThemedActivity
import dev.ralvirex.frames.ui.live.DepthClockCache
import dev.ralvirex.frames.ui.live.DepthMotionConfig

import java.io.File
import java.io.FileOutputStream

import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DepthMotionActivity : BaseThemedActivity() {

    /**
     * Created in onCreate; until then showStatus leaves both views untouched.
     */
    private var progressIndicator: CircularProgressIndicator? = null
    private var statusText: TextView? = null

    /**
     * Orientation runs before downscaling, so the screen bounds are checked against the final
     * shape: a 4000×3000 image tagged 6 becomes 3000×4000 first.
     */
    private val contentPickerLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { result ->
        val uri = result as? Uri
        if (uri != null) {
            // Shows the spinner; the text view is also made visible, but with an empty message.
            showStatus("", true)
            lifecycleScope.launch(Dispatchers.IO) {
                val decoded = runCatching {
                    contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                }.getOrNull()
                // The activity finishes without setResult, so the caller receives the default
                // cancelled result.
                if (decoded == null) {
                    withContext(Dispatchers.Main) { finish() }
                } else {
                    saveBackground(downscaleToScreen(applyExifOrientation(decoded, uri)))
                }
            }
        } else {
            finish()
        }
    }

    /**
     * Follows the same decode, orient, downscale and save path for a photo picker result.
     */
    private val pickerLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { result ->
        val uri = result as? Uri
        if (uri != null) {
            showStatus("", true)
            lifecycleScope.launch(Dispatchers.IO) {
                val decoded = runCatching {
                    contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                }.getOrNull()
                if (decoded == null) {
                    withContext(Dispatchers.Main) { finish() }
                } else {
                    saveBackground(downscaleToScreen(applyExifOrientation(decoded, uri)))
                }
            }
        } else {
            finish()
        }
    }

    /**
     * The image picked here is also written as background.png through saveBackground.
     */
    private val secondPickerLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { result ->
        val depthUri = result as? Uri
        if (depthUri != null) {
            showStatus("", true)
            lifecycleScope.launch(Dispatchers.IO) {
                val decoded = runCatching {
                    contentResolver.openInputStream(depthUri)?.use { BitmapFactory.decodeStream(it) }
                }.getOrNull()
                if (decoded == null) {
                    withContext(Dispatchers.Main) { finish() }
                } else {
                    saveBackground(downscaleToScreen(applyExifOrientation(decoded, depthUri)))
                }
            }
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val container = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        setContentView(container)

        val centerBox = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }

        progressIndicator = CircularProgressIndicator(this, null).apply {
            isIndeterminate = true
            // Sizes are converted from dp by hand, e.g. 4 dp at density 3 gives a 12 px track.
            indicatorSize = (52f * resources.displayMetrics.density).toInt()
            trackThickness = (4f * resources.displayMetrics.density).toInt()
            setIndicatorColor(Color.WHITE)
            setTrackColor(Color.parseColor("#40FFFFFF"))
            visibility = View.GONE
        }

        statusText = TextView(this).apply {
            textSize = 15f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).also { it.topMargin = (20f * resources.displayMetrics.density).toInt() }
            visibility = View.GONE
        }

        centerBox.addView(progressIndicator)
        centerBox.addView(statusText)

        container.addView(
            centerBox,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        )

        // Skipped after recreation so the picker is not opened twice; post defers the launch until
        // after onCreate has finished.
        if (savedInstanceState == null) {
            container.post {
                contentPickerLauncher.launch("image/*")
            }
        }
    }

    /**
     * The spinner and the text are always shown or hidden together.
     */
    fun showStatus(message: String, show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        progressIndicator?.visibility = visibility
        statusText?.visibility = visibility
        statusText?.text = message
    }

    // Rotates/flips the bitmap according to the EXIF orientation of the image at uri.
    private fun applyExifOrientation(bitmap: Bitmap, uri: Uri): Bitmap {
        // Falls back to orientation 1, which returns the input unchanged, when the stream is null,
        // the tag is absent or reading throws.
        val orientation = runCatching {
            contentResolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
            } ?: 1
        }.getOrDefault(1)
        val matrix = Matrix()
        when (orientation) {
            2 -> matrix.postScale(-1f, 1f)
            3 -> matrix.postRotate(180f)
            4 -> matrix.postScale(1f, -1f)
            5 -> {
                matrix.postRotate(90f)
                matrix.postScale(-1f, 1f)
            }
            6 -> matrix.postRotate(90f)
            7 -> {
                matrix.postRotate(270f)
                matrix.postScale(-1f, 1f)
            }
            8 -> matrix.postRotate(270f)
            else -> return bitmap
        }
        // On success the input is recycled and only the returned bitmap may be used; if creation
        // throws, the original is returned.
        return runCatching {
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true).also {
                if (it != bitmap) bitmap.recycle()
            }
        }.getOrDefault(bitmap)
    }

    // Writes the bitmap as the depth motion background, unless the same source was already saved.
    private suspend fun saveBackground(bitmap: Bitmap) {
        // Hashed before anything is written; the skip path needs both a matching saved hash and an
        // existing background.png.
        val hash = DepthClockCache.hashBitmap(bitmap)
        if (hash == DepthMotionConfig.savedHash(this)) {
            val dir = File(filesDir, "depth_motion")
            if (File(dir, "background.png").exists()) {
                // The skip path finishes without RESULT_OK, so the caller sees no change.
                bitmap.recycle()
                withContext(Dispatchers.Main) { finish() }
                return
            }
        }
        withContext(Dispatchers.Main) { showStatus("", true) }
        // Kept outside runCatching, so a partly written file can be deleted after a failure.
        var file: File? = null
        // A false return from compress and any exception both count as not written; the quality
        // value does not affect PNG, which is lossless.
        val written = runCatching {
            val target = File(DepthMotionConfig.ensureDir(this), "background.png")
            file = target
            FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.getOrDefault(false)
        if (!written) {
            runCatching { file?.delete() }
            bitmap.recycle()
            withContext(Dispatchers.Main) { finish() }
            return
        }
        // A foreground cut from an earlier image never pairs with this background.
        runCatching { DepthMotionConfig.fgFile(this).delete() }
        // Written only after the PNG succeeds; if this write fails, the same image is simply
        // rewritten on its next pick.
        runCatching { File(DepthMotionConfig.ensureDir(this), "source_hash.txt").writeText(hash) }
        bitmap.recycle()
        withContext(Dispatchers.Main) {
            // This is the only place a successful result is reported.
            setResult(RESULT_OK)
            finish()
        }
    }

    // Scales the bitmap down so it is at most twice the screen size.
    private fun downscaleToScreen(bitmap: Bitmap): Bitmap {
        val displayMetrics = resources.displayMetrics
        // Example: a 1080×2400 screen allows 2160×4800, so a 6000×4000 photo scales by min(0.36,
        // 1.2) = 0.36 to 2160×1440.
        val maxWidth = displayMetrics.widthPixels * 2
        val maxHeight = displayMetrics.heightPixels * 2
        if (bitmap.width <= maxWidth && bitmap.height <= maxHeight) {
            return bitmap
        }
        val scale = min(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        // coerceAtLeast keeps an extremely thin image from scaling to a zero dimension.
        val width = (bitmap.width * scale).toInt().coerceAtLeast(1)
        val height = (bitmap.height * scale).toInt().coerceAtLeast(1)
        val scaled = Bitmap.createScaledBitmap(bitmap, width, height, true)
        // The source is recycled only when a new bitmap was made, so a returned unchanged bitmap
        // stays usable.
        if (scaled != bitmap) {
            bitmap.recycle()
        }
        return scaled
    }

}
