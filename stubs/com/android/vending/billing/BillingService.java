package com.android.vending.billing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the store's billing service, which can't be had here. Every purchase is answered
 * unpaid (user cancelled) unless a test's own call to setPaid says that SKU is paid; a paid SKU is
 * owned until consumed.
 */
public class BillingService {
  public static final int RESULT_OK = 0;
  public static final int RESULT_USER_CANCELED = 1;
  public static final int RESULT_ITEM_NOT_OWNED = 8;

  private static final String PAID = "paid:";
  private static final String OWNED = "owned:";

  private final SharedPreferences mState;

  public BillingService(Context ctx) {
    mState = state(ctx);
  }

  private static SharedPreferences state(Context ctx) {
    return ctx.getApplicationContext().getSharedPreferences("billing-stand-in", Context.MODE_PRIVATE);
  }

  /** Tests only: purchases of this SKU are paid from now on. */
  public static void setPaid(Context ctx, String sku) {
    state(ctx).edit().putBoolean(PAID + sku, true).apply();
  }

  public int buy(String sku) {
    if (!mState.getBoolean(PAID + sku, false)) {
      return RESULT_USER_CANCELED;
    }
    mState.edit().putBoolean(OWNED + sku, true).apply();
    return RESULT_OK;
  }

  public int consume(String sku) {
    if (!mState.getBoolean(OWNED + sku, false)) {
      return RESULT_ITEM_NOT_OWNED;
    }
    mState.edit().remove(OWNED + sku).apply();
    return RESULT_OK;
  }

  public List<String> getOwnedSkus() {
    List<String> owned = new ArrayList<String>();
    for (Map.Entry<String, ?> entry : mState.getAll().entrySet()) {
      if (entry.getKey().startsWith(OWNED)) {
        owned.add(entry.getKey().substring(OWNED.length()));
      }
    }
    return owned;
  }
}
