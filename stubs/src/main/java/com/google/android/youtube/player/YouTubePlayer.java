// Stand-in for the YouTube Android Player API (a host service and renderer that can't be had here):
// the player's interface and the listener and value types that the game uses.
package com.google.android.youtube.player;

public interface YouTubePlayer {

  void setPlayerStateChangeListener(PlayerStateChangeListener listener);

  void setPlaybackEventListener(PlaybackEventListener listener);

  void setPlayerStyle(PlayerStyle style);

  void cueVideo(String videoId);

  void play();

  void pause();

  boolean isPlaying();

  int getCurrentTimeMillis();

  void release();

  interface Provider {
    void initialize(String developerKey, OnInitializedListener listener);
  }

  interface OnInitializedListener {
    void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

    void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
  }

  interface PlayerStateChangeListener {
    void onLoading();

    void onLoaded(String videoId);

    void onAdStarted();

    void onVideoStarted();

    void onVideoEnded();

    void onError(ErrorReason reason);
  }

  interface PlaybackEventListener {
    void onPlaying();

    void onPaused();

    void onStopped();

    void onBuffering(boolean isBuffering);

    void onSeekTo(int endPositionMillis);
  }

  /**
   * The real enum also has DEFAULT and MINIMAL.
   */
  enum PlayerStyle { CHROMELESS }

  enum ErrorReason { UNEXPECTED_SERVICE_DISCONNECTION }
}
