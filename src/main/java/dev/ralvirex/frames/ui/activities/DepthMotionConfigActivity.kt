/*
 * Lets the user pick a photo, splits it into background and foreground layers, previews them with
 * tilt-driven parallax, and saves the chosen settings for the depth-motion live wallpaper. A
 * picked image is decoded on an IO coroutine, turned upright by its EXIF tag (for content URIs),
 * capped in size, segmented and inpainted by generateDepthLayers, and written as PNGs under
 * filesDir/depth_motion. The activity then recreates itself, and the new onCreate decodes those
 * files on a dedicated preview thread. The rotation-vector sensor feeds a smoothed tilt that
 * shifts the foreground on each draw. The bitmaps, surface size and tilt are shared between the
 * main thread and the preview thread.
 */
package dev.ralvirex.frames.ui.activities

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.lifecycleScope

import dev.ralvirex.frames.R

import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.slider.Slider

import depth.MotionSmoother

import dev.ralvirex.frames.ui.live.DepthClockCache
import dev.ralvirex.frames.ui.live.DepthMaskProcessor
import dev.ralvirex.frames.ui.live.DepthMotionConfig
import dev.ralvirex.frames.ui.live.DepthMotionInpainter
import dev.ralvirex.frames.ui.live.DepthMotionRenderer
import dev.ralvirex.frames.ui.live.DepthMotionWallpaperService

import androidx.appcompat.app.AppCompatActivity

import java.io.File
import java.io.FileOutputStream
import java.net.URL

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import segmentation.SubjectSegmenter

/**
 * Serves as its own surface callback and sensor listener, so the preview surface and the sensor
 * manager are both registered with this instance.
 */
class DepthMotionConfigActivity : AppCompatActivity(), SurfaceHolder.Callback, SensorEventListener {

