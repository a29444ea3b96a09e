/*
 * Shows a full-screen picture with a depth overlay drawn over it. If the intent carries a depth
 * image address, onCreate decodes that image off the main thread and puts it in both the image
 * view and the overlay. Otherwise it opens the content picker, and the chosen image is decoded,
 * EXIF-oriented and stored in sourceBitmap. Once a depth result is shown, pendingAnimation makes
 * each resume re-show the overlay after 350 ms and set overlayNeedsReset. onStop consumes that
 * flag to clear and hide the overlay. showStatus reads the overlay's visibility at the moment it
 * is called to decide whether the spinner and status pill appear.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.lifecycleScope

import base.BaseActivity

import com.google.android.material.progressindicator.CircularProgressIndicator

import dev.ralvirex.frames.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.net.URL

import dev.ralvirex.frames.data.Preferences

import views.DepthOverlayView

class DepthEffectActivity : BaseActivity() {

    /**
     * Filled by processImageUri with the oriented picked image and handed to the overlay as its
     * source image; cleared in onDestroy.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * Decoded from the depth image address; stays null if the stream could not be opened or
     * decoded.
     */
    private var depthBitmap: Bitmap? = null
    private var progressIndicator: CircularProgressIndicator? = null
    private var statusText: TextView? = null
    private var imageView: ImageView? = null
    private var depthOverlay: DepthOverlayView? = null
    /**
     * Becomes true once a depth image is shown; nothing in this class clears it, so every later
     * onResume replays the overlay.
     */
    private var pendingAnimation = false
    /**
     * Set only by the delayed action in onResume, so onStop tears down only an overlay that resume
     * actually restored.
     */
    private var overlayNeedsReset = false

    private val photoPickerLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { result ->
        val uri = result as? Uri
        // A null result means the picker was cancelled, which closes the screen.
        if (uri == null) {
            finish()
        } else {
            processImageUri(uri)
        }
    }

    /**
     * A null result is ignored here, so the activity stays open.
     */
    @Suppress("unused")
    private val secondPhotoPickerLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { result ->
        val uri = result as? Uri
        if (uri != null) processImageUri(uri)
    }

    private val contentPickerLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent(),
    ) { result ->
        val uri = result as? Uri
        if (uri == null) {
            finish()
        } else {
            processImageUri(uri)
        }
    }

    /**
     * Built lazily, so the Preferences object receives the activity as context only on first use
     * rather than during construction.
     */
    override val preferences: Preferences by lazy { Preferences(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Children stack in the order they are added: image, overlay, spinner column, then status
        // pill, so each later one draws over the earlier ones.
        val container = FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
        }
        setContentView(container)

        imageView = ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        container.addView(
            imageView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            ),
        )

        depthOverlay = DepthOverlayView(this).apply {
            autoAnimate = true
            prepare()
        }
        container.addView(
            depthOverlay,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            ),
        )

        // Center container for spinner
        val centerContainer = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }

        // Stays hidden until showStatus shows it; sizes are converted from dp, e.g. 52 dp at
        // density 2.625 gives 136 px.
        progressIndicator = CircularProgressIndicator(this, null).apply {
            isIndeterminate = true
            indicatorSize = dpToPx(52f)
            trackThickness = dpToPx(4f)
            setIndicatorColor(Color.WHITE)
            setTrackColor(Color.parseColor("#40FFFFFF"))
            visibility = View.GONE
        }

        statusText = TextView(this).apply {
            textSize = 14f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setPadding(
                dpToPx(18f), dpToPx(10f),
                dpToPx(18f), dpToPx(10f),
            )
            background = GradientDrawable().apply {
                cornerRadius = dpToPx(22f).toFloat()
                setColor(Color.parseColor("#99000000"))
            }
            visibility = View.GONE
        }

        // Only the spinner joins the centered column; the status text is added to the root
        // separately, anchored at the bottom with a 72 dp margin.
        centerContainer.addView(progressIndicator)

        container.addView(
            centerContainer,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER,
            ),
        )

        container.addView(
            statusText,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
            ).apply { bottomMargin = dpToPx(72f) },
        )

        val existingDepthUrl = intent.getStringExtra(EXTRA_DEPTH_IMAGE_URL)
        // A blank preset id is treated the same as a missing one.
        val presetId = intent.getStringExtra(EXTRA_DEPTH_PRESET_ID)
            ?.takeUnless { it.isBlank() }
        if (presetId != null) {
            lifecycleScope.launch {
                // The preset id is only kept as the overlay's tag; nothing else here reads it.
                depthOverlay?.tag = presetId
            }
        }

        lifecycleScope.launch {
            showStatus("", show = false)
        }

        // A blank address counts as absent, so the picker path is taken instead.
        if (existingDepthUrl != null && !existingDepthUrl.isBlank()) {
            // Depth image URL supplied: load the depth image.
            showStatus(getString(R.string.depth_picker_downloading), show = true)
            lifecycleScope.launch {
                // runCatching turns any parse, network or decode failure into null; in that case
                // the spinner is hidden and nothing else happens.
                depthBitmap = withContext(Dispatchers.IO) {
                    runCatching {
                        val uri = Uri.parse(existingDepthUrl)
                        // A catalogue wallpaper is a web address, which no content resolver opens.
                        val stream = if (uri.scheme == "http" || uri.scheme == "https") {
                            URL(existingDepthUrl).openStream()
                        } else {
                            contentResolver.openInputStream(uri)
                        }
                        // A null stream from the resolver also yields a null bitmap.
                        stream?.use { BitmapFactory.decodeStream(it) }
                    }.getOrNull()
                }
                showStatus("", show = false)
                // The depth image is the result: it plays over the photo now and again on resume.
                depthBitmap?.let { depth ->
                    imageView?.setImageBitmap(depth)
                    // Arms onResume, so the overlay replays whenever the user comes back to this
                    // screen.
                    pendingAnimation = true
                    depthOverlay?.apply {
                        sourceImage = sourceBitmap
                        depthImage = depth
                        alpha = 1f
                        visibility = View.VISIBLE
                    }
                }
            }
        } else {
            // No depth image URL: let the user pick a source image.
            contentPickerLauncher.launch("image/*")
        }
    }

    /**
     * References are dropped but the bitmaps are not recycled here.
     */
    override fun onDestroy() {
        super.onDestroy()
        sourceBitmap = null
        depthBitmap = null
    }

    override fun onResume() {
        super.onResume()
        // The resume that directly follows onCreate normally finds this false, because the
        // download has not finished yet.
        if (pendingAnimation) {
            // Show the stored result again after a short delay.
            findViewById<View>(android.R.id.content)?.postDelayed({
                depthOverlay?.apply {
                    sourceImage = sourceBitmap
                    depthImage = depthBitmap
                    alpha = 1f
                    visibility = View.VISIBLE
                }
                // Lets the next onStop undo exactly this restoration.
                overlayNeedsReset = true
            }, 350L)
        }
    }

    override fun onStop() {
        super.onStop()
        // The flag is cleared first, so a second stop without a resume in between does nothing.
        if (overlayNeedsReset) {
            overlayNeedsReset = false
            depthOverlay?.apply {
                // Cancels any running view animation and zeroes progress, so the next resume
                // starts the overlay from the beginning.
                animate().cancel()
                sourceImage = null
                depthImage = null
                progress = 0f
                isAnimating = false
                alpha = 0f
                visibility = View.GONE
            }
        }
    }

    fun processImageUri(uri: Uri) {
        // On the first pick the overlay is hidden, so both the spinner and the message appear.
        showStatus(getString(R.string.depth_effect_reading_image), show = true, overlayAnimating = false)
        // Decoding and EXIF handling run on IO because both open the stream. On failure the
        // spinner is hidden and the error shown.
        lifecycleScope.launch(Dispatchers.IO) {
            // Either an exception or a null stream or bitmap leads to the early return that hides
            // the spinner and shows a toast.
            val decoded = runCatching {
                contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            }.getOrNull() ?: return@launch withContext(Dispatchers.Main) {
                showStatus("", show = false)
                Toast.makeText(this@DepthEffectActivity, R.string.editor_failed_to_load_image, Toast.LENGTH_SHORT).show()
            }
            // Opens the uri a second time to read the EXIF tag.
            val oriented = applyExifOrientation(decoded, uri)
            withContext(Dispatchers.Main) {
                // Assigned on the main thread; the overlay is not updated here and only sees this
                // bitmap the next time it is configured.
                sourceBitmap = oriented
                imageView?.setImageBitmap(oriented)
                showStatus("", show = false)
            }
        }
    }

    fun showStatus(message: String, show: Boolean, overlayAnimating: Boolean = false) {
        // Example: with show true, a non-empty message and a hidden overlay, both views show; with
        // the overlay visible and overlayAnimating false, both are hidden.
        val hasResult = depthOverlay?.visibility == View.VISIBLE

        progressIndicator?.visibility =
            if (show && !hasResult) View.VISIBLE else View.GONE

        // Over a shown result the status stays visible only while the overlay animates
        statusText?.visibility =
            if (!show || message.isEmpty() || (hasResult && !overlayAnimating)) View.GONE else View.VISIBLE
        statusText?.text = message
    }

    /**
     * Truncates toward zero, e.g. 18 dp at density 1.5 gives 27 px.
     */
    fun dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density).toInt()

    // Rotates/flips the bitmap according to the EXIF orientation of the image at uri.
    private fun applyExifOrientation(bitmap: Bitmap, uri: Uri): Bitmap {
        // Falls back to 1 when the stream is null, the tag is absent or reading throws; 1 and any
        // value outside 2 to 8 leave the bitmap untouched.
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
            // Orientation 5 is a 90° rotation followed by a horizontal mirror; 7 is the same with
            // 270°.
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
        // If building the transformed copy throws, the original, unrotated bitmap is returned; on
        // success the input is recycled, so callers must use only the return value.
        return runCatching {
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true).also {
                if (it != bitmap) bitmap.recycle()
            }
        }.getOrDefault(bitmap)
    }

    companion object {
        /**
         * Intent extra keys read in onCreate.
         */
        const val EXTRA_DEPTH_IMAGE_URL = "depth_image_url"
        const val EXTRA_DEPTH_PRESET_ID = "depth_preset_id"
    }
}
