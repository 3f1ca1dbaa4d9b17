package com.google.android.gms.ads;

/** Stand-in for AdMob's ad listener (an ad service that can't be had here); no events come. */
public abstract class AdListener {
}