    companion object {

        /** A library wallpaper's address, from DepthMotionLibraryPickerActivity. */
        const val EXTRA_MEDIA_URI = "dm_media_uri"

        /**
         * Caps the image at twice the display size on each side and keeps its aspect ratio. For
         * example, on a 1080x2400 display a 4000x3000 photo gives scale = min(2160/4000,
         * 4800/3000) = 0.54, which yields 2160x1620. When a new bitmap is made, the input is
         * recycled, so callers must use only the returned bitmap.
         */
        private fun downscaleForScreen(activity: DepthMotionConfigActivity, bitmap: Bitmap): Bitmap {
            val metrics = activity.resources.displayMetrics
            val maxW = metrics.widthPixels * 2
            val maxH = metrics.heightPixels * 2
            if (bitmap.width <= maxW && bitmap.height <= maxH) return bitmap
            val scale = minOf(maxW.toFloat() / bitmap.width, maxH.toFloat() / bitmap.height)
            val targetW = (bitmap.width * scale).toInt().coerceAtLeast(1)
            val targetH = (bitmap.height * scale).toInt().coerceAtLeast(1)
            val scaled = Bitmap.createScaledBitmap(bitmap, targetW, targetH, true)
            if (scaled !== bitmap) bitmap.recycle()
            return scaled
        }

        /**
         * Opens the URI a second time to read only the EXIF orientation. Orientation 1 is used
         * when the stream cannot be opened, cannot be parsed or has no tag.
         */
        private fun rotateByExif(activity: DepthMotionConfigActivity, bitmap: Bitmap, uri: Uri): Bitmap {
            val orientation = runCatching {
                activity.contentResolver.openInputStream(uri)?.use { stream ->
                    ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
                }
            }.getOrNull() ?: 1

            // EXIF orientation values: 2..8 describe flips and rotations, anything else is left as is
            val matrix = Matrix()
            when (orientation) {
                2 -> matrix.postScale(-1f, 1f)
                3 -> matrix.postRotate(180f)
                4 -> matrix.postScale(1f, -1f)
                // Orientation 5 is a 90° turn followed by a horizontal mirror.
                5 -> {
                    matrix.postRotate(90f)
                    matrix.postScale(-1f, 1f)
                }
                6 -> matrix.postRotate(90f)
                // Orientation 7 is a 270° turn followed by a horizontal mirror.
                7 -> {
                    matrix.postRotate(270f)
                    matrix.postScale(-1f, 1f)
                }
                8 -> matrix.postRotate(270f)
                else -> return bitmap
            }
            // If building the turned bitmap throws, the unturned input is returned instead; it is
            // recycled only after a new bitmap exists.
            return runCatching {
                val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                if (rotated !== bitmap) bitmap.recycle()
                rotated
            }.getOrDefault(bitmap)
        }

        /**
         * Runs on an IO coroutine and takes ownership of the bitmap: it recycles the bitmap before
         * returning normally. Each exit hides the loading overlay and calls recreate(), so the
         * layer files are read only by the next onCreate.
         */
        private suspend fun generateDepthLayers(
            activity: DepthMotionConfigActivity,
            bitmap: Bitmap,
        ) {
            val sourceHash = DepthClockCache.hashBitmap(bitmap)
            // Skips segmentation when the new image's hash matches the value
            // DepthMotionConfig.savedHash reports and background.png is already on disk.
            if (sourceHash == DepthMotionConfig.savedHash(activity)) {
                val parallaxDir = File(activity.filesDir, "depth_motion")
                if (File(parallaxDir, "background.png").exists()) {
                    // The stored layers already belong to this image
                    bitmap.recycle()
                    withContext(Dispatchers.Main) {
                        activity.setLoadingState(null, false)
                        activity.recreate()
                    }
                    return
                }
            }
            val bgFile = File(DepthMotionConfig.ensureDir(activity), "background.png")
            val fgFile = File(DepthMotionConfig.ensureDir(activity), "foreground.png")
            withContext(Dispatchers.Main) {
                activity.setLoadingState(null, true)
            }

            // Any exception from segmentation or mask processing, and a null segmentation result,
            // both give a null mask and a single-layer fallback.
            val mask = runCatching {
                val depthMap = SubjectSegmenter.segment(activity, bitmap, null)
                depthMap?.let {
                    // The segmenter's confidences come at their own width and height. The
                    // processor also gets the full bitmap size, and its result is saved as
                    // foreground.png and drawn as the foreground layer.
                    DepthMaskProcessor(activity).process(
                        it.confidences,
                        it.width,
                        it.height,
                        bitmap,
                        bitmap.width,
                        bitmap.height,
                    )
                }
            }.getOrNull()
            withContext(Dispatchers.Main) {
                activity.setLoadingState(null, true)
            }

            if (mask != null) {
                // The inpainted background fills in the area behind the subject so that the moving
                // foreground does not reveal a hole.
                val bg = DepthMotionInpainter.inpaintBackground(bitmap, mask)
                FileOutputStream(bgFile).use { bg.compress(Bitmap.CompressFormat.PNG, 100, it) }
                FileOutputStream(fgFile).use { mask.compress(Bitmap.CompressFormat.PNG, 100, it) }
                bg.recycle()
                mask.recycle()
            } else {
                // Without a mask, the whole image becomes the background. Any old foreground.png
                // is deleted so the preview and buildDepthConfig treat the result as one layer.
                FileOutputStream(bgFile).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                runCatching { if (fgFile.exists()) fgFile.delete() }
            }
            // The hash is written only after both PNGs are written. A failure to write it is
            // ignored.
            runCatching {
                File(DepthMotionConfig.ensureDir(activity), "source_hash.txt").writeText(sourceHash)
            }
            bitmap.recycle()
            withContext(Dispatchers.Main) {
                activity.setLoadingState(null, false)
                activity.recreate()
            }
        }

        /**
         * Passes the background path even when that file does not exist yet; buildDepthConfig
         * decides the foreground settings by checking for foreground.png.
         */
        private fun loadDepthConfig(context: DepthMotionConfigActivity): DepthMotionConfig {
            val parallaxDir = File(context.filesDir, "depth_motion").also {
                if (!it.exists()) it.mkdirs()
            }
            val bgPath = File(parallaxDir, "background.png").absolutePath
            return context.buildDepthConfig(bgPath)
        }
    }

    /**
     * Reused on each sensor event, so no arrays are allocated per reading.
     */
    private val rotationMatrix = FloatArray(9)
    private val orientationAngles = FloatArray(3)

    private var previewSurface: SurfaceView? = null
    private var previewHint: TextView? = null
    private var noSensorLabel: TextView? = null

