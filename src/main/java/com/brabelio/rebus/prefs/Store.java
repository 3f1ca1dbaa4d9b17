/*
 * Handles purchases and coin rewards, daily share limits, review prompts, showing interstitials
 * and the Play Services question, and keeps its own flags in a preferences file through a
 * singleton. Purchases come from triggerPurchase or processInventory and pass into itemPurchased.
 * itemPurchased sets ownership flags or credits coins through addCoins, which writes the balances
 * into Prefs and refreshes the on-screen toolbar. triggerAds takes its network list from Ads,
 * triggerReview works from the solved count in Prefs, and the share limit resets whenever the
 * Julian day number changes.
 */
package com.brabelio.rebus.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.brabelio.rebus.BaseActivity;
import com.brabelio.rebus.Constants;
import com.brabelio.rebus.R;
import com.brabelio.rebus.utils.SoundUtils;
import com.brabelio.rebus.utils.Toolbar;
import com.brabelio.rebus.utils.inapp.IabResult;
import com.brabelio.rebus.utils.inapp.InAppHelper;
import com.brabelio.rebus.utils.inapp.Inventory;
import com.brabelio.rebus.utils.inapp.Purchase;

import java.util.Random;

public class Store extends BasePrefs {
    public final static String PREFS_FILE = "com.brabelio.rebus.prefs.Store";

    public static final String ACTION_SOMETHING_PURCHASED = "com.brabelio.rebus.prefs.Store.ACTION_SOMETHING_PURCHASED";

    public static final String FIRST_START = "firstStart";

    public static final String REMOVE_ADS = "removeAds";
    public static final String OPEN_LEVELS = "openLevels";
    public static final String MEGAPACK = "megapack";
    public static final String EXTRAPACK = "extrapack";

    public static final String LIKE = "like";
    public static final String REVIEWED = "reviewed";

    public static final String SHARE_COUNT = "shareCount";
    public static final String SHARE_DAY = "shareDay";
    public static final int SHARE_PER_DAY = 5;

    public static final String USE_PLAY_SERVICES = "appUsePlayServices";
    public static final String USE_PLAY_SERVICES_ASKED = "appUsePlayServicesAsked";
    public static final String PLAY_SERVICES_CONNECTED = "playServicesConnected";

    public static final String REGISTRATION_PENDING = "registrationPending";
    public static final String REGISTRATION_CONFIRMED = "registrationConfirmed";

    Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * Created on the first getInstance call and reused afterwards; the contexts passed by later
     * calls are ignored.
     */
    static Store mSingleton;

    private Store(Context ctx) {
        super(ctx, PREFS_FILE);
    }

    public static Store getInstance(Context ctx) {
        if (mSingleton == null) {
            mSingleton = new Store(ctx);
        }
        return mSingleton;
    }

    @Override
    public synchronized void setDefaultsOverride() {
        setDefaultBoolean(FIRST_START, true);

        setDefaultBoolean(REMOVE_ADS, false);
        setDefaultBoolean(OPEN_LEVELS, false);
        setDefaultBoolean(MEGAPACK, false);
        setDefaultBoolean(EXTRAPACK, false);

        setDefaultBoolean(LIKE, false);
        setDefaultBoolean(REVIEWED, false);

        setDefaultBoolean(USE_PLAY_SERVICES, false);
        setDefaultBoolean(USE_PLAY_SERVICES_ASKED, false);
        setDefaultBoolean(PLAY_SERVICES_CONNECTED, false);

        setDefaultString(REGISTRATION_PENDING, "");
        setDefaultBoolean(REGISTRATION_CONFIRMED, false);
    }


    /**
     * Only the four coin SKUs count as consumable; null or empty gives false. They are consumed
     * after crediting so they can be bought again, while other SKUs stay owned and are replayed
     * through their flags.
     */
    public static boolean isConsumable(String sku) {
        return !TextUtils.isEmpty(sku) &&
                (sku.equals("com.brabelio.rebusplus.2000coins") ||
                        sku.equals("com.brabelio.rebusplus.10000coins") ||
                        sku.equals("com.brabelio.rebusplus.30000coins") ||
                        sku.equals("com.brabelio.rebusplus.60000coins"));
    }

