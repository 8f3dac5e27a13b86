// Stand-in for the YouTube Android Player API (a host service and renderer that can't be had here):
// the view that hands out a player. The player plays no video; it keeps a clip's timeline on the main
// thread's clock, and every clip is 40 s long, since the stand-in cannot know a clip's length.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

  static final int CLIP_MILLIS = 40000;

  private final Handler handler = new Handler(Looper.getMainLooper());

  public YouTubePlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Answers later on the main thread, never from inside this call. */
  @Override
  public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
    handler.post(() -> listener.onInitializationSuccess(this, new Player(), false));
  }

  private final class Player implements YouTubePlayer {
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    /** Position at the last start or stop; startedAt is the clock then, or -1 while not playing. */
    private int position;
    private long startedAt = -1;
    private final Runnable end = () -> {
      position = CLIP_MILLIS;
      startedAt = -1;
      stateListener.onVideoEnded();
    };

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
      stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
      playbackListener = listener;
    }

    /**
     * Ignored here, while the real player changes its controls to match the style, with none for
     * CHROMELESS.
     */
    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    @Override
    public void cueVideo(final String videoId) {
      handler.removeCallbacks(end);
      position = 0;
      startedAt = -1;
      stateListener.onLoading();
      handler.post(() -> stateListener.onLoaded(videoId));
    }

    @Override
    public void play() {
      if (isPlaying()) return;
      if (position >= CLIP_MILLIS) position = 0;
      startedAt = SystemClock.uptimeMillis();
      handler.postDelayed(end, CLIP_MILLIS - position);
      playbackListener.onPlaying();
    }

    @Override
    public void pause() {
      position = getCurrentTimeMillis();
      startedAt = -1;
      handler.removeCallbacks(end);
      playbackListener.onPaused();
    }

    @Override
    public boolean isPlaying() {
      return startedAt >= 0;
    }

    @Override
    public int getCurrentTimeMillis() {
      if (!isPlaying()) return position;
      return (int) Math.min(position + SystemClock.uptimeMillis() - startedAt, CLIP_MILLIS);
    }

    @Override
    public void release() {
      handler.removeCallbacksAndMessages(null);
    }
  }
}
