package com.brabelio.rebus.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.brabelio.rebus.prefs.Prefs;
import com.brabelio.rebus.prefs.Store;

import java.io.InputStream;
import java.util.Scanner;

public class Utils {
  public static boolean isTablet(Context ctx) {
    int size = ctx.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK;
    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /**
   * 0 once "openLevels" is bought; else the rebuses still to solve before the level opens: level L
   * opens at 6 x L solved.
   */
  public static int rebusesLeftToSolve(Context ctx, int level) {
    if (Store.getInstance(ctx).getBoolean(Store.OPEN_LEVELS)) {
      return 0;
    }
    return Math.max(0, 6 * level - Prefs.getInstance(ctx).getSolvedRebuses());
  }

  public static int levelIndex(int level) {
    return level;
  }

  /** 8 rebuses a level. */
  public static int rebusIndex(int level, int rebus) {
    return levelIndex(level) * 8 + rebus;
  }

  public static String readRawTextFile(Context ctx, int resId) {
    return readStream(ctx.getResources().openRawResource(resId));
  }

  /** The whole stream as UTF-8 text; the stream is closed. */
  static String readStream(InputStream in) {
    try (Scanner scanner = new Scanner(in, "UTF-8")) {
      return scanner.useDelimiter("\\A").next();
    }
  }
}
