package com.brabelio.rebus.utils.inapp;

import java.util.List;

/** What the billing service says is owned. */
public class Inventory {
  private final List<Purchase> mPurchases;

  public Inventory(List<Purchase> purchases) {
    mPurchases = purchases;
  }

  public List<Purchase> getAllPurchases() {
    return mPurchases;
  }
}
