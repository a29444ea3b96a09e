/*
 * Plays the video from the extra_story_video_url extra full screen through an ExoPlayer whose
 * media is loaded via StoryVideoCache's data source factory. It closes when the video ends or when
 * no URL is given. A main-thread runnable polls the player every 200 ms to drive the progress bar.
 * Holding a finger on the screen pauses playback until release, and a button toggles mute. onPause
 * and onResume pause and resume playback, and onDestroy stops polling and releases the player.
 */
package dev.ralvirex.frames.ui.activities

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import dev.ralvirex.frames.R

/**
 * Fullscreen ExoPlayer viewer for the story video passed in the intent.
 */
class StoryViewerActivity : AppCompatActivity() {

    private var player: ExoPlayer? = null
    private var playerView: PlayerView? = null
    private var progressBar: ProgressBar? = null
    private var loadingView: View? = null
    private var muteButton: ImageView? = null
    /**
     * Starts unmuted, so the player is built at volume 1; toggleMute flips the volume between 0
     * and 1.
     */
    private var muted = false
    private val handler = Handler(Looper.getMainLooper())

    // Progress polling
    private val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            val p = player ?: return
            val dur = p.duration
            val pos = p.currentPosition
            // The duration is not positive until the media length is known, so the bar keeps its
            // values until then. Progress is in whole seconds: 45,800 ms total and 12,300 ms
            // played give max 45 and progress 12.
            if (dur > 0) {
                progressBar?.max = (dur / 1000).toInt()
                progressBar?.progress = (pos / 1000).toInt()
            }
            // The runnable reposts itself, so polling continues until onDestroy removes it.
            handler.postDelayed(this, 200L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_story_viewer)

        playerView = findViewById(R.id.playerView)
        progressBar = findViewById(R.id.story_progress)
        loadingView = findViewById(R.id.story_loading)
        findViewById<ImageView>(R.id.story_close)?.setOnClickListener { finish() }
        muteButton = findViewById<ImageView>(R.id.story_mute)
        muteButton?.setOnClickListener { toggleMute() }

        findViewById<View>(R.id.story_top_bar)?.let {
            ViewCompat.setOnApplyWindowInsetsListener(
                it
            ) { view, insets ->
                val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                // Setting decorFitsSystemWindows to false lets the window draw behind the status
                // bar, so the top bar is padded by that bar's height; the insets are returned
                // unconsumed.
                view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
                insets
            }
        }

        val videoUri = intent?.getStringExtra("extra_story_video_url") ?: ""
        if (videoUri.isBlank()) {
            // The return skips all player and polling setup; onDestroy still works because player
            // stays null.
            finish()
            return
        }

        // Pause while the story is held down, resume on release.
        var touchDownTime = 0L
        var holding = false
        findViewById<View>(R.id.story_root)?.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownTime = event.eventTime
                    holding = true
                    player?.playWhenReady = false
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    holding = false
                    player?.playWhenReady = true
                }
            }
            // Returning true consumes every touch on the root, so the listener also receives the
            // UP or CANCEL that ends a hold.
            true
        }

        loadingView?.visibility = View.VISIBLE

        player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(StoryVideoCache.cacheDataSourceFactory(this)))
            .build()
            .also { p ->
                playerView?.player = p
                p.volume = if (muted) 0f else 1f

                p.setMediaItem(MediaItem.fromUri(Uri.parse(videoUri)))
                p.repeatMode = Player.REPEAT_MODE_OFF

                p.addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        when (playbackState) {
                            Player.STATE_READY -> loadingView?.visibility = View.GONE
                            Player.STATE_BUFFERING -> loadingView?.visibility = View.VISIBLE
                            // With repeat off, reaching the end of the video closes the viewer.
                            Player.STATE_ENDED -> finish()
                        }
                    }
                })

                p.prepare()
                p.playWhenReady = true
            }

        // Removing any queued copy first keeps a single polling chain running.
        handler.removeCallbacks(progressRunnable)
        handler.post(progressRunnable)
    }

    private fun toggleMute() {
        muted = !muted
        player?.volume = if (muted) 0f else 1f
        muteButton?.setImageResource(if (muted) R.drawable.ic_mute else R.drawable.ic_full_volume)
    }

    override fun onResume() {
        super.onResume()
        player?.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        player?.playWhenReady = false
    }

    override fun onDestroy() {
        // Polling stops and the view is detached before release, so nothing reads the player after
        // it is released.
        handler.removeCallbacks(progressRunnable)
        playerView?.player = null
        player?.release()
        player = null
        super.onDestroy()
    }
}
