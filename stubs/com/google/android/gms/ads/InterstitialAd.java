package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for AdMob's interstitial, an ad service that can't be had here: it shows nothing. It is
 * loaded after loadAd and no longer once shown.
 */
public class InterstitialAd {
  private String mAdUnitId;
  private AdListener mAdListener;
  private boolean mLoaded;

  public InterstitialAd(Context ctx) {
  }

  public void setAdUnitId(String adUnitId) {
    mAdUnitId = adUnitId;
  }

  public void setAdListener(AdListener adListener) {
    mAdListener = adListener;
  }

  public void loadAd(AdRequest request) {
    mLoaded = mAdUnitId != null;
  }

  public boolean isLoaded() {
    return mLoaded;
  }

  public void show() {
    mLoaded = false;
  }
}