    private var intensitySlider: Slider? = null
    private var intensityValue: TextView? = null
    private var speedSlider: Slider? = null
    private var speedValue: TextView? = null
    private var calibrationGroup: ChipGroup? = null
    private var powerSaverSwitch: MaterialSwitch? = null
    private var screenTargetGroup: ChipGroup? = null
    private var applyButton: MaterialButton? = null
    private var loadingOverlay: View? = null
    private var loadingLabel: TextView? = null

    /**
     * Defaults apply when no config has been saved; onCreate replaces them from the stored config.
     */
    private var intensity: Int = 3
    private var speed: Int = 5
    private var calibration: String = "default"
    private var powerSaverEnabled: Boolean = true
    private var screenTarget: String = "both"
    private var libraryUrls: List<String> = emptyList()

    /**
     * Its filter may return null, and the reading is then dropped without a redraw.
     */
    private val motionFilter = MotionSmoother()

    /**
     * The surface size is written by the surface callbacks and read by draw tasks on the preview
     * thread.
     */
    @Volatile
    private var surfaceWidth: Int = 0

    @Volatile
    private var surfaceHeight: Int = 0

    /**
     * Assigned by the loader on the preview thread and cleared on the main thread in onDestroy.
     * Draw tasks read it once and skip drawing when it is null.
     */
    @Volatile
    private var backgroundBitmap: Bitmap? = null

    @Volatile
    private var foregroundBitmap: Bitmap? = null

    @Volatile
    private var renderer: DepthMotionRenderer? = null

    /**
     * Started at construction. Layer decoding, each draw and the final recycling are all posted
     * here, so they run one at a time in posting order.
     */
    private val previewThread: HandlerThread = HandlerThread("DepthMotionPreview").also { it.start() }
    private val previewHandler: Handler = Handler(previewThread.looper)

    private var sensorManager: SensorManager? = null
    private var motionSensor: Sensor? = null
    private var surfaceReady: Boolean = false
    /**
     * Cleared in onResume so that the first filtered reading after resuming snaps the tilt instead
     * of blending from a stale value.
     */
    private var hasInitialOrientation: Boolean = false

    /**
     * Updated in sensor callbacks and read by draw tasks to offset the foreground.
     */
    private var smoothedParallaxX: Float = 0f
    private var smoothedParallaxY: Float = 0f
    private var lastUpdateTime: Long = 0L

