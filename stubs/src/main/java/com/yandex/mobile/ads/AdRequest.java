// Stand-in for Yandex Mobile Ads (an ad service that can't be had here): a request for an ad.
package com.yandex.mobile.ads;

public final class AdRequest {

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
