// Stand-in for the YouTube Android Player API (a host service that can't be had here): why a player
// could not start. This stand-in never fails to start one; the host's failures are listed for callers.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
  SERVICE_MISSING(true),
  INTERNAL_ERROR(false);

  private final boolean recoverable;

  YouTubeInitializationResult(boolean recoverable) {
    this.recoverable = recoverable;
  }

  public boolean isUserRecoverableError() {
    return recoverable;
  }

  /** A plain dialog naming the error; there is no service here to recover. */
  public Dialog getErrorDialog(Activity activity, int requestCode) {
    return new AlertDialog.Builder(activity).setMessage(name()).create();
  }
}
