// Stand-in for Google Analytics (an analytics service that can't be had here): builds a hit's fields.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.Map;

public class HitBuilders {

  public static class ScreenViewBuilder {
    public Map<String, String> build() {
      return Collections.singletonMap("hit", "screenview");
    }
  }
}
