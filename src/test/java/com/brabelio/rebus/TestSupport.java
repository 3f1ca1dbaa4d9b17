package com.brabelio.rebus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.media.SoundPool;
import android.support.v4.view.ViewPager;

import com.brabelio.rebus.activities.fragmented.MainActivity_Fragmented;
import com.brabelio.rebus.activities.main.MainPageAdapter;
import com.brabelio.rebus.prefs.Ads;
import com.brabelio.rebus.prefs.Prefs;
import com.brabelio.rebus.prefs.Store;
import com.brabelio.rebus.utils.SoundUtils;
import com.brabelio.rebus.utils.Utils;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

public class TestSupport {

  /**
   * The app's singletons outlive a test under Robolectric: each test starts without them. Frames
   * come only as a test moves the clock, so the extra-pack page's looping animations end.
   */
  public static void reset() throws Exception {
    ShadowChoreographer.setPaused(true);
    for (Class<?> c : new Class<?>[] {Prefs.class, Store.class, Ads.class, SoundUtils.class}) {
      Field singleton = c.getDeclaredField("mSingleton");
      singleton.setAccessible(true);
      singleton.set(null, null);
    }
  }

  public static MainActivity_Fragmented launch() {
    return Robolectric.buildActivity(MainActivity_Fragmented.class).setup().get();
  }

  public static void idle(long ms) {
    ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
  }

  /**
   * Scrolls the pager to the page, lets a frame lay it out, then runs the page's fragment
   * transaction, and returns its fragment.
   */
  public static Fragment page(MainActivity_Fragmented activity, int position) {
    ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
    pager.setCurrentItem(position, false);
    idle(100);
    activity.getFragmentManager().executePendingTransactions();
    return ((MainPageAdapter) pager.getAdapter()).getRegisteredFragment(position);
  }

  /** Marks the first n rebuses solved, level by level. */
  public static void solve(Context ctx, int n) {
    for (int i = 0; i < n; i++) {
      Prefs.getInstance(ctx).setBoolean(Prefs.REBUS_SOLVED, Utils.rebusIndex(i / 8, i % 8), true);
    }
  }

  public static boolean soundPlayed(int resId) throws Exception {
    Field pool = SoundUtils.class.getDeclaredField("mPool");
    pool.setAccessible(true);
    SoundPool sounds = (SoundPool) pool.get(SoundUtils.getInstance(RuntimeEnvironment.getApplication()));
    return shadowOf(sounds).wasResourcePlayed(resId);
  }
}
