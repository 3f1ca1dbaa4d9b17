/*
 * Drives the level pager's locked pages by clicks: the count of rebuses still to solve, a failed
 * purchase and the pause after it, opening a level by progress, the review page, and the
 * extra-pack page being replaced after a purchase, including while the activity is stopped.
 * BillingService.setPaid lets a purchase go through.
 */
package com.brabelio.rebus.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.brabelio.rebus.R;
import com.brabelio.rebus.TestSupport;
import com.brabelio.rebus.activities.fragmented.MainActivity_Fragmented;
import com.brabelio.rebus.prefs.Prefs;
import com.brabelio.rebus.prefs.Store;
import com.brabelio.rebus.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelPagesTest {

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
  }

  @Test
  public void lockedPageShowsCountThenBuysThenResets() throws Exception {
    MainActivity_Fragmented activity = TestSupport.launch();
    // Position 1 is level 1, locked at start because it needs 6 × 1 solved rebuses and none are
    // solved.
    MainBlurFragment page = (MainBlurFragment) TestSupport.page(activity, 1);
    TextView count = (TextView) page.getView().findViewById(R.id.textOverlay);

    page.getOverlay().performClick();
    // The first click shows the remaining count, 6 × 1 − 0 = 6, written as "06".
    assertEquals("06", count.getText().toString());
    assertEquals(View.VISIBLE, count.getVisibility());
    assertTrue(TestSupport.soundPlayed(R.raw.sound_tap));

    // The second click tries to buy the level, and with nothing paid it ends in the
    // purchase-failed toast.
    page.getOverlay().performClick();
    assertEquals(activity.getString(R.string.toast_purchase_failed),
        ShadowToast.getTextOfLatestToast());

    // After 3 s the page is back at its first step: a click shows the count again and adds no
    // toast, so no purchase is tried.
    TestSupport.idle(3000);
    int toasts = ShadowToast.shownToastCount();
    // Cleared so the next assertion proves the click wrote the count again.
    count.setText("");
    page.getOverlay().performClick();
    assertEquals("06", count.getText().toString());
    assertEquals(toasts, ShadowToast.shownToastCount());
  }

  @Test
  public void lockedPageWithNothingLeftOpensTheLevel() {
    // Six solved rebuses make level 1's remaining count 6 × 1 − 6 = 0, so a click opens the level
    // instead of counting.
    TestSupport.solve(RuntimeEnvironment.getApplication(), 6);
    MainActivity_Fragmented activity = TestSupport.launch();

    ((MainBlurFragment) TestSupport.page(activity, 1)).getOverlay().performClick();
    TestSupport.idle(0);

    assertTrue(Prefs.getInstance(activity).getBoolean(Prefs.LEVEL_UNLOCKED, Utils.levelIndex(1)));
    assertTrue(TestSupport.page(activity, 1) instanceof MainClearFragment);
  }

  @Test
  public void reviewPageOpensTheStorePage() {
    Store store = Store.getInstance(RuntimeEnvironment.getApplication());
    // With both flags set, page 31 shows the review overlay instead of the extra-pack offer.
    store.setBoolean(Store.EXTRAPACK, true);
    store.setBoolean(Store.OPEN_LEVELS, true);
    MainActivity_Fragmented activity = TestSupport.launch();

    MainBlurFragment page = (MainBlurFragment) TestSupport.page(activity, 31);
    ImageView overlay = (ImageView) page.getOverlay();
    assertEquals(R.drawable.overlay_write_review,
        shadowOf(overlay.getDrawable()).getCreatedFromResId());

    overlay.performClick();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://play.google.com/store/apps/details?id=com.brabelio.rebusplus",
        intent.getDataString());
    assertTrue(store.getBoolean(Store.REVIEWED));
  }

  @Test
  public void extraPackPurchaseRebuildsItsPage() {
    MainActivity_Fragmented activity = TestSupport.launch();
    MainBlurExtraFragment page = (MainBlurExtraFragment) TestSupport.page(activity, 31);
    // setPaid lets the purchase that the overlay click starts go through.
    BillingService.setPaid(activity, "");

    page.getView().findViewById(R.id.imageOverlay).performClick();
    TestSupport.idle(0);
    assertTrue(Store.getInstance(activity).getBoolean(Store.EXTRAPACK));
    // Right after buying, the extra-pack page stays; it is swapped for the plain page only once 3
    // s have passed.
    assertTrue(TestSupport.page(activity, 31) instanceof MainBlurExtraFragment);

    TestSupport.idle(3000);
    assertTrue(TestSupport.page(activity, 31) instanceof MainBlurFragment);
  }

  @Test
  public void pageRebuiltAfterLeavingShowsOnReturn() {
    ActivityController<MainActivity_Fragmented> controller =
        Robolectric.buildActivity(MainActivity_Fragmented.class).setup();
    MainActivity_Fragmented activity = controller.get();
    MainBlurExtraFragment page = (MainBlurExtraFragment) TestSupport.page(activity, 31);
    BillingService.setPaid(activity, "");
    page.getView().findViewById(R.id.imageOverlay).performClick();
    TestSupport.idle(100);

    // The swap falls due while the activity is stopped after saving its state; on return the page
    // must be the new one and must have a view.
    controller.pause().saveInstanceState(new Bundle()).stop();
    TestSupport.idle(3000);
    controller.restart().start().resume();
    Fragment rebuilt = TestSupport.page(activity, 31);
    assertTrue(rebuilt instanceof MainBlurFragment);
    assertNotNull(rebuilt.getView());
  }

  @Test
  public void openLevelsOpensEveryLevelPage() {
    Store.getInstance(RuntimeEnvironment.getApplication()).setBoolean(Store.OPEN_LEVELS, true);
    MainActivity_Fragmented activity = TestSupport.launch();

    // Every level page is open with no rebus solved, since OPEN_LEVELS makes the remaining count
    // 0.
    for (int i = 0; i <= 30; i++) {
      assertTrue("page " + i, TestSupport.page(activity, i) instanceof MainClearFragment);
    }
  }
}
