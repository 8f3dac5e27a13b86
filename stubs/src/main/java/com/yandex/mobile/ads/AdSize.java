// Stand-in for Yandex Mobile Ads (an ad service that can't be had here): the banner sizes.
package com.yandex.mobile.ads;

public final class AdSize {
  public static final AdSize BANNER_320x50 = new AdSize();
  public static final AdSize BANNER_728x90 = new AdSize();
}
