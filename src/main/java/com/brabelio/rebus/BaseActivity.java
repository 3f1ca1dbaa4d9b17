package com.brabelio.rebus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brabelio.rebus.prefs.Store;
import com.brabelio.rebus.utils.inapp.InAppHelper;

/** The app's activities: billing, with the owned items restored at start, and shared prompts. */
public class BaseActivity extends Activity {
  private static final String AMAZON_APPSTORE = "com.amazon.venezia";

  private InAppHelper mInAppHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mInAppHelper = new InAppHelper(this);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // after the subclass's setContentView, so the Toolbar shows restored coins
    Store.getInstance(this).processInventory(this, mInAppHelper.queryInventory());
  }

  public InAppHelper getInAppHelper() {
    return mInAppHelper;
  }

  public boolean isAmazon() {
    return AMAZON_APPSTORE.equals(getPackageManager().getInstallerPackageName(getPackageName()));
  }

  /** Asks to use Google Play services; yes runs the listener. */
  public boolean triggerPlayServicesConnect(DialogInterface.OnClickListener listener) {
    new AlertDialog.Builder(this)
        .setTitle(R.string.title_play_services)
        .setMessage(R.string.message_play_services)
        .setNegativeButton(R.string.button_not_now, null)
        .setPositiveButton(R.string.button_yes, listener)
        .show();
    return true;
  }
}
