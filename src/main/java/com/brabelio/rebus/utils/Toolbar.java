/*
 * Text view showing the coin count from Prefs, filled when it is inflated and again whenever a
 * caller runs updateCoins after the coins change.
 */
package com.brabelio.rebus.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.brabelio.rebus.prefs.Prefs;

/** The main screen's bar with the player's coins (Prefs "appCoins"). */
public class Toolbar extends TextView {

  public Toolbar(Context ctx, AttributeSet attrs) {
    super(ctx, attrs);
    updateCoins(false);
  }

  public void updateCoins(boolean animate) {
    setText(String.valueOf(Prefs.getInstance(getContext()).getInt(Prefs.APP_COINS)));
    if (animate) {
      // Shrinks from 1.3 times to normal size over 300 ms, pivoting on the right edge and vertical
      // middle, so the number grows out to the left.
      Animation anim = new ScaleAnimation(1.3f, 1f, 1.3f, 1f,
          Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);
      anim.setDuration(300);
      startAnimation(anim);
    }
  }
}
