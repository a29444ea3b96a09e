/*
 * Runs a live wallpaper that shows a saved set of card images and moves between them as the phone
 * tilts. load() reads the set and its bitmaps through FlipCardStorage and builds a
 * GyroscopeController whose callback stores the new progress and redraws. The controller is
 * registered on each visible transition, unless the set's saver flag and power-save mode are both
 * on, and unregistered when hidden or destroyed. FlipRenderer paints the cards for the current
 * progress with the set's transition name.
 */
package dev.ralvirex.frames.ui.live

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.PowerManager
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import dev.ralvirex.frames.extensions.views.drawLocked

class FlipCardWallpaperService : WallpaperService() {

    override fun onCreateEngine(): WallpaperService.Engine =
        FlipCardEngine()

    /**
     * Shows the saved flip-card set: tilting the phone turns the cards (GyroscopeController) with
     * the set's transition (FlipRenderer). With the battery saver on, the cards rest while the
     * device saves power.
     */
    inner class FlipCardEngine : Engine() {
        private var set: FlipCardSet? = null
        private var cards: List<Bitmap> = emptyList()
        // -1 never equals a real stamp, so the first load() always reads.
        private var loadedStamp = -1L
        private var gyroscope: GyroscopeController? = null

        /** The card shown: 0 is the first, 1.5 halfway from the second to the third. */
        var progress = 0f
            private set

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            load()
        }

        override fun onDestroy() {
            gyroscope?.unregister()
            super.onDestroy()
        }

        /** Reads the saved set, unless the one shown is still the newest. */
        fun load() {
            val context = this@FlipCardWallpaperService
            // Only the first card's file is checked for changes.
            val stamp = FlipCardStorage.wallFile(context, 0).lastModified()
            val config = FlipCardStorage.loadConfig(context)
            if (stamp == loadedStamp && config == set) return
            loadedStamp = stamp
            // The old controller is stopped before it is replaced; the new one is registered only
            // by onVisibilityChanged.
            gyroscope?.unregister()
            set = config
            // Images that fail to load are dropped, so cards can hold fewer than the set's count,
            // and a null set gives none.
            cards = set?.let { FlipCardStorage.loadAllWallpapers(context, it.count).filterNotNull() }.orEmpty()
            progress = 0f
            // With no cards there is no controller, so progress stays 0.
            gyroscope = if (cards.isEmpty()) null else GyroscopeController(context, cards.size) {
                progress = it
                drawFrame()
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (!visible) {
                gyroscope?.unregister()
                return
            }
            load()
            val powerSaving = (getSystemService(POWER_SERVICE) as PowerManager).isPowerSaveMode
            // A null set or saver flag off always registers, whatever the power mode.
            if (set?.saver != true || !powerSaving) gyroscope?.register()
            drawFrame()
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            drawFrame()
        }

        fun draw(canvas: Canvas, width: Int, height: Int) {
            canvas.drawColor(Color.BLACK)
            // A set without a transition is drawn with "flip".
            FlipRenderer.draw(canvas, cards, progress, set?.transition ?: "flip", width, height)
        }

        private fun drawFrame() {
            val holder = surfaceHolder ?: return
            if (holder.surface?.isValid != true) return
            holder.drawLocked { draw(it, it.width, it.height) }
        }
    }
}
