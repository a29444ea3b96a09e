/*
 * Runs a live wallpaper that paints cached background and foreground layers for the home or lock
 * screen, with a clock drawn by DepthClockRenderer between them. The engine resolves its screen
 * target once in onCreate, loads layers and config through reload(), and keeps the current
 * SurfaceHolder so drawFrame() can paint. A main-thread Runnable chain redraws on each minute or
 * second boundary while visible, and a broadcast triggers reload() plus an immediate redraw. The
 * layers, config and typeface are fields shared by reload() and draw(), so new data shows only
 * after reload() has run.
 */
package dev.ralvirex.frames.ui.live

import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import androidx.core.content.ContextCompat
import dev.ralvirex.frames.extensions.views.drawLocked
import kotlin.math.ln

class DepthClockWallpaperService : WallpaperService() {

    override fun onCreateEngine(): WallpaperService.Engine =
        DepthClockEngine()

    /**
     * Draws the cached layers of its screen (home or lock, by the engine's wallpaper flags) with
     * the clock between them, ticks each minute (each second with seconds shown) while visible,
     * and reloads the layers on [ACTION_RELOAD]. The preview engine shows the pending style.
     */
    inner class DepthClockEngine : Engine() {
        private val context: Context get() = this@DepthClockWallpaperService
        // Posting to the main looper runs tick on the main thread, the same thread that delivers
        // the engine's lifecycle callbacks.
        private val handler = Handler(Looper.getMainLooper())
        private var holder: SurfaceHolder? = null
        // Preview engines never change this, so draw() treats a preview as the home screen.
        private var target = DepthClockCache.Target.HOME
        private var bg: Bitmap? = null
        private var fg: Bitmap? = null
        private var config = DepthClockConfig()
        private var typeface: Typeface? = null
        private var visible = false
        // Each run posts the next one, so the chain continues until removeCallbacks(tick) or
        // scheduleTick() finds the engine hidden.
        private val tick = Runnable { drawFrame(); scheduleTick() }
        private val reloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                reload()
                drawFrame()
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // Runs before any cache read below, for preview and real engines alike.
            DepthClockCache.ensureTargetCachesMigrated(context)
            // Preview engines skip this block, so a preview never records flags, commits pending
            // layers or picks the lock target.
            if (!isPreview) {
                // The flags exist from API 34; an engine the system has not attached reads as home.
                val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    runCatching { wallpaperFlags }.getOrDefault(WallpaperManager.FLAG_SYSTEM)
                } else WallpaperManager.FLAG_SYSTEM
                DepthClockCache.recordWallpaperFlags(context, flags)
                DepthClockCache.commitPendingForLiveEngine(context)
                target = DepthClockCache.resolveTargetForFlags(context, flags, DepthClockCache.Target.HOME)
            }
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app itself.
            ContextCompat.registerReceiver(
                context, reloadReceiver, IntentFilter(ACTION_RELOAD), ContextCompat.RECEIVER_NOT_EXPORTED,
            )
            // Loads the layers before the first surface callback, so the first drawFrame() already
            // has them.
            reload()
        }

        override fun onDestroy() {
            handler.removeCallbacks(tick)
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; runCatching keeps onDestroy going.
            runCatching { context.unregisterReceiver(reloadReceiver) }
            super.onDestroy()
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            // drawFrame() does nothing until a holder is stored here.
            this.holder = holder
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            this.holder = holder
            drawFrame()
        }

        override fun onSurfaceRedrawNeeded(holder: SurfaceHolder) {
            this.holder = holder
            drawFrame()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            // Clearing the holder makes any later broadcast draw a no-op, since the surface is
            // gone.
            this.holder = null
            handler.removeCallbacks(tick)
            super.onSurfaceDestroyed(holder)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            this.visible = visible
            // Removing first keeps a single chain when visibility is reported as true twice in a
            // row.
            handler.removeCallbacks(tick)
            if (visible) {
                drawFrame()
                scheduleTick()
            }
        }

        private fun reload() {
            // A preview with a pending cache shows it; a preview without one gets null and falls
            // back to the default loads; a real engine reads its own target.
            val source = when {
                isPreview && DepthClockCache.hasPendingCache(context) -> DepthClockCache.Target.PENDING
                isPreview -> null
                else -> target
            }
            // Without a cache for the source, all three loads use the overloads that take no
            // target.
            val own = source != null && DepthClockCache.hasCache(context, source)
            bg = if (own) DepthClockCache.loadBg(context, source!!) else DepthClockCache.loadBg(context)
            fg = if (own) DepthClockCache.loadFg(context, source!!) else DepthClockCache.loadFg(context)
            config = (if (own) DepthClockCache.loadConfig(context, source!!) else DepthClockCache.loadConfig(context))
                ?: DepthClockConfig()
            typeface = DepthClockRenderer.resolveTypeface(context, config)
        }

        private fun scheduleTick() {
            if (!visible) return
            // The delay runs to the next whole period: at a time 45,000 ms into a minute the tick
            // fires after 15,000 ms; with seconds shown, 300 ms into a second gives 700 ms.
            val period = if (config.showSeconds) 1_000L else 60_000L
            handler.postDelayed(tick, period - System.currentTimeMillis() % period)
        }

        private fun drawFrame() {
            holder?.drawLocked(::draw)
        }

        private fun draw(canvas: Canvas) {
            val background = bg
            // With no background layer the screen is painted black and the clock is skipped.
            if (background == null) {
                canvas.drawColor(Color.BLACK)
                return
            }
            val isLock = target == DepthClockCache.Target.LOCK
            // configForScreen picks the lock or home settings from the target resolved in
            // onCreate.
            val screenConfig = config.configForScreen(isLock)
            if (screenConfig.showsClockOnScreen(isLock)) {
                DepthClockRenderer.draw(
                    canvas, canvas.width, canvas.height, background, fg, screenConfig, typeface,
                    DepthClockRenderer.resolveIs24Hour(context, screenConfig), System.currentTimeMillis(),
                )
            } else {
                // With the clock hidden only the background is painted, center-cropped to the
                // canvas; the foreground layer is not drawn.
                canvas.drawBitmap(
                    background,
                    DepthClockRenderer.centerCropMatrix(background.width, background.height, canvas.width, canvas.height),
                    Paint(Paint.FILTER_BITMAP_FLAG),
                )
            }
        }
    }

    companion object {
        /** Sent by [DepthClockCache] (package-scoped) after it commits new layers. */
        const val ACTION_RELOAD = "dev.ralvirex.frames.action.DEPTH_CLOCK_RELOAD"

        @JvmField
        val decayFactor: Float = -20f / ln(0.84f)
    }
}
