/*
 * Holds typed references to the story viewer layout: a media3 PlayerView, close and mute images, a
 * loading spinner, a progress bar and a top bar, all under a FrameLayout root. Views come from
 * bind, called either directly or through the inflate methods, and fields are final once the
 * binding is built. A missing view stops bind with an exception naming its id, and the root must
 * be a FrameLayout.
 */
package dev.ralvirex.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBindings;

import dev.ralvirex.frames.R;

public final class ActivityStoryViewerBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ImageView storyClose;

  @NonNull
  public final ProgressBar storyLoading;

  @NonNull
  public final ImageView storyMute;

  @NonNull
  public final ProgressBar storyProgress;

  /**
   * Same object as rootView, because bind assigns the cast root view here instead of looking it up
   * by id.
   */
  @NonNull
  public final FrameLayout storyRoot;

  @NonNull
  public final LinearLayout storyTopBar;

  /**
   * Private, so a binding can only be built by bind after every view was found.
   */
  private ActivityStoryViewerBinding(@NonNull FrameLayout rootView,
      @NonNull PlayerView playerView, @NonNull ImageView storyClose,
      @NonNull ProgressBar storyLoading, @NonNull ImageView storyMute,
      @NonNull ProgressBar storyProgress, @NonNull FrameLayout storyRoot,
      @NonNull LinearLayout storyTopBar) {
    this.rootView = rootView;
    this.playerView = playerView;
    this.storyClose = storyClose;
    this.storyLoading = storyLoading;
    this.storyMute = storyMute;
    this.storyProgress = storyProgress;
    this.storyRoot = storyRoot;
    this.storyTopBar = storyTopBar;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStoryViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStoryViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only for layout parameters. Attaching happens through addView below and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_story_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStoryViewerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each null lookup jumps past the return to the code after this block, with id still naming
    // the view that was not found.
    missingId: {
      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.story_close;
      ImageView storyClose = ViewBindings.findChildViewById(rootView, id);
      if (storyClose == null) {
        break missingId;
      }

      id = R.id.story_loading;
      ProgressBar storyLoading = ViewBindings.findChildViewById(rootView, id);
      if (storyLoading == null) {
        break missingId;
      }

      id = R.id.story_mute;
      ImageView storyMute = ViewBindings.findChildViewById(rootView, id);
      if (storyMute == null) {
        break missingId;
      }

      id = R.id.story_progress;
      ProgressBar storyProgress = ViewBindings.findChildViewById(rootView, id);
      if (storyProgress == null) {
        break missingId;
      }

      // The root is bound by casting, not by lookup, so a root that is not a FrameLayout throws
      // ClassCastException here.
      FrameLayout storyRoot = (FrameLayout) rootView;

      id = R.id.story_top_bar;
      LinearLayout storyTopBar = ViewBindings.findChildViewById(rootView, id);
      if (storyTopBar == null) {
        break missingId;
      }

      return new ActivityStoryViewerBinding((FrameLayout) rootView, playerView, storyClose,
          storyLoading, storyMute, storyProgress, storyRoot, storyTopBar);
    }
    // Looks up the full resource name for the failing id so the message shows which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
