package dev.ralvirex.frames.ui.live;

import android.app.WallpaperManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import java.io.File;

/**
 * Live wallpaper that plays the video LiveWallpaperState resolves for its screen through
 * ExoPlayer. The player lives on the service, not on an engine, so every engine this service
 * creates reads and replaces the same instance.
 */
public class NyanNyanService extends WallpaperService {

    static final String TAG = "NYAN";
    static final Handler mNyanHandler = new Handler();
    private ExoPlayer player;
    private int engineCount;


    /**
     * getExternalFilesDir can return null when shared storage is unavailable; File(null, name)
     * then gives the bare relative path "wallpaper.mp4".
     */
    public File getExternal() {
        return getExternalFilesDir(null);
    }

    /**
     * Falls back to internal storage whenever external storage is not mounted.
     */
    public File getPath() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? getExternalFilesDir(null) : getFilesDir();
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public Engine onCreateEngine() {
        return new NyanEngine();
    }

    public class NyanEngine extends Engine {

        private SurfaceHolder surfaceHolder;

        public NyanEngine() {
        }

        /**
         * Only reached while the shared player is null, so the instance assigned below never
         * overwrites a live player that would then go unreleased.
         */
        private void initPlayer() {
            surfaceHolder = getSurfaceHolder();

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getApplicationContext())
                    .setEnableDecoderFallback(true);

            DefaultTrackSelector trackSelector = new DefaultTrackSelector(getApplicationContext());

            // Limit the maximum video size to 1279x719
            DefaultTrackSelector.Parameters.Builder parametersBuilder =
                    trackSelector.getParameters().buildUpon();
            // Caps at 1279x719, so tracks of 1280x720 or larger fail the limit. A file with a
            // single video track still plays, because by default the selector exceeds the limit
            // when nothing fits.
            parametersBuilder.setMaxVideoSize(1279, 719);
            trackSelector.setParameters(parametersBuilder);

            // Load control
            DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                            2500,   // minBufferMs
                            5000,   // maxBufferMs
                            1500,   // bufferForPlaybackMs
                            2000    // bufferForPlaybackAfterRebufferMs
                    );

            // DefaultLoadControl rejects these unless both start thresholds are at most
            // minBufferMs and minBufferMs is at most maxBufferMs: 1500 and 2000 are at most 2500,
            // and 2500 is at most 5000.
            DefaultLoadControl loadControl = loadControlBuilder.build();

            player = new ExoPlayer.Builder(getApplicationContext())
                    .setRenderersFactory(renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .build();

            Uri videoUri = videoUri();
            Log.e("abc", "videoUri : " + videoUri);

            MediaItem mediaItem = MediaItem.fromUri(videoUri);

            player.setMediaItem(mediaItem);
            // The video plays once and then holds; it starts again from zero only when the
            // wallpaper becomes visible again.
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            player.seekTo(0);
            // play() only sets playWhenReady; nothing renders until prepare() below has loaded the
            // file.
            player.play();

            player.setPlayWhenReady(true);

            // Crop the video to fill the surface
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

            // If no surface exists yet, onSurfaceChanged attaches it later.
            if (surfaceHolder != null) {
                player.setVideoSurface(surfaceHolder.getSurface());
            }

            player.prepare();

            player.addListener(new Player.Listener() {
                @Override
                public void onPlayerError(PlaybackException error) {
                    Log.e(TAG, "ExoPlayer error: ", error);
                }
            });
        }

        /**
         * The video LiveWallpaperState resolves for this engine's screen (home or lock from API 34
         * on); a preview engine plays the staged video.
         */
        private Uri videoUri() {
            int flags = Build.VERSION.SDK_INT >= 34 ? getWallpaperFlags() : WallpaperManager.FLAG_SYSTEM;
            LiveWallpaperState.ensureTargetFilesMigrated(NyanNyanService.this);
            return Uri.fromFile(new File(LiveWallpaperState.resolveVideoPath(NyanNyanService.this,
                    LiveWallpaperState.prefs(NyanNyanService.this), isPreview(), flags, null)));
        }

        /**
         * Nulling the field lets the next visible event build a fresh player.
         */
        private void releasePlayer() {
            if (getPlayer(NyanNyanService.this) != null) {
                getPlayer(NyanNyanService.this).release();
                setPlayer(NyanNyanService.this, null);
            }
        }

        /**
         * The file URI is resolved and reloaded each time, so a newly committed video is picked up
         * on the next show.
         */
        private void restartPlayer() {
            if (getPlayer(NyanNyanService.this) != null) {
                if (surfaceHolder != null) {
                    getPlayer(NyanNyanService.this).setVideoSurface(surfaceHolder.getSurface());
                }
                // Stop the current playback
                getPlayer(NyanNyanService.this).stop();
                // Clear the current media items
                getPlayer(NyanNyanService.this).clearMediaItems();
                // Create a new media item with the video path
                Uri videoUri = videoUri();
                MediaItem mediaItem = MediaItem.fromUri(videoUri);
                // Set the new media item and prepare
                getPlayer(NyanNyanService.this).setMediaItem(mediaItem);
                getPlayer(NyanNyanService.this).prepare();
                // Seek to the beginning
                getPlayer(NyanNyanService.this).seekTo(0);
                // Start the playback
                getPlayer(NyanNyanService.this).play();

                Log.e("abc", "restartPlayer() called \u2192 video prepared again");
            } else {
                initPlayer();
            }
        }


        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            Log.e("abc", "onCreate");
            engineCount++;
            // Store the surface holder
            surfaceHolder = holder;
        }

        @Override
        public void onDestroy() {
            if (--engineCount == 0) {
                releasePlayer();
            }
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Handle surface changes
            surfaceHolder = holder;  // Store the new surface holder
            // The new surface is swapped into the existing player without rebuilding it.
            if (getPlayer(NyanNyanService.this) != null) {
                getPlayer(NyanNyanService.this).setVideoSurface(holder.getSurface());  // Update player with the new surface
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            Log.e("abc", "onVisibilityChanged" + visible);
            // Showing restarts from the beginning rather than resuming. Hiding only pauses, so the
            // player keeps its resources until onDestroy.
            if (visible) {
                // Start or resume the player when the wallpaper is visible
                if (getPlayer(NyanNyanService.this) == null) {
                    initPlayer();
                } else {
                    restartPlayer();
                }
            } else {
                // Pause the player when the wallpaper is not visible
                if (getPlayer(NyanNyanService.this) != null) {
                    getPlayer(NyanNyanService.this).setPlayWhenReady(false);
                }
            }
        }
    }

    public static ExoPlayer getPlayer(NyanNyanService nyanNyanService) {
        return nyanNyanService.player;
    }

    public static void setPlayer(NyanNyanService nyanNyanService, ExoPlayer exoPlayer) {
        nyanNyanService.player = exoPlayer;
    }
}
