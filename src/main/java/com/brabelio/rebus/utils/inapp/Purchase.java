/*
 * Holds one bought item's SKU; nothing else about it is kept.
 */
package com.brabelio.rebus.utils.inapp;

/** One bought item. */
public class Purchase {
  private final String mSku;

  public Purchase(String sku) {
    mSku = sku;
  }

  public String getSku() {
    return mSku;
  }
}