    private val galleryPicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            setLoadingState(null, true)
            lifecycleScope.launch(Dispatchers.IO) {
                val bitmap = runCatching {
                    contentResolver.openInputStream(uri)
                        ?.use { BitmapFactory.decodeStream(it) }
                        ?.let { b -> rotateByExif(this@DepthMotionConfigActivity, b, uri) }
                        ?.let { b -> downscaleForScreen(this@DepthMotionConfigActivity, b) }
                }.getOrNull()

                if (bitmap != null) {
                    generateDepthLayers(this@DepthMotionConfigActivity, bitmap)
                } else {
                    withContext(Dispatchers.Main) {
                        setLoadingState(null, false)
                    }
                }
            }
        }
    }

    /**
     * Uses the same decode, orient and downscale path for an item chosen in the system photo
     * picker.
     */
    private val libraryPicker = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        if (uri != null) {
            setLoadingState(null, true)
            lifecycleScope.launch(Dispatchers.IO) {
                val bitmap = runCatching {
                    contentResolver.openInputStream(uri)
                        ?.use { BitmapFactory.decodeStream(it) }
                        ?.let { b -> rotateByExif(this@DepthMotionConfigActivity, b, uri) }
                        ?.let { b -> downscaleForScreen(this@DepthMotionConfigActivity, b) }
                }.getOrNull()

                if (bitmap != null) {
                    generateDepthLayers(this@DepthMotionConfigActivity, bitmap)
                } else {
                    withContext(Dispatchers.Main) {
                        setLoadingState(null, false)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_depth_motion_config)

        // Blank entries are dropped. An empty list hides the library button below instead of
        // wiring it up.
        libraryUrls = intent.getStringArrayListExtra("dm_library_urls")
            ?.filter { !it.isBlank() }
            ?: emptyList()

        val toolbar = findViewById<Toolbar>(R.id.dm_toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        sensorManager = getSystemService(SENSOR_SERVICE) as? SensorManager
        // Prefers the game rotation vector, which does not use the magnetometer, and falls back to
        // the plain rotation vector. With neither sensor, the no-sensor label replaces the preview
        // hint.
        motionSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)
            ?: sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

        previewSurface = findViewById(R.id.dm_preview_surface)
        previewHint = findViewById(R.id.dm_preview_hint)
        noSensorLabel = findViewById(R.id.dm_no_sensor_label)
        intensitySlider = findViewById(R.id.dm_intensity_slider)
        intensityValue = findViewById(R.id.dm_intensity_value)
        speedSlider = findViewById(R.id.dm_speed_slider)
        speedValue = findViewById(R.id.dm_speed_value)
        calibrationGroup = findViewById(R.id.dm_calibration_group)
        powerSaverSwitch = findViewById(R.id.dm_power_saver_switch)
        screenTargetGroup = findViewById(R.id.dm_screen_target_group)
        applyButton = findViewById(R.id.dm_apply_button)
        loadingOverlay = findViewById(R.id.dm_loading_overlay)
        loadingLabel = findViewById(R.id.dm_loading_label)

        findViewById<MaterialButton>(R.id.dm_btn_gallery)?.setOnClickListener {
            galleryPicker.launch("image/*")
        }
        findViewById<MaterialButton>(R.id.dm_btn_library)?.apply {
            if (libraryUrls.isNotEmpty()) {
                setOnClickListener {
                    startActivity(
                        Intent(this@DepthMotionConfigActivity, DepthMotionLibraryPickerActivity::class.java)
                            .putStringArrayListExtra(DepthMotionLibraryPickerActivity.EXTRA_LIBRARY_URLS, ArrayList(libraryUrls))
                    )
                }
            } else {
                visibility = View.GONE
            }
        }

        if (motionSensor == null) {
            noSensorLabel?.visibility = View.VISIBLE
            previewHint?.visibility = View.GONE
        }

        previewSurface?.holder?.addCallback(this)

        // A wallpaper picked in the library is made into layers once; recreate() keeps the extra.
        if (savedInstanceState == null) intent.getStringExtra(EXTRA_MEDIA_URI)?.let { loadLibraryImage(it) }

        // Maps stored values back to the 1–10 controls, inverting buildDepthConfig. For example, a
        // background strength of 0.048 / 0.016 gives intensity 3, and a smoothing of 0.4778 gives
        // ((0.4778 − 0.06) / 0.94) × 9 + 1 = 5. The clamps keep out-of-range stored values on the
        // sliders.
        DepthMotionConfig.load(this)?.let { config ->
            intensity = (config.backgroundParallaxStrength / 0.016f).roundToInt().coerceIn(1, 10)
            speed = (((config.smoothingAlpha - 0.06f) / 0.94f) * 9f + 1f).roundToInt().coerceIn(1, 10)
            calibration = config.calibrationMode
            powerSaverEnabled = config.powerSaverPause
            screenTarget = config.screenTarget
        }

        intensitySlider?.value = intensity.toFloat()
        intensityValue?.text = intensity.toString()
        // Intensity redraws at once because it scales the preview offset. Speed only affects
        // smoothing, so it takes effect on the next sensor reading.
        intensitySlider?.addOnChangeListener { _, value, _ ->
            intensity = value.toInt()
            intensityValue?.text = intensity.toString()
            requestRender()
        }

        speedSlider?.value = speed.toFloat()
        speedValue?.text = speed.toString()
        speedSlider?.addOnChangeListener { _, value, _ ->
            speed = value.toInt()
            speedValue?.text = speed.toString()
        }

        when (calibration) {
            "dynamic" -> findViewById<Chip>(R.id.dm_chip_calib_dynamic)?.isChecked = true
            else -> findViewById<Chip>(R.id.dm_chip_calib_default)?.isChecked = true
        }
        // An empty selection falls back to "default".
        calibrationGroup?.setOnCheckedStateChangeListener { _, ids ->
            calibration = when (ids.firstOrNull()) {
                R.id.dm_chip_calib_dynamic -> "dynamic"
                else -> "default"
            }
        }

        powerSaverSwitch?.isChecked = powerSaverEnabled
        powerSaverSwitch?.setOnCheckedChangeListener { _, isChecked -> powerSaverEnabled = isChecked }

        when (screenTarget) {
            "home" -> findViewById<Chip>(R.id.dm_chip_home)?.isChecked = true
            "lock" -> findViewById<Chip>(R.id.dm_chip_lock)?.isChecked = true
            else -> findViewById<Chip>(R.id.dm_chip_both)?.isChecked = true
        }
        // An empty selection falls back to "both".
        screenTargetGroup?.setOnCheckedStateChangeListener { _, ids ->
            screenTarget = when (ids.firstOrNull()) {
                R.id.dm_chip_home -> "home"
                R.id.dm_chip_lock -> "lock"
                else -> "both"
            }
        }

        // Builds the config from the current control values, saves it, opens the live-wallpaper
        // chooser on the depth-motion wallpaper, and reports RESULT_OK to the caller once it opens.
        applyButton?.setOnClickListener {
            // The config is saved before the chooser is attempted, so it stays saved even when the
            // chooser fails to open.
            DepthMotionConfig.save(this, loadDepthConfig(this))
            runCatching {
                startActivity(
                    Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(this, DepthMotionWallpaperService::class.java),
                    )
                )
            }.onSuccess {
                setResult(RESULT_OK)
                finish()
            }.onFailure {
                Toast.makeText(this, R.string.error_applying_wallpaper, Toast.LENGTH_SHORT).show()
            }
        }

        // Decodes any stored layers on the preview thread and ignores errors. The draw that
        // follows does nothing until both a background and a sized surface exist.
        previewHandler.post {
            runCatching {
                val dir = DepthMotionConfig.ensureDir(this)
                val bgFile = File(dir, "background.png")
                val fgFile = File(dir, "foreground.png")
                if (bgFile.exists()) {
                    backgroundBitmap = BitmapFactory.decodeFile(bgFile.absolutePath)
                    foregroundBitmap = if (fgFile.exists()) BitmapFactory.decodeFile(fgFile.absolutePath) else null
                }
            }
            requestRender()
        }
    }

    override fun onDestroy() {
        // The fields are cleared first so that draws still queued see no background and return.
        // Recycling is posted behind those draws, so it cannot free a bitmap mid-draw.
        val bgToRecycle = backgroundBitmap
        val fgToRecycle = foregroundBitmap
        renderer = null
        backgroundBitmap = null
        foregroundBitmap = null
        previewHandler.post {
            if (bgToRecycle?.isRecycled == false) bgToRecycle.recycle()
            if (fgToRecycle?.isRecycled == false) fgToRecycle.recycle()
        }
        // quitSafely still runs the messages already queued, including the recycling posted above.
        previewThread.quitSafely()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Sensor updates are received only while the activity is resumed.
        sensorManager?.unregisterListener(this)
    }

    override fun onResume() {
        super.onResume()
        motionSensor?.let {
            hasInitialOrientation = false
            sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_GAME_ROTATION_VECTOR ||
            event.sensor.type == Sensor.TYPE_ROTATION_VECTOR
        ) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
            SensorManager.getOrientation(rotationMatrix, orientationAngles)
            // getOrientation fills angles in radians as azimuth, pitch and roll. Negated roll
            // drives horizontal movement and pitch drives vertical movement.
            val rawX: Float = -orientationAngles[2]
            val rawY: Float = orientationAngles[1]

            val filteredOrientation = motionFilter.filter(
                rawX = rawX,
                rawY = rawY,
                neutralDecayEnabled = (calibration == "dynamic"),
                nowMs = SystemClock.uptimeMillis(),
            )

            if (filteredOrientation != null) {
                val targetParallaxX = filteredOrientation.first
                val targetParallaxY = filteredOrientation.second

                // Maps speed 1–10 onto 0.06–1, for example 0.478 at speed 5. The blend below is
                // exponential smoothing: at speed 5, a target of 0.1 from a current value of 0
                // moves to 0.0478. At speed 10, keep is 0 and the value follows the target
                // directly.
                val speedMultiplier = ((speed - 1) / 9f * 0.94f + 0.06f).coerceIn(0.06f, 1f)

                if (!hasInitialOrientation) {
                    smoothedParallaxX = targetParallaxX
                    smoothedParallaxY = targetParallaxY
                    hasInitialOrientation = true
                } else {
                    val keep = 1f - speedMultiplier
                    smoothedParallaxX = targetParallaxX * speedMultiplier + smoothedParallaxX * keep
                    smoothedParallaxY = targetParallaxY * speedMultiplier + smoothedParallaxY * keep
                }
                requestRender()
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    override fun surfaceCreated(holder: SurfaceHolder) {
        // A renderer that is already set triggers a first draw as soon as the surface exists.
        surfaceReady = true
        if (renderer != null) requestRender()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Each size change leads to a redraw at the new size.
        surfaceWidth = width
        surfaceHeight = height
        renderer?.let {
            previewHandler.post { requestRender() }
        }
        requestRender()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Draw tasks still queued check this flag and skip lockCanvas once the surface is gone.
        surfaceReady = false
    }

    /**
     * Each call posts a separate draw to the preview thread. A missing background, an unready or
     * zero-sized surface, or a null canvas ends that draw without drawing anything.
     */
    private fun requestRender() {
        previewHandler.post {
            val bg = backgroundBitmap ?: return@post
            if (!surfaceReady || surfaceWidth <= 0 || surfaceHeight <= 0) return@post
            val holder = previewSurface?.holder ?: return@post
            val canvas = holder.lockCanvas() ?: return@post
            try {
                // The foreground layer shifts with the smoothed tilt, scaled by the intensity
                val maxOffsetPixels = intensity * 0.016f * surfaceWidth
                val dst = Rect(0, 0, surfaceWidth, surfaceHeight)
                canvas.drawColor(Color.BLACK)
                // A null source rect stretches the whole bitmap to the surface, whatever its
                // aspect ratio.
                canvas.drawBitmap(bg, null, dst, null)
                foregroundBitmap?.let { fg ->
                    canvas.save()
                    canvas.translate(smoothedParallaxX * maxOffsetPixels, smoothedParallaxY * maxOffsetPixels)
                    canvas.drawBitmap(fg, null, dst, null)
                    canvas.restore()
                }
            } finally {
                // Posting in finally releases the canvas even when a draw call throws.
                holder.unlockCanvasAndPost(canvas)
            }
        }
    }

    /**
     * Downloads the image on an IO coroutine with no EXIF step. Failure to read or decode it only
     * hides the overlay.
     */
    private fun loadLibraryImage(url: String) {
        setLoadingState(null, true)
        lifecycleScope.launch(Dispatchers.IO) {
            val bitmap = runCatching {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                    ?.let { b -> downscaleForScreen(this@DepthMotionConfigActivity, b) }
            }.getOrNull()
            if (bitmap != null) {
                generateDepthLayers(this@DepthMotionConfigActivity, bitmap)
            } else {
                withContext(Dispatchers.Main) { setLoadingState(null, false) }
            }
        }
    }

    /**
     * Every call in this activity passes null, so the label is cleared each time the overlay is
     * shown or hidden.
     */
    private fun setLoadingState(text: String?, loading: Boolean) {
        loadingOverlay?.visibility = if (loading) View.VISIBLE else View.GONE
        loadingLabel?.text = text
    }

    /**
     * Foreground settings depend on foreground.png being on disk: without it, the path is empty
     * and the foreground strength is 0. At intensity 3 the foreground strength is 3 × 0.06 = 0.18
     * and the background strength is 3 × 0.016 = 0.048.
     */
    private fun buildDepthConfig(backgroundImagePath: String): DepthMotionConfig {
        val amount = intensity
        val parallaxDir = File(filesDir, "depth_motion").also {
            if (!it.exists()) it.mkdirs()
        }
        val fgFile = File(parallaxDir, "foreground.png")
        val hasFg = fgFile.exists()

        val fgPath: String = if (hasFg) fgFile.absolutePath else ""
        val parallaxStrength: Float = if (hasFg) amount * 0.06f else 0f

        // The background zoom (overscaleFactor) grows with intensity, for example 1.225 at 3 and 1.47 at 10.
        // The renderer moves each layer against the tilt, the foreground by depth strength and the
        // background by the maximum parallax strength; the response speed is its smoothing.
        return DepthMotionConfig(
            foregroundPath = fgPath,
            backgroundPath = backgroundImagePath,
            foregroundParallaxStrength = parallaxStrength,
            backgroundParallaxStrength = (amount * 0.016f),
            smoothingAlpha = ((speed - 1) / 9f * 0.94f + 0.06f).coerceIn(0.06f, 1f),
            overscaleFactor = (amount * 0.035f) + 1.12f,
            screenTarget = screenTarget,
            calibrationMode = calibration,
            powerSaverPause = powerSaverEnabled,
        )
    }
}
