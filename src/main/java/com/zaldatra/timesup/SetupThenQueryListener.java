package com.zaldatra.timesup;

import android.util.Log;

import com.zaldatra.billing.BillingHelper;
import com.zaldatra.billing.IabResult;

/**
 * After billing setup, queries the inventory with activity.inventoryListener. A failed setup or a
 * disposed helper stops before the query.
 */
class SetupThenQueryListener implements BillingHelper.OnIabSetupFinishedListener {
    final SettingsActivity activity;

    SetupThenQueryListener(SettingsActivity a) {
        activity = a;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        Log.d("TAG", "Setup finished.");

        if (!result.isSuccess()) {
            // setup failed
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (activity.billingHelper == null) return;

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Log.d("TAG", "Setup successful. Querying inventory.");

        activity.billingHelper.queryInventoryAsync(activity.inventoryListener);
    }
}