    // return 0 means no toast necessary
    // return positive int means "You got X coins"
    private int itemPurchased(BaseActivity activity, Purchase purchase) {
        // Each coin SKU credits a fixed amount and returns the same number for the toast; for
        // example, the 10000coins SKU adds 10000 and returns 10000. Flag SKUs return 0, and so
        // does the all-at-once pack even though it credits 90000.
        int retVal = 0;
        if ("com.brabelio.rebusplus.2000coins".equals(purchase.getSku())) {
            addCoins(activity, 2000);
            retVal = 2000;
        } else if ("com.brabelio.rebusplus.10000coins".equals(purchase.getSku())) {
            addCoins(activity, 10000);
            retVal = 10000;
        } else if ("com.brabelio.rebusplus.30000coins".equals(purchase.getSku())) {
            addCoins(activity, 30000);
            retVal = 30000;
        } else if ("com.brabelio.rebusplus.60000coins".equals(purchase.getSku())) {
            addCoins(activity, 60000);
            retVal = 60000;
        } else if ("com.brabelio.rebusplus.removeads".equals(purchase.getSku())) {
            setBoolean(REMOVE_ADS, true);
        } else if ("com.brabelio.rebusplus.openlevels".equals(purchase.getSku())) {
            setBoolean(OPEN_LEVELS, true);
        } else if ("".equals(purchase.getSku())) {
            setBoolean(EXTRAPACK, true);

        } else if ("com.brabelio.rebusplus.allatonce".equals(purchase.getSku())) {
            Prefs prefs = Prefs.getInstance(activity);
            // MEGAPACK_COINS is kept in Prefs and guards the 90000-coin credit. When
            // processInventory replays this non-consumable purchase, the flags are set again but
            // the coins are not credited a second time.
            if (!prefs.getBoolean(Prefs.MEGAPACK_COINS)) {
                prefs.setBoolean(Prefs.MEGAPACK_COINS, true);
                setBoolean(MEGAPACK, true);
                setBoolean(REMOVE_ADS, true);
                setBoolean(OPEN_LEVELS, true);
                addCoins(activity, 90000);
            }
        }

        // Consumption starts asynchronously with no listener, after the coins are already written
        // to Prefs.
        if (isConsumable(purchase.getSku())) {
            activity.getInAppHelper().consumeAsync(purchase, null);
        }
        return retVal;
    }


    public void addCoins(final BaseActivity activity, int coins) {
        // update in prefs immediately
        Prefs prefs = Prefs.getInstance(mCtx);
        // The balance and the lifetime total rise by the same amount; for example, a balance of
        // 1000 plus a 2000-coin purchase stores 3000.
        prefs.setInt(Prefs.APP_COINS, prefs.getInt(Prefs.APP_COINS) + coins);
        prefs.setInt(Prefs.STATS_TOTAL_COINS, prefs.getInt(Prefs.STATS_TOTAL_COINS) + coins);

        // update on screen
        View toolbar = activity.findViewById(R.id.toolbar);
        // The sound and the toolbar refresh happen only on screens whose toolbar view is the app's
        // Toolbar; the stored balance is updated either way.
        if (toolbar != null && toolbar instanceof Toolbar) {
            SoundUtils.getInstance(mCtx).play(4);
            ((Toolbar)toolbar).updateCoins(true);
        }
    }

    /**
     * Runs every owned purchase through itemPurchased, which re-applies flags such as REMOVE_ADS
     * and OPEN_LEVELS. The return values are ignored, so no toasts appear, and a null inventory or
     * purchase list does nothing.
     */
    public void processInventory(BaseActivity activity, Inventory inventory) {
        if (inventory != null && inventory.getAllPurchases() != null) {
            for (Purchase purchase: inventory.getAllPurchases()) {
                itemPurchased(activity, purchase);
            }
        }
    }

