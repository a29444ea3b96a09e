/*
 * Runs a live wallpaper that shifts a foreground subject over a background as the phone tilts,
 * drawn by DepthMotionRenderer. load() rebuilds the renderer only when the saved config or the
 * background file's modification time has changed. Rotation-vector events pass through
 * MotionSmoother and an exponential filter into tiltX and tiltY, and each event redraws the frame.
 * The sensor is registered on each visible transition, unless the power-saver pause applies, and
 * unregistered when the wallpaper is hidden or destroyed.
 */
package dev.ralvirex.frames.ui.live

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.PowerManager
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import depth.MotionSmoother
import dev.ralvirex.frames.extensions.views.drawLocked
import java.io.File

class DepthMotionWallpaperService : WallpaperService() {

    override fun onCreateEngine(): WallpaperService.Engine =
        DepthMotionEngine()

    /**
     * Draws the saved depth-motion layers (DepthMotionConfig) with DepthMotionRenderer: tilting
     * the phone shifts the subject over the background. The "dynamic" calibration re-centres on
     * how the phone is held; with the power-saver pause the layers rest while the device saves
     * power.
     */
    inner class DepthMotionEngine : Engine(), SensorEventListener {
        private val sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        // Prefers the game rotation vector and falls back to the plain one; with neither the
        // sensor stays null and no listener is ever registered.
        private val motionSensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)
            ?: sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        // Reused buffers, so sensor events do not allocate.
        private val rotationMatrix = FloatArray(9)
        private val orientationAngles = FloatArray(3)
        private val smoother = MotionSmoother()

        private var config: DepthMotionConfig? = null
        private var renderer: DepthMotionRenderer? = null
        // -1 never equals a real stamp, so the first load() always decodes.
        private var loadedStamp = -1L
        private var tiltX = 0f
        private var tiltY = 0f

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            load()
        }

        override fun onDestroy() {
            sensorManager.unregisterListener(this)
            renderer?.recycle()
            super.onDestroy()
        }

        /** Reads the saved config and layers, unless the ones shown are still the newest. */
        fun load() {
            val context = this@DepthMotionWallpaperService
            // Without a saved config the current renderer stays as it is.
            val saved = DepthMotionConfig.load(context) ?: return
            // File.lastModified returns 0 for a missing file.
            val stamp = File(saved.backgroundPath).lastModified()
            if (saved == config && stamp == loadedStamp) return
            // If decoding fails, the previous renderer and config stay in place.
            val background = BitmapFactory.decodeFile(saved.backgroundPath) ?: return
            // An empty foreground path means no foreground layer.
            val foreground = saved.foregroundPath.takeIf { it.isNotEmpty() }?.let { BitmapFactory.decodeFile(it) }
            renderer?.recycle()
            val frame = surfaceHolder?.surfaceFrame
            // Before a surface exists the size is 0 by 0; onSurfaceChanged and draw() pass the
            // real size later.
            renderer = DepthMotionRenderer(background, foreground, saved, frame?.width() ?: 0, frame?.height() ?: 0)
            config = saved
            loadedStamp = stamp
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (!visible) {
                sensorManager.unregisterListener(this)
                return
            }
            load()
            val powerSaving = (getSystemService(POWER_SERVICE) as PowerManager).isPowerSaveMode
            // The listener is skipped only when the pause is enabled and power saving is on; a
            // null config still registers.
            if (config?.powerSaverPause != true || !powerSaving) {
                motionSensor?.let { sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME) }
            }
            drawFrame()
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            renderer?.updateScreenSize(width, height)
            drawFrame()
        }

        override fun onSensorChanged(event: SensorEvent) {
            val cfg = config ?: return
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
            SensorManager.getOrientation(rotationMatrix, orientationAngles)
            // getOrientation yields azimuth, pitch and roll; X comes from the negated roll and Y
            // from the pitch, and a null result from the smoother skips this event.
            val target = smoother.filter(
                rawX = -orientationAngles[2],
                rawY = orientationAngles[1],
                neutralDecayEnabled = cfg.calibrationMode == DepthMotionConfig.CALIB_DYNAMIC,
                nowMs = SystemClock.uptimeMillis(),
            ) ?: return
            // Each event moves the tilt a fraction smoothingAlpha toward the target: with alpha
            // 0.2 and target 1, tilt goes 0, 0.2, 0.36.
            tiltX += (target.first - tiltX) * cfg.smoothingAlpha
            tiltY += (target.second - tiltY) * cfg.smoothingAlpha
            drawFrame()
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

        fun draw(canvas: Canvas, width: Int, height: Int) {
            val r = renderer ?: return
            // The canvas size is passed on every frame, so the renderer follows whatever surface
            // it is drawing to.
            r.updateScreenSize(width, height)
            r.draw(canvas, tiltX, tiltY)
        }

        private fun drawFrame() {
            val holder = surfaceHolder ?: return
            // Skips drawing when the surface is missing or invalid, since it could not be locked.
            if (holder.surface?.isValid != true) return
            holder.drawLocked { draw(it, it.width, it.height) }
        }
    }
}
