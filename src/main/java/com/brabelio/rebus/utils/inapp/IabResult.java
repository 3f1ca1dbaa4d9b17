package com.brabelio.rebus.utils.inapp;

import com.android.vending.billing.BillingService;

/** The billing service's answer to one request. */
public class IabResult {
  private final int mResponse;

  public IabResult(int response) {
    mResponse = response;
  }

  public boolean isFailure() {
    return mResponse != BillingService.RESULT_OK;
  }
}
