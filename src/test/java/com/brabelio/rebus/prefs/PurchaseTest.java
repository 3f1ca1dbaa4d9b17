/*
 * Runs Store.triggerPurchase against BillingService on a freshly launched main screen, checking an
 * unpaid attempt, a consumable coin pack, a bundle item, and an owned item restored at the next
 * launch. purchaseBroadcast tells whether Store sent its purchase broadcast.
 */
package com.brabelio.rebus.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.brabelio.rebus.R;
import com.brabelio.rebus.TestSupport;
import com.brabelio.rebus.activities.fragmented.MainActivity_Fragmented;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
  private static final String COINS_10000 = "com.brabelio.rebusplus.10000coins";

  private MainActivity_Fragmented mActivity;

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
    mActivity = TestSupport.launch();
  }

  private boolean purchaseBroadcast() {
    // Robolectric records each broadcast the application sent, so this scans them for Store's
    // purchase action.
    List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    for (Intent intent : sent) {
      if (Store.ACTION_SOMETHING_PURCHASED.equals(intent.getAction())) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void unpaidPurchaseChangesNothing() {
    Store.getInstance(mActivity).triggerPurchase(mActivity, COINS_10000);

    assertEquals(mActivity.getString(R.string.toast_purchase_failed),
        ShadowToast.getTextOfLatestToast());
    // 1000 is the default balance, left untouched by the failed attempt.
    assertEquals(1000, Prefs.getInstance(mActivity).getInt(Prefs.APP_COINS));
    assertFalse(purchaseBroadcast());
  }

  @Test
  public void paidCoinPackAddsCoinsAndIsConsumed() throws Exception {
    BillingService.setPaid(mActivity, COINS_10000);
    Store.getInstance(mActivity).triggerPurchase(mActivity, COINS_10000);

    // 1000 + 10000 = 11000, both in the balance and in the lifetime total.
    assertEquals(11000, Prefs.getInstance(mActivity).getInt(Prefs.APP_COINS));
    assertEquals(11000, Prefs.getInstance(mActivity).getInt(Prefs.STATS_TOTAL_COINS));
    assertEquals("Вы получили 10000 монет", ShadowToast.getTextOfLatestToast());
    assertEquals("11000",
        ((TextView) mActivity.findViewById(R.id.toolbar)).getText().toString());
    assertTrue(TestSupport.soundPlayed(R.raw.sound_coins));
    // The coin pack was consumed, so the service no longer lists it as owned.
    assertFalse(new BillingService(mActivity).getOwnedSkus().contains(COINS_10000));
    assertTrue(purchaseBroadcast());
  }

  @Test
  public void allAtOnceAppliesOnce() {
    BillingService.setPaid(mActivity, "com.brabelio.rebusplus.allatonce");
    Store store = Store.getInstance(mActivity);
    store.triggerPurchase(mActivity, "com.brabelio.rebusplus.allatonce");
    // Processing the inventory after the purchase must not grant the bundle twice: 1000 + 90000 =
    // 91000, added once.
    store.processInventory(mActivity, mActivity.getInAppHelper().queryInventory());

    assertTrue(store.getBoolean(Store.MEGAPACK));
    assertTrue(store.getBoolean(Store.REMOVE_ADS));
    assertTrue(store.getBoolean(Store.OPEN_LEVELS));
    assertEquals(91000, Prefs.getInstance(mActivity).getInt(Prefs.APP_COINS));
  }

  @Test
  public void ownedItemIsRestoredAtStart() throws Exception {
    String removeAds = "com.brabelio.rebusplus.removeads";
    BillingService.setPaid(mActivity, removeAds);
    // Buys straight through the service without Store, so only the inventory restore at start-up
    // can set the flag.
    new BillingService(mActivity).buy(removeAds);
    // Fresh singletons, so the REMOVE_ADS flag comes from the restore in BaseActivity.onPostCreate
    // at the next launch.
    TestSupport.reset();

    TestSupport.launch();
    assertTrue(Store.getInstance(mActivity).getBoolean(Store.REMOVE_ADS));
  }
}
