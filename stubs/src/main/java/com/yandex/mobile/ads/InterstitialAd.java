// Stand-in for Yandex Mobile Ads (an ad service that can't be had here): a full-screen ad that shows
// nothing. It is loaded after loadAd() until show(), which logs the show.
package com.yandex.mobile.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
  private boolean loaded;

  public InterstitialAd(Context context) {
  }

  public void setBlockId(String blockId) {
  }

  public void loadAd(AdRequest request) {
    // Loaded at once; the real ad loads asynchronously.
    loaded = true;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void show() {
    loaded = false;
    Log.i("InterstitialAd", "show");
  }
}
