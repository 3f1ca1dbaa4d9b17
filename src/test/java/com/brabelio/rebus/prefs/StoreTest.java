/*
 * Exercises Store's daily and prompt features on a launched main screen: share rewards capped per
 * Julian day, the Julian-day arithmetic itself, the solved counts at which the review prompt
 * appears and its wording, interstitials chosen from the ad config, and the one-time Play services
 * question.
 */
package com.brabelio.rebus.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.brabelio.rebus.Constants;
import com.brabelio.rebus.R;
import com.brabelio.rebus.TestSupport;
import com.brabelio.rebus.activities.fragmented.MainActivity_Fragmented;
import com.chartboost.sdk.Chartboost;

import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
  private MainActivity_Fragmented mActivity;
  private Store mStore;

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
    mActivity = TestSupport.launch();
    mStore = Store.getInstance(mActivity);
  }

  @Test
  public void sharesGiveCoinsFiveTimesADay() {
    // Each share while under SHARE_PER_DAY still earns coins; after that many shares the day's
    // reward is used up.
    for (int i = 0; i < Store.SHARE_PER_DAY; i++) {
      assertTrue(mStore.coinsForShareToday(0));
      mStore.shareRebus(mActivity, 2, 3);
    }
    assertFalse(mStore.coinsForShareToday(0));
    assertEquals(Store.SHARE_PER_DAY, mStore.getInt(Store.SHARE_COUNT));

    // The last share started a chooser wrapping a send intent whose stream is the shared picture,
    // level 2 picture 3, as an android.resource URI.
    Intent chooser = shadowOf(mActivity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Uri.parse("android.resource://com.brabelio.rebus/" + Constants.LEVEL_IMAGES[2][3]),
        share.getParcelableExtra(Intent.EXTRA_STREAM));

    // Moving the stored share day back to yesterday makes today a new day, so coins are earned
    // again.
    mStore.setInt(Store.SHARE_DAY, Store.getTodayJulianDay() - 1);
    assertTrue(mStore.coinsForShareToday(0));
  }

  @Test
  public void julianDays() {
    // Months count from 0, as in Calendar; 2451545 is the Julian day number of 1 January 2000, and
    // noon that day maps to the same number.
    assertEquals(2451545, Store.getJDFromYearMonthDay(2000, 0, 1));
    assertEquals(2451545, Store.getJulianDay(new GregorianCalendar(2000, 0, 1, 12, 0).getTimeInMillis()));
    // 4 October 1582 (Julian calendar) was followed by 15 October 1582 (Gregorian)
    assertEquals(2299160, Store.getJDFromYearMonthDay(1582, 9, 4));
    // The two numbers are consecutive across the skipped dates, so the calculation changes
    // calendar at the switch.
    assertEquals(2299161, Store.getJDFromYearMonthDay(1582, 9, 15));
  }

  @Test
  public void reviewPromptAtItsCounts() {
    TestSupport.solve(mActivity, 5);
    // The prompt shows only at some solved counts: 5 asks, 6 does not, 15 asks again.
    assertTrue(mStore.triggerReview(mActivity));
    assertEquals(mActivity.getString(R.string.message_review),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

    TestSupport.solve(mActivity, 6);
    assertFalse(mStore.triggerReview(mActivity));

    // Once the installer is the package isAmazon checks for, the prompt uses the other message.
    mActivity.getPackageManager().setInstallerPackageName(mActivity.getPackageName(),
        "com.amazon.venezia");
    TestSupport.solve(mActivity, 15);
    assertTrue(mStore.triggerReview(mActivity));
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(mActivity.getString(R.string.message_review_amazon),
        shadowOf(dialog).getMessage());

    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestSupport.idle(100);
    assertEquals(Intent.ACTION_VIEW, shadowOf(mActivity).getNextStartedActivity().getAction());
    // After the positive button opened the store page, the prompt is not offered again.
    assertFalse(mStore.triggerReview(mActivity));
  }

  @Test
  public void interstitialsFromTheConfig() {
    Ads ads = Ads.getInstance(mActivity);
    assertTrue(ads.getAdMobNotMotivated().isLoaded());

    mStore.setBoolean(Store.REMOVE_ADS, true);
    // With REMOVE_ADS set no interstitial is shown, and the loaded AdMob ad is kept.
    assertFalse(mStore.triggerAds(mActivity));
    assertTrue(ads.getAdMobNotMotivated().isLoaded());

    mStore.setBoolean(Store.REMOVE_ADS, false);
    assertTrue(mStore.triggerAds(mActivity));
    // One of the two networks showed its ad, using up either the loaded AdMob ad or the cached
    // Chartboost one.
    assertTrue(!ads.getAdMobNotMotivated().isLoaded()
        || !Chartboost.hasInterstitial("Rebus Complete"));

    TestSupport.solve(mActivity, 1);
    // At one solved rebus no interstitial is due.
    assertFalse(mStore.triggerAds(mActivity));
  }

  @Test
  public void playServicesAskedOnce() {
    // The first ask shows the dialog, and its yes button sets USE_PLAY_SERVICES.
    assertTrue(mStore.triggerPlayServicesConnect(mActivity, false));
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    TestSupport.idle(100);
    assertTrue(mStore.getBoolean(Store.USE_PLAY_SERVICES));

    // Once answered, the question comes back only when the second argument is true.
    assertFalse(mStore.triggerPlayServicesConnect(mActivity, false));
    assertTrue(mStore.triggerPlayServicesConnect(mActivity, true));
  }
}
