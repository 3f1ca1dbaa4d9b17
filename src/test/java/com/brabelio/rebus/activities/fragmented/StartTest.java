/*
 * Launches the main screen on fresh singletons and checks its starting state: the default coin
 * balance in the toolbar, the page count, a locked first page and the closing ad page.
 */
package com.brabelio.rebus.activities.fragmented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.brabelio.rebus.R;
import com.brabelio.rebus.TestSupport;
import com.brabelio.rebus.activities.main.MainAdFragment;
import com.brabelio.rebus.activities.main.MainBlurFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
  }

  @Test
  public void launcherShowsCoinsAndLevelPages() {
    MainActivity_Fragmented activity = TestSupport.launch();

    assertEquals("1000", ((TextView) activity.findViewById(R.id.toolbar)).getText().toString());
    // 33 pages: positions 0 to 30 are the levels, 31 is the extra-pack page and 32 is the ad page
    // checked below.
    assertEquals(33, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    assertTrue(TestSupport.page(activity, 0) instanceof MainBlurFragment);
    // page() runs pending transactions, so the fragment is attached and not merely created.
    assertTrue(TestSupport.page(activity, 0).isAdded());
    assertTrue(TestSupport.page(activity, 32) instanceof MainAdFragment);
  }
}
