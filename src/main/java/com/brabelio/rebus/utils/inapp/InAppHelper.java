/*
 * Thin bridge over BillingService: each call goes straight to the service and its int response is
 * wrapped in IabResult. Purchases and consumption finish synchronously, with the listener called
 * before the method returns, and queryInventory turns each SKU the service reports as owned into a
 * Purchase.
 */
package com.brabelio.rebus.utils.inapp;

import android.app.Activity;
import android.content.Context;

import com.android.vending.billing.BillingService;

import java.util.ArrayList;
import java.util.List;

/** The app's side of in-app billing: purchases, consumption and the inventory. */
public class InAppHelper {

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase info);
  }

  public interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, IabResult result);
  }

  private final BillingService mService;

  public InAppHelper(Context ctx) {
    mService = new BillingService(ctx);
  }

  /** Reports the outcome to the listener; the purchase is null when it failed. */
  public void launchPurchaseFlow(Activity act, String sku, int requestCode,
      OnIabPurchaseFinishedListener listener, String extraData) {
    IabResult result = new IabResult(mService.buy(sku));
    // The Purchase carries only the SKU, so listeners tell items apart by SKU alone.
    listener.onIabPurchaseFinished(result, result.isFailure() ? null : new Purchase(sku));
  }

  public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
    IabResult result = new IabResult(mService.consume(purchase.getSku()));
    // A null listener is allowed here, whereas launchPurchaseFlow calls its listener without a
    // check.
    if (listener != null) {
      listener.onConsumeFinished(purchase, result);
    }
  }

  public Inventory queryInventory() {
    List<Purchase> purchases = new ArrayList<Purchase>();
    for (String sku : mService.getOwnedSkus()) {
      purchases.add(new Purchase(sku));
    }
    return new Inventory(purchases);
  }
}