    public void triggerPurchase(final BaseActivity activity, String sku) {
        // Without an in-app helper, nothing happens and no toast is shown.
        if (activity.getInAppHelper() != null) {
            activity.getInAppHelper().launchPurchaseFlow(activity,
                    sku,
                    9999,
                    new InAppHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            // On success, a return of 0 from itemPurchased shows the generic
                            // message; otherwise the template is filled with the amount, such as
                            // 30000. The broadcast follows every successful purchase so listeners
                            // can refresh.
                            if (result.isFailure()) {
                                Toast.makeText(activity, R.string.toast_purchase_failed, Toast.LENGTH_SHORT).show();
                            } else {
                                int coins = itemPurchased(activity, info);
                                if (coins == 0) {
                                    Toast.makeText(activity, R.string.toast_purchase_successful, Toast.LENGTH_SHORT).show();
                                } else {
                                    String toastText = String.format(activity.getString(R.string.message_got_coins_template), coins);
                                    Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
                                }
                                activity.sendBroadcast(new Intent(ACTION_SOMETHING_PURCHASED));
                            }
                        }
                    }, "");
        }
    }


    /**
     * Tells whether plus more shares would still stay under SHARE_PER_DAY today; a new day first
     * resets the count. Example: with 4 shares today, plus 0 gives 4 < 5 and true, while plus 1
     * gives 5 < 5 and false. Nothing is recorded here.
     */
    public boolean coinsForShareToday(int plus) {
        boolean result = false;
        int today = getTodayJulianDay();
        if (getInt(SHARE_DAY) < today) {
            setInt(SHARE_DAY, today);
            setInt(SHARE_COUNT, 0);
        }
        if (getInt(SHARE_COUNT) + plus < Store.SHARE_PER_DAY) {
            result = true;
        }
        return result;
    }

    /**
     * Opens a share chooser with one of four share texts picked at random and the rebus picture,
     * addressed by an android.resource URI from Constants.LEVEL_IMAGES[level][rebus]. The daily
     * limit is not checked here.
     */
    public void shareRebus(BaseActivity activity, int level, int rebus) {
        int[] shareStrings = {R.string.text_share_1, R.string.text_share_2, R.string.text_share_3, R.string.text_share_4};

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/png");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, mCtx.getString(shareStrings[new Random(System.currentTimeMillis()).nextInt(shareStrings.length)]) + " #РЕБУСЫ+ от @RebusStudio https://play.google.com/store/apps/details?id=com.brabelio.rebusplus");

        Uri screenshotUri = Uri.parse(String.format("android.resource://" + mCtx.getApplicationContext().getPackageName() + "/" + Constants.LEVEL_IMAGES[level][rebus]));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        Intent chooser = Intent.createChooser(sharingIntent, null);
        activity.startActivityForResult(chooser, 106);
        // The count rises when the chooser opens, not when the user completes a share.
        setInt(SHARE_COUNT, getInt(SHARE_COUNT) + 1);
    }

    /**
     * Time takes the device's default time zone, so the day changes at local midnight.
     */
    public static int getTodayJulianDay() {
        return getJulianDay(System.currentTimeMillis());
    }

    public static int getJulianDay(long date) {
        final Time time = new Time();
        time.set(date);
        return getJDFromYearMonthDay(time.year, time.month, time.monthDay);
    }

    // month is zero-based
    public static int getJDFromYearMonthDay(int year, int month, int day) {
        // Converts a calendar date to a Julian day number, adding the Gregorian correction for
        // dates on or after IGREG. Example for 1 January 2000 (month 0): j = 1, so jy becomes 1999
        // and jm 14; floor(365.25 * 1999) = 730134 and floor(30.6001 * 14) = 428, and adding the
        // day 1 and 1720995 gives 2451558. With ja = 19, the correction 2 - 19 + 4 gives 2451545.
        int jd;
        int j, ja;
        j = month + 1;
        int jy = year;
        if (year < 0) {
            // There is no year zero, so negative years are shifted by one.
            jy++;
        }
        int jm = j;
        // January and February count as months 13 and 14 of the previous year, which puts the leap
        // day at the end of the counted year.
        if (j > 2) {
            jm++;
        } else {
            jy--;
            jm += 13;
        }
        jd = (int) (Math.floor(365.25 * jy) + Math.floor(30.6001 * jm) + day + 1720995.0);
        int IGREG = 588829; // 15th October 1582 (Gregorian calendar)
        // Packs the date into one comparable number, using 31 days per month and 12 months per
        // year, before comparing it with IGREG.
        if ((year * 12 + j) * 31 + day >= IGREG) {
            ja = (int) (0.01 * jy);
            jd += 2 - ja + (int) (0.25 * ja);
        }
        return jd;
    }

    /**
     * Returns true only when the dialog is shown on this call. Example: solved 15 matches i = 15
     * on the second pass; solved 20 checks 5 and 15, then 30 exceeds 20 and the method returns
     * false.
     */
    public boolean triggerReview(BaseActivity ctx) {
        if (getBoolean(REVIEWED)) {
            return false;
        }
        Prefs prefs = Prefs.getInstance(mCtx);
        int solved = prefs.getSolvedRebuses();
        // ask at 5, 15, 30, 50, ... solved rebuses
        int increment = 5;
        for (int i = increment; i <= solved; i += increment) {
            if (solved == i) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                alert.setTitle(R.string.title_review);
                alert.setMessage(ctx.isAmazon()? R.string.message_review_amazon: R.string.message_review);
                // "Not now" leaves REVIEWED unset, so the dialog appears again at the next
                // milestone.
                alert.setNegativeButton(R.string.button_not_now, null);
                alert.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doReview(ctx);
                    }
                });
                alert.show();
                return true;
            }
            increment += 5;
        }
        return false;
    }

    public void doReview(Context ctx) {
        // REVIEWED is set first, which stops triggerReview from asking again even if opening the
        // store page fails.
        setBoolean(Store.REVIEWED, true);

        FlurryAgent.logEvent("REVIEW_APP");

        String url = "https://play.google.com/store/apps/details?id=com.brabelio.rebusplus";

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        ctx.startActivity(i);
    }

    /**
     * Shows at most one non-rewarded interstitial and returns whether one was shown. It does
     * nothing when ads were removed or when Ads gives no network list for the current solved
     * count.
     */
    public boolean triggerAds(Context ctx) {
        boolean triggered = false;

        if (getBoolean(Store.REMOVE_ADS)) {
            return triggered;
        }

        String[] notMotivated = Ads.getInstance(ctx).getNotMotivated();
        if (notMotivated == null || notMotivated.length == 0) {
            return triggered;
        }

        Random random = new Random(System.currentTimeMillis());
        // Makes up to 20 random picks from the list. A name other than admob or chartboost, or a
        // network with nothing loaded, is passed over, so the result can be false even when
        // networks are listed.
        for (int i = 0; i < 20 && !triggered; i++) {
            String ad = notMotivated[random.nextInt(notMotivated.length)];
            if (Ads.KEY_ADMOB.equals(ad)) {
                Ads ads = Ads.getInstance(ctx);
                if (ads.getAdMobNotMotivated().isLoaded()) {
                    // The listener is cleared before showing, so nothing here reacts when the ad
                    // closes.
                    ads.getAdMobNotMotivated().setAdListener(null);
                    ads.getAdMobNotMotivated().show();
                    triggered = true;
                }
            } else if (Ads.KEY_CHARTBOOST.equals(ad)) {
                // The context is cast to Activity, so ctx must be an Activity whenever chartboost
                // is picked.
                Chartboost.onStart((Activity) ctx);
                if (Chartboost.hasInterstitial("Rebus Complete")) {
                    Chartboost.setDelegate(null);
                    Chartboost.showInterstitial("Rebus Complete");
                    triggered = true;
                }
            }
        }
        return triggered;
    }

    /**
     * Asks at most once unless force is true, and returns false when the question is skipped.
     * USE_PLAY_SERVICES_ASKED is set after any prompt, whatever the answer. USE_PLAY_SERVICES
     * becomes true only from the dialog's click listener.
     */
    public boolean triggerPlayServicesConnect(BaseActivity activity, boolean force) {
        boolean result;
        if (getBoolean(Store.USE_PLAY_SERVICES_ASKED) && !force) {
            result = false;
        } else {
            result = activity.triggerPlayServicesConnect(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Store.this.setBoolean(Store.USE_PLAY_SERVICES, true);
                }
            });
            setBoolean(Store.USE_PLAY_SERVICES_ASKED, true);
        }
        return result;
    }
}
