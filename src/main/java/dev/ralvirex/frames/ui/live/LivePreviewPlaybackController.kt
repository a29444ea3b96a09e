/*
 * Drives hold-to-play for animated card previews inside one attached RecyclerView. The adapter
 * calls onBound and onRecycled, which work out whether the holder's preview key is animated,
 * probing asynchronously when that is unknown. They then install or clear the long-press and touch
 * listeners and the hold badge. A long press makes that holder the single held one and starts its
 * Animatable drawables. The hold is released on finger up or cancel, on scroll start, on lifecycle
 * pause, on detach from window, and when the holder is rebound or recycled. Allowing any gesture
 * also schedules a one-time hint on the best visible card, and that hint is remembered in
 * preferences.
 */
package dev.ralvirex.frames.ui.live

import android.graphics.drawable.Animatable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import dev.ralvirex.frames.extensions.context.preferences
import dev.ralvirex.frames.extensions.views.vibrate

class LivePreviewPlaybackController {

    private var recyclerView: RecyclerView? = null
    /**
     * At most one holder plays at a time, because hold releases the previous one first.
     */
    private var held: RecyclerView.ViewHolder? = null
    /**
     * In-memory guard that mirrors the persisted livePreviewHintShown preference, so scheduling
     * stops once the hint has played or was found already shown.
     */
    private var hintShown = false
    private val hintRunnable = Runnable { playHintOnBestCard() }

    private fun playHintOnBestCard() {
        if (hintShown) return
        val recyclerView = recyclerView ?: return
        val ctx = recyclerView.context
        val preferences = ctx.preferences
        // Already shown in an earlier session: mark it locally so scheduleHint stops posting the
        // runnable.
        if (preferences.livePreviewHintShown) {
            hintShown = true
            return
        }

        var bestHolder: RecyclerView.ViewHolder? = null
        var bestScore = Int.MAX_VALUE
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i) ?: continue
            val holder = recyclerView.getChildViewHolder(child) ?: continue
            // A candidate must implement both interfaces, have a key known to be animated (an
            // unknown null result is skipped) and be at least partly on screen.
            if (holder !is HoldHintPlayer) continue
            val animatedPosition = holder as? AnimatedPreviewHost ?: continue
            if (AnimatedThumbnails.isAnimated(animatedPosition.animatedPreviewKey) != true) continue
            if (!isOnScreen(recyclerView, child)) continue

