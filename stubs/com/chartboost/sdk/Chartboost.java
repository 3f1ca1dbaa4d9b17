package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK, an ad service that can't be had here: it shows nothing. Each
 * start caches an interstitial for every location, which is there until shown.
 */
public class Chartboost {
  private static boolean sStarted;
  private static final Set<String> sShown = new HashSet<String>();

  public static void onStart(Activity activity) {
    sStarted = true;
    sShown.clear();
  }

  public static boolean hasInterstitial(String location) {
    return sStarted && !sShown.contains(location);
  }

  /** No callbacks come from the stand-in. */
  public static void setDelegate(Object delegate) {
  }

  public static void showInterstitial(String location) {
    sShown.add(location);
  }
}
