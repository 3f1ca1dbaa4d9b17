package com.google.android.gms.ads;

/** Stand-in for AdMob's ad request (an ad service that can't be had here). */
public class AdRequest {

  public static class Builder {
    public Builder addTestDevice(String deviceId) {
      return this;
    }

    public AdRequest build() {
      return new AdRequest();
    }
  }
}