            // Prefer cards closest to the top-left; cards with a top-end badge rank last
            val row = child.top.coerceAtLeast(0)
            // Example: a card at top 0, left 600 scores 60, which beats one at top 200, left 50
            // scoring 200005. The badge penalty outweighs any top offset below 10,000 px.
            val score = row * 1000 +
                    child.left / 10 +
                    if (animatedPosition.hasTopEndBadge) CROWDED_PENALTY else 0
            // Strict comparison keeps the earlier child on a tie.
            if (score < bestScore) {
                bestScore = score
                bestHolder = holder
            }
        }

        val target = bestHolder as? HoldHintPlayer ?: return
        // Marked shown before playing, both in memory and in preferences, so the hint runs at most
        // once.
        hintShown = true
        preferences.livePreviewHintShown = true
        target.playHoldHint()
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Any dragging or settling stops the held preview.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) release()
        }
    }

    private var lifecycle: Lifecycle? = null
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onPause(owner: LifecycleOwner) = release()
    }

    private val attachStateListener = object : View.OnAttachStateChangeListener {
        // Re-attachment may place the list under a different lifecycle owner, so the observer is
        // rebound.
        override fun onViewAttachedToWindow(v: View) = bindLifecycle()
        override fun onViewDetachedFromWindow(v: View) = release()
    }

    fun attach(recyclerView: RecyclerView) {
        // Detaching first keeps listeners from being registered twice when attach is called again.
        detach()
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.addOnAttachStateChangeListener(attachStateListener)
        bindLifecycle()
    }

    private fun bindLifecycle() {
        val recyclerView = recyclerView ?: return
        // When no lifecycle owner is found yet, nothing is bound; the attach listener retries once
        // the view is attached.
        recyclerView.findViewTreeLifecycleOwner()?.lifecycle?.let { current ->
            if (lifecycle !== current) {
                lifecycle?.removeObserver(lifecycleObserver)
                current.addObserver(lifecycleObserver)
                lifecycle = current
            }
        }
    }

    fun detach() {
        // No-op when nothing is attached.
        val recyclerView = this.recyclerView ?: return
        release()
        recyclerView.removeCallbacks(hintRunnable)
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.removeOnAttachStateChangeListener(attachStateListener)
        lifecycle?.removeObserver(lifecycleObserver)
        lifecycle = null
        this.recyclerView = null
    }

    fun onBound(holder: RecyclerView.ViewHolder) {
        // A held holder rebound to new data stops playing.
        if (held === holder) release()
        // A reused view may still be animating from its previous item, so it is reset before
        // evaluation.
        setAnimated(holder, false)
        evaluateGesture(holder)
    }

    fun onRecycled(holder: RecyclerView.ViewHolder) {
        if (held === holder) release()
        (holder as? AnimatedPreviewHost)?.onThumbnailReady = null
        setAnimated(holder, false)
        denyGesture(holder)
    }

    private fun evaluateGesture(holder: RecyclerView.ViewHolder) {
        val previewHost = holder as? AnimatedPreviewHost
        val key = previewHost?.animatedPreviewKey
        if (previewHost == null || key.isNullOrBlank()) {
            denyGesture(holder)
            previewHost?.onThumbnailReady = null
            return
        }

        // isAnimated is tri-state; null means not yet known and triggers the probe path.
        when (AnimatedThumbnails.isAnimated(key)) {
            true -> {
                previewHost.onThumbnailReady = null
                allowGesture(holder)
            }
            false -> {
                previewHost.onThumbnailReady = null
                denyGesture(holder)
            }
            null -> {
                denyGesture(holder)
                // The key check skips the re-evaluation if the holder was rebound to another key
                // before the thumbnail arrived.
                previewHost.onThumbnailReady = {
                    if (previewHost.animatedPreviewKey == key) {
                        evaluateGesture(holder)
                    }
                }
                // A probe result can only grant the gesture; a false result leaves the gesture
                // denied.
                AnimatedThumbnails.probe(holder.itemView.context, key) { isAnimated ->
                    if (isAnimated && previewHost.animatedPreviewKey == key) {
                        allowGesture(holder)
                    }
                }
            }
        }
    }

    private fun allowGesture(holder: RecyclerView.ViewHolder) {
        installGesture(holder)
        (holder as? AnimatedPreviewHost)?.setHoldToPlayBadgeVisible(true)
        scheduleHint()
    }

    private fun denyGesture(holder: RecyclerView.ViewHolder) {
        clearGesture(holder)
        (holder as? AnimatedPreviewHost)?.setHoldToPlayBadgeVisible(false)
    }

    private fun installGesture(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        view.setOnLongClickListener {
            hold(holder)
            true
        }
        // Returns false so the view still receives touches and can detect the long press; up or
        // cancel ends the hold only for the held holder.
        view.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (held === holder) release()
                }
            }
            false
        }
    }

    private fun clearGesture(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        view.setOnLongClickListener(null)
        view.setOnTouchListener(null)
    }

    private fun hold(holder: RecyclerView.ViewHolder) {
        val ctx = holder.itemView.context
        // Support is checked at press time, so a gesture that was allowed earlier may still do
        // nothing here.
        if (!LivePreviewPlayback.isSupported(ctx)) return
        // A repeated long press on the holder already held does nothing, not even the vibration.
        if (held === holder) return

        release()
        held = holder
        holder.itemView.vibrate()
        setAnimated(holder, true)
    }

    private fun release() {
        // Safe to call repeatedly; it acts only while a holder is held.
        val holder = held ?: return
        held = null
        setAnimated(holder, false)
    }

    private fun scheduleHint() {
        if (hintShown) return
        val recyclerView = recyclerView ?: return
        // Each allowGesture call pushes the hint back, so it runs HINT_SETTLE_MS after the last
        // bind that allowed a gesture.
        recyclerView.removeCallbacks(hintRunnable)
        recyclerView.postDelayed(hintRunnable, HINT_SETTLE_MS)
    }

    private fun isOnScreen(recyclerView: RecyclerView, child: View): Boolean {
        if (!child.isAttachedToWindow) return false
        val height = child.height
        // Views that are not yet laid out, with zero height, are not counted; partly visible views
        // are counted.
        if (height <= 0) return false
        return child.bottom > 0 && child.top < recyclerView.height
    }

    /**
     * A shared buffer, cleared after each use so it keeps no view references between calls.
     */
    private val scratch = ArrayList<ImageView>(4)

    private fun setAnimated(holder: RecyclerView.ViewHolder, enabled: Boolean) {
        (holder as? AnimatedPreviewHost)?.setAnimatedPreviewEnabled(enabled)
        scratch.clear()
        collectImageViews(holder.itemView, scratch)
        for (imageView in scratch) {
            // The tag is set on every ImageView, animated or not, so
            // LivePreviewPlayback.isPlaybackAllowed reflects the hold state.
            LivePreviewPlayback.setPlaybackAllowed(imageView, enabled)
            val drawable = imageView.drawable
            if (drawable is Animatable) {
                if (enabled) {
                    if (!drawable.isRunning) drawable.start()
                } else if (drawable.isRunning) {
                    drawable.stop()
                }
            }
        }
        scratch.clear()
    }

    /**
     * Depth-first walk that collects every ImageView at any nesting depth in the item view.
     */
    private fun collectImageViews(view: View, out: MutableList<ImageView>) {
        when (view) {
            is ImageView -> out.add(view)
            is ViewGroup -> {
                for (i in 0 until view.childCount) {
                    collectImageViews(view.getChildAt(i), out)
                }
            }
        }
    }

    private companion object {
        const val HINT_SETTLE_MS = 400L

        const val CROWDED_PENALTY = 10_000_000
    }
}
