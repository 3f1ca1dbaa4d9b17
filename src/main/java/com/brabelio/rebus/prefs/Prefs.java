/*
 * Stores game progress, settings and coin balances in a preferences file, with the key names as
 * public constants. Access goes through a singleton created on first use. setDefaultsOverride
 * supplies the starting values. getSolvedRebuses counts the solved flags across the whole rebus
 * grid, and Ads and Store use that count to time interstitials and review prompts.
 */
package com.brabelio.rebus.prefs;

import android.content.Context;

import com.brabelio.rebus.utils.Utils;

public class Prefs extends BasePrefs {
    public final static String PREFS_FILE = "com.brabelio.rebus.prefs.Prefs";

    public static final String APP_STARTUP = "appStartup";
    public static final String APP_TUTORIAL_SHOWN = "appTutorialShown1";
    public static final String APP_SOUND = "appSound";
    public static final String APP_SCORE = "appScore";
    public static final String APP_COINS = "appCoins";
    public static final String APP_LAST_RESET = "appLastReset";
    public static final String APP_PROMO = "appPromo27";
    public static final String APP_NEEDS_RELAUNCH = "appNeedsRelaunch";
    public static final String APP_FIRST_SCROLL = "appFirstScroll";

    public static final String LEVEL_UNLOCKED = "levelUnlocked";
    public static final String LEVEL_SOLVED_PLAYED = "levelSolvedPlayed";

    public static final String REBUS_WRONG_ATTEMPTS = "rebusWrongAttempts";
    public static final String REBUS_SOLVED = "rebusSolved";
    public static final String REBUS_ANSWER = "rebusAnswer";
    public static final String REBUS_SOLVED_AT = "rebusSolvedAt";
    public static final String REBUS_TIME = "rebusTime";

    public static final String REBUS_HINT_USED_1 = "rebusHintUsed1";
    public static final String REBUS_HINT_USED_2 = "rebusHintUsed2";
    public static final String REBUS_HINT_USED_3 = "rebusHintUsed3";
    public static final String REBUS_HINT_USED_4 = "rebusHintUsed4";

    public static final String REBUS_HINT_3_LETTER = "rebusHint3Letter";

    public static final String STATS_NUMBER_OF_ATTEMPTS = "numberOfAttempts";

    public static final String STATS_REBUSES_SOLVED = "statsRebusesSolved";
    public static final String STATS_TOTAL_COINS = "statsTotalCoins";

    public static final String APP_WRONG_ANSWER = "appWrongAnswer";

    public static final String MEGAPACK_COINS = "megapackCoins";


    /**
     * Created on the first getInstance call and reused afterwards; the contexts passed by later
     * calls are ignored.
     */
    static Prefs mSingleton;

    public static Prefs getInstance(Context ctx) {
        if (mSingleton == null) {
            mSingleton = new Prefs(ctx);
        }
        return mSingleton;
    }

    private Prefs(Context ctx) {
        super(ctx, PREFS_FILE);
    }

    @Override
    public synchronized void setDefaultsOverride() {
        setDefaultBoolean(APP_FIRST_SCROLL, false);
        setDefaultBoolean(APP_PROMO, false);
        setDefaultBoolean(APP_TUTORIAL_SHOWN, false);
        setDefaultBoolean(APP_SOUND, true);
        setDefaultInt(APP_SCORE, 0);
        // New players start with 1000 coins. The lifetime total in STATS_TOTAL_COINS starts at the
        // same 1000, and Store.addCoins raises both by each credit.
        setDefaultInt(APP_COINS, 1 * 1000);
        setDefaultLong(APP_LAST_RESET, 0l);
        setDefaultBoolean(APP_NEEDS_RELAUNCH, false);
        setDefaultInt(STATS_TOTAL_COINS, 1*1000);
        setDefaultBoolean(MEGAPACK_COINS, false);
    }


    /**
     * Reads the per-rebus REBUS_SOLVED flag at the index that Utils.rebusIndex gives for each
     * level and rebus position, so the result ranges from 0 to 248. The full scan runs on every
     * call.
     */
    public int getSolvedRebuses() {
            int solved = 0;
            // 31 levels of 8 rebuses each
            for (int l = 0; l < 31; l++) {
                for (int r = 0; r < 8; r++) {
                    int i = Utils.rebusIndex(l, r);
                    if (getBoolean(REBUS_SOLVED, i)) {
                        solved++;
                    }
                }
            }
            return solved;

    }

}
