/*
 * Plays short sound effects from one SoundPool held by a lazily created singleton. Both clips are
 * loaded when the singleton is built and are keyed by the numbers callers pass to play. The sound
 * preference is read on every play, so turning it off silences the next call without rebuilding
 * anything.
 */
package com.brabelio.rebus.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.brabelio.rebus.R;
import com.brabelio.rebus.prefs.Prefs;

/** The app's short sounds by number: 3 tap, 4 coins. Silent while Prefs "appSound" is false. */
public class SoundUtils {
  static SoundUtils mSingleton;

  private final Context mCtx;
  private final SoundPool mPool;
  private final SparseIntArray mSounds = new SparseIntArray();

  public static SoundUtils getInstance(Context ctx) {
    if (mSingleton == null) {
      // The application context is kept rather than the caller's, so the long-lived singleton
      // holds no activity.
      mSingleton = new SoundUtils(ctx.getApplicationContext());
    }
    return mSingleton;
  }

  private SoundUtils(Context ctx) {
    mCtx = ctx;
    mPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_GAME).build()).build();
    mSounds.put(3, mPool.load(ctx, R.raw.sound_tap, 1));
    mSounds.put(4, mPool.load(ctx, R.raw.sound_coins, 1));
  }

  public void play(int sound) {
    if (Prefs.getInstance(mCtx).getBoolean(Prefs.APP_SOUND)) {
      mPool.play(mSounds.get(sound), 1f, 1f, 1, 0, 1f);
    }
  }
}
