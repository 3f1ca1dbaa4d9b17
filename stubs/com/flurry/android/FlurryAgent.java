package com.flurry.android;

import android.util.Log;

/** Stand-in for Flurry analytics, a service that can't be had here: events go to the log. */
public class FlurryAgent {
  public static void logEvent(String eventId) {
    Log.i("FlurryAgent", eventId);
  }
}
