/*
 * Turns device tilt into a clamped card index for a carousel. It prefers the game rotation vector
 * sensor, falls back to the standard rotation vector, and does nothing if neither exists. Each
 * reading becomes a roll angle in degrees, is smoothed with an exponential moving average, and is
 * mapped so that level roll lands on the middle card. Calling unregister clears the smoothing
 * state, so the first reading after the next register seeds the filter again.
 */
package dev.ralvirex.frames.ui.live

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

internal class GyroscopeController(
    context: Context,
    private val cardCount: Int,
    private val onProgressChanged: (Float) -> Unit
) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * This is null when the device has neither sensor; isSupported is then false and register
     * returns without listening.
     */
    private val sensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)
        ?: sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

    private val rotationMatrix = FloatArray(9)
    private val orientation = FloatArray(3)

    private var filteredRoll: Float = 0f
    private var initialized = false

    val isSupported: Boolean get() = sensor != null

    fun register() {
        val sensor = sensor ?: return
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    fun unregister() {
        sensorManager.unregisterListener(this)
        initialized = false
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_GAME_ROTATION_VECTOR &&
            event.sensor.type != Sensor.TYPE_ROTATION_VECTOR) return

        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
        SensorManager.getOrientation(rotationMatrix, orientation)

        // Index 2 of getOrientation's output is roll, in radians.
        val rollDeg = Math.toDegrees(orientation[2].toDouble()).toFloat()

        if (!initialized) {
            filteredRoll = rollDeg
            initialized = true
        } else {
            // Each reading moves the filtered value 10% of the way toward the raw one. With
            // filtered 0 and raw 20, the result is 2.
            filteredRoll = EMA_ALPHA * rollDeg + (1f - EMA_ALPHA) * filteredRoll
        }

        // Zero roll maps to the middle card; each ROLL_DEGREES_PER_CARD moves one card
        val centered = filteredRoll + (cardCount - 1) * ROLL_DEGREES_PER_CARD / 2f
        // With cardCount 5, centered equals roll plus 80. A roll of 0 gives 2, -80 gives 0 and 20
        // gives 2.5. cardCount must be at least 1, because below that the range is empty and
        // coerceIn throws.
        onProgressChanged((centered / ROLL_DEGREES_PER_CARD).coerceIn(0f, (cardCount - 1).toFloat()))
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    companion object {
        private const val EMA_ALPHA = 0.1f
        private const val ROLL_DEGREES_PER_CARD = 40f
    }
}
