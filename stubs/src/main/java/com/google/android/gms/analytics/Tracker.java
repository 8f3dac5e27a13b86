// Stand-in for Google Analytics (an analytics service that can't be had here): sends nothing; it keeps
// the screen name and logs each hit with it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
  private final String trackingId;
  private String screenName;

  Tracker(String trackingId) {
    this.trackingId = trackingId;
  }

  public void setScreenName(String screenName) {
    this.screenName = screenName;
  }

  public void send(Map<String, String> hit) {
    Log.i("Tracker", trackingId + " " + hit + " screen=" + screenName);
  }
}
