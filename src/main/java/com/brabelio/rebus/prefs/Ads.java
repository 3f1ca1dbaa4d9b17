/*
 * Holds the ad configuration and the two AdMob interstitials in a singleton that is created on
 * first use. The constructor starts both interstitials loading and parses the last stored JSON
 * config on the calling thread. It also fetches a fresh config in the background, stores it under
 * CONFIG and then broadcasts ACTION_ADS_UPDATED. The getters read only the in-memory config and
 * fall back to a default when a key is missing or malformed. getNotMotivated also needs the solved
 * count from Prefs to decide whether this is a turn for interstitials.
 */
package com.brabelio.rebus.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.brabelio.rebus.R;
import com.brabelio.rebus.utils.NetUtils;
import com.brabelio.rebus.utils.Utils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ads extends BasePrefs {
    public final static String PREFS_FILE = "com.brabelio.rebus.prefs.Ads";

    public static final String ACTION_ADS_UPDATED = "com.brabelio.rebus.prefs.Ads.ACTION_ADS_UPDATED";

    public static final String KEY_ADCOLONY = "adcolony";
    public static final String KEY_ADMOB = "admob";
    public static final String KEY_CHARTBOOST = "chartboost";
    public static final String KEY_UNITYADS = "unityads";
    public static final String KEY_VUNGLE = "vungle";

    public static final String NONE = "none";

    public static final String CONFIG = "config";
    private static final String KEY_SERVICE = "service";
    private static final String KEY_COINS = "coins";
    private static final String KEY_NOT_MOTIVATED = "notMotivated";
    private static final String KEY_MOTIVATED = "motivated";
    private static final String KEY_AFTER_SOLVED = "afterSolved";
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_SMALL_BANNER = "smallBanner";

    /**
     * Starts empty, so the getters return their defaults when neither the stored config nor the
     * fetched one parses.
     */
    JSONObject mConfig = new JSONObject();

    // the interstitials
    InterstitialAd mNotMotivated;
    InterstitialAd mMotivated;

    /**
     * Created on the first getInstance call with that call's context and reused afterwards; the
     * contexts passed by later calls are ignored.
     */
    static Ads mSingleton;

    private Ads(Context ctx) {
        super(ctx, PREFS_FILE);
        mNotMotivated = new InterstitialAd(ctx);
        mNotMotivated.setAdUnitId(ctx.getString(R.string.not_motivated_unit_id));
        mMotivated = new InterstitialAd(ctx);
        mMotivated.setAdUnitId(ctx.getString(R.string.motivated_unit_id));
        // Loading starts at construction, so Store.triggerAds can later find an interstitial ready
        // through isLoaded.
        requestNewInterstitial();
        
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                JSONObject config = NetUtils.getJSON("http://config.example/Config/config_REBUSES_RU_an.txt");
                // If the fetch fails, the previous config stays in use and nothing is stored.
                if (config != null) {
                    mConfig = config;
                    setString(CONFIG, mConfig.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Sent whether or not the fetch succeeded, so receivers cannot take it as proof
                // that new values arrived.
                mCtx.sendBroadcast(new Intent(ACTION_ADS_UPDATED));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
        try {
            // The stored copy is parsed synchronously so the getters have a config before the
            // background fetch completes; if parsing fails, mConfig keeps whatever it already
            // held.
            mConfig = new JSONObject(getString(CONFIG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public InterstitialAd getAdMobNotMotivated() {
        return mNotMotivated;
    }
    public InterstitialAd getAdMobMotivated() {
        return mMotivated;
    }

    public static Ads getInstance(Context ctx) {
        if (mSingleton == null) {
            mSingleton = new Ads(ctx);
        }
        return mSingleton;
    }

    public void requestNewInterstitial() {
        mNotMotivated.loadAd(new AdRequest.Builder()
            .addTestDevice("E3EBBD3848337A98EDB1B6A108B78DCC")
            .addTestDevice("F4EBD91FB6A5815E1284196A314C87A5")
            .addTestDevice("8049C6BC38B277248BD74513F9ED0204")
            .build());
        mMotivated.loadAd(new AdRequest.Builder()
            .addTestDevice("E3EBBD3848337A98EDB1B6A108B78DCC")
            .addTestDevice("F4EBD91FB6A5815E1284196A314C87A5")
            .addTestDevice("8049C6BC38B277248BD74513F9ED0204")
            .build());
    }

    @Override
    public synchronized void setDefaultsOverride() {
        // Writes the bundled raw default only when no CONFIG is stored yet, so an earlier fetched
        // config is not replaced.
        if (!mPrefs.contains(CONFIG)) {
            setString(CONFIG, Utils.readRawTextFile(mCtx, R.raw.config_default));
        }
    }

    public boolean isSmallBannerActive() {
        boolean result = true;
        try {
            // Returns false only when smallBanner exists and is something other than "active"; a
            // missing key throws and leaves the default true.
            result = mConfig.getString(KEY_SMALL_BANNER).equals(KEY_ACTIVE);
        } catch (JSONException e) {
            // use default true
        }
        return result;
    }

    public String[] getNotMotivated() {
        String[] result = null;
        try {
            JSONObject notMotivated = mConfig.getJSONObject(KEY_NOT_MOTIVATED);
            int solved = Prefs.getInstance(mCtx).getSolvedRebuses();
            int afterSolved = notMotivated.getInt(KEY_AFTER_SOLVED);
            // The zero check avoids an ArithmeticException from modulo by zero. With afterSolved
            // 3, names are returned at 0, 3 and 6 solved rebuses, but at 4 the result stays null.
            if (afterSolved != 0 && solved % afterSolved == 0) {
                String list = notMotivated.getString(KEY_ACTIVE);
                if (!TextUtils.isEmpty(list) && !NONE.equals(list)) {

                    // Entries are not trimmed, so names must be written without spaces around the
                    // commas to match the KEY_ constants.
                    result = list.split(",");
                }
            }
        } catch (Exception e) {
            // nothing sensible to do
        }
        return result;
    }

    /**
     * Maps each network name listed in active to its coin reward from the coins array. Example:
     * active "admob,vungle" with coins [{service: admob, coins: 50}, {service: chartboost, coins:
     * 30}] gives {admob=50}. Any missing key or type error returns null.
     */
    public ContentValues getMotivated() {
        ContentValues result = null;
        try {
            JSONObject motivated = mConfig.getJSONObject(KEY_MOTIVATED);
            String listStr = motivated.getString(KEY_ACTIVE);
            if (!TextUtils.isEmpty(listStr) && !NONE.equals(listStr)) {
                ContentValues values = new ContentValues();
                String[] array = listStr.split(",");
                List<String> list = Arrays.asList(array);

                JSONArray coins = motivated.getJSONArray(KEY_COINS);
                for (int i = 0; i < coins.length(); i++) {
                    JSONObject o = coins.getJSONObject(i);
                    String service = o.getString(KEY_SERVICE);
                    if (list.contains(service)) {
                        values.put(service, o.getInt(KEY_COINS));
                    }
                }
                // An empty map becomes null, so callers need only one check.
                if (values.size() > 0) {
                    result = values;
                }
            }
        } catch (Exception e) {
            // nothing sensible to do
        }
        return result;
    }
}
