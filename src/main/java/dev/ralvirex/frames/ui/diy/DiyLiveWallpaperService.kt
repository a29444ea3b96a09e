package dev.ralvirex.frames.ui.diy

import android.content.IntentFilter
import android.graphics.Canvas
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import androidx.core.content.ContextCompat
import dev.ralvirex.frames.extensions.views.drawLocked

class DiyLiveWallpaperService : WallpaperService() {
    /**
     * Each engine the system requests is created with this service passed in.
     */
    override fun onCreateEngine(): Engine = DiyEngine()

    /**
     * Plays the applied DIY composition of its screen (home or lock; the staged one in the
     * chooser's preview): photos fly in when it is shown, clocks tick, and a reload broadcast
     * picks up a newly applied design.
     */
    inner class DiyEngine : Engine() {
        private val ioThread = HandlerThread("diy-wallpaper-io").apply { start() }
        val ioHandler = Handler(ioThread.looper)
        private val mainHandler = Handler(Looper.getMainLooper())
        private var receiver: ReloadReceiver? = null

        @Volatile private var loaded: DiyComposition.Loaded? = null
        @Volatile private var loadedVersion = -1L
        @Volatile private var target = DiyComposition.Target.HOME
        private var effectsStart = 0L
        private var visible = false
        private val frame = Runnable { drawFrame() }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            receiver = ReloadReceiver(this).also {
                ContextCompat.registerReceiver(this@DiyLiveWallpaperService, it,
                    IntentFilter(ACTION_RELOAD_DATA), ContextCompat.RECEIVER_NOT_EXPORTED)
            }
            ioHandler.post { loadComposition() }
        }

        override fun onDestroy() {
            receiver?.let { runCatching { unregisterReceiver(it) } }
            mainHandler.removeCallbacks(frame)
            ioThread.quitSafely()
            super.onDestroy()
        }

        /** Reads this screen's composition from disk; runs on [ioHandler]. */
        fun loadComposition() {
            val context = this@DiyLiveWallpaperService
            DiyComposition.ensureTargetCompositionsMigrated(context)
            target = resolveTarget()
            loaded = DiyComposition.load(context, target, forPlayback = true)
                ?: DiyComposition.loadLegacy(context, forPlayback = true)
            loadedVersion = DiyComposition.version(context, target)
            mainHandler.post {
                effectsStart = SystemClock.uptimeMillis()
                drawFrame()
            }
        }

        private fun resolveTarget(): DiyComposition.Target {
            val context = this@DiyLiveWallpaperService
            // An engine that is not attached to the wallpaper host yet counts as the home screen.
            if (runCatching { isPreview }.getOrDefault(false)) {
                return if (DiyComposition.hasPending(context)) DiyComposition.Target.PENDING else DiyComposition.Target.HOME
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return DiyComposition.Target.HOME
            val flags = runCatching { wallpaperFlags }.getOrDefault(0)
            if (DiyComposition.hasPending(context)) DiyComposition.recordWallpaperFlags(context, flags)
            return DiyComposition.resolveTargetForFlags(context, flags, DiyComposition.Target.HOME)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            this.visible = visible
            if (!visible) {
                mainHandler.removeCallbacks(frame)
                return
            }
            if (DiyComposition.version(this@DiyLiveWallpaperService, target) != loadedVersion) {
                ioHandler.post { loadComposition() }
            } else {
                effectsStart = SystemClock.uptimeMillis()
                drawFrame()
            }
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            drawFrame()
        }

        /** Draws the composition at [elapsedMs] into its entrance; true while an effect still runs. */
        fun draw(canvas: Canvas, width: Int, height: Int, elapsedMs: Long): Boolean {
            val composition = loaded ?: return false
            DiyCanvasView.drawComposition(this@DiyLiveWallpaperService, canvas, width, height,
                composition.backgroundColor, composition.backgroundGradient, composition.backgroundBitmap,
                composition.layers, elapsedMs)
            return composition.layers.withIndex().any { (i, layer) ->
                elapsedMs - i * DiyEffects.STAGGER_MS < DiyEffects.durationMs(layer.effect)
            }
        }

        private fun drawFrame() {
            mainHandler.removeCallbacks(frame)
            val holder = surfaceHolder
            // No frame is posted before the composition has loaded: it would be an empty one.
            if (holder.surface?.isValid != true || loaded == null) return
            val animating = holder.drawLocked {
                draw(it, it.width, it.height, SystemClock.uptimeMillis() - effectsStart)
            } ?: return
            if (!visible) return
            val hasClock = loaded?.layers?.any { it is DiyLayer.ClockLayer } == true
            // Entrances run at about 60 fps; a clock is redrawn when the minute turns.
            when {
                animating -> mainHandler.postDelayed(frame, 16)
                hasClock -> mainHandler.postDelayed(frame, 60_000 - System.currentTimeMillis() % 60_000)
            }
        }
    }

    companion object {
        /** Sent by [DiyComposition] when a composition was applied. */
        const val ACTION_RELOAD_DATA = "dev.ralvirex.frames.diy.RELOAD_DATA"
    }
}
