package com.zaldatra.timesup;

import android.util.Log;
import com.zaldatra.billing.BillingHelper;
import com.zaldatra.billing.IabResult;

/**
 * Runs when billing setup reports back. It starts the inventory query unless setup failed or the
 * activity's helper has been cleared.
 */
class BillingSetupListener implements BillingHelper.OnIabSetupFinishedListener {

  final BillingPreferenceClickListener owner;

  BillingSetupListener(BillingPreferenceClickListener owner) {
    this.owner = owner;
  }

  @Override
  public void onIabSetupFinished(IabResult result) {
    Log.d("TAG", "Setup finished.");

    if (!result.isSuccess()) {
      // Setup failed, nothing to query.
      return;
    }
    // Have we been disposed of in the meantime? If so, quit.
    if (owner.activity.billingHelper == null) return;

    // IAB is fully set up. Now, let's get an inventory of stuff we own.
    Log.d("TAG", "Setup successful. Querying inventory.");

    // Results go to the activity's inventoryListener.
    owner.activity.billingHelper.queryInventoryAsync(owner.activity.inventoryListener);
  }
}
