/*
 * Checks the preference-backed pieces on fresh singletons: the ad configuration Ads reads from its
 * defaults, NetUtils.getJSON against a local HTTP server, and Prefs defaults, persistence across
 * singleton resets, the solved-rebus count and muted sounds.
 */
package com.brabelio.rebus.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.brabelio.rebus.R;
import com.brabelio.rebus.TestSupport;
import com.brabelio.rebus.utils.NetUtils;
import com.brabelio.rebus.utils.SoundUtils;
import com.brabelio.rebus.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsPrefsTest {
  private Context mCtx;

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
    mCtx = RuntimeEnvironment.getApplication();
  }

  @Test
  public void adsConfigFromTheDefault() {
    Ads ads = Ads.getInstance(mCtx);
    assertTrue(ads.isSmallBannerActive());
    assertArrayEquals(new String[] {Ads.KEY_ADMOB, Ads.KEY_CHARTBOOST}, ads.getNotMotivated());

    // Two solved rebuses give no non-motivated networks and three give both again, so the list
    // depends on the solved count.
    TestSupport.solve(mCtx, 2);
    assertNull(ads.getNotMotivated());
    TestSupport.solve(mCtx, 3);
    assertEquals(2, ads.getNotMotivated().length);

    ContentValues motivated = ads.getMotivated();
    assertEquals(1, motivated.size());
    assertEquals(Integer.valueOf(50), motivated.getAsInteger(Ads.KEY_ADMOB));
  }

  @Test
  public void getJsonFromALoopbackServer() throws Exception {
    // Port 0 lets the system choose a free port, read back below through getAddress.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // /config answers 200 with a JSON body, /missing answers 404, and any other path answers 200
      // with text that isn't JSON.
      byte[] body = (exchange.getRequestURI().getPath().equals("/config") ? "{\"a\": 1}" : "not json").getBytes();
      exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      assertEquals(1, NetUtils.getJSON(base + "/config").getInt("a"));
      // The 404 gives null before the body is read; the 200 with bad text gives null from the
      // failed parse.
      assertNull(NetUtils.getJSON(base + "/missing"));
      assertNull(NetUtils.getJSON(base + "/bad"));
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void prefsDefaultsAndSolvedCount() throws Exception {
    Prefs prefs = Prefs.getInstance(mCtx);
    assertEquals(1000, prefs.getInt(Prefs.APP_COINS));
    assertTrue(prefs.getBoolean(Prefs.APP_SOUND));
    prefs.setInt(Prefs.APP_COINS, 5);
    // Clearing the singletons keeps the file, so the new instance sees 5 and its defaults leave
    // that value alone.
    TestSupport.reset();
    prefs = Prefs.getInstance(mCtx);
    assertEquals(5, prefs.getInt(Prefs.APP_COINS));

    prefs.setBoolean(Prefs.REBUS_SOLVED, Utils.rebusIndex(0, 0), true);
    prefs.setBoolean(Prefs.REBUS_SOLVED, Utils.rebusIndex(30, 7), true);
    // rebusIndex(30, 7) = 30 × 8 + 7 = 247 is counted but rebusIndex(31, 0) = 248 is not, so the
    // count ends after level 30's eight rebuses.
    prefs.setBoolean(Prefs.REBUS_SOLVED, Utils.rebusIndex(31, 0), true);
    assertEquals(2, prefs.getSolvedRebuses());
    assertFalse(prefs.getBoolean(Prefs.REBUS_SOLVED, Utils.rebusIndex(0, 1)));

    prefs.setBoolean(Prefs.APP_SOUND, false);
    // 3 is the tap sound; with APP_SOUND false, play returns before reaching the pool.
    SoundUtils.getInstance(mCtx).play(3);
    assertFalse(TestSupport.soundPlayed(R.raw.sound_tap));
  }
}
