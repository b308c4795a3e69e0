package com.zaldatra.timesup;

import android.util.Log;

import com.zaldatra.billing.BillingHelper;
import com.zaldatra.billing.IabResult;

/**
 * After billing setup, queries owned items with activity.consumeListener.
 */
class SetupFinishedListener2 implements BillingHelper.OnIabSetupFinishedListener {

    final SettingsActivity activity;

    SetupFinishedListener2(SettingsActivity a) {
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

        // queryInventoryAsync can throw IllegalStateException, so showError ends false only when
        // the query was started. After a failed setup it is left as it was.
        try {
            activity.billingHelper.queryInventoryAsync(activity.consumeListener);
            activity.showError = false;
        } catch (IllegalStateException e) {
            activity.logDebug("IllegalState IABHelper " + e.toString());
            activity.showError = true;
        }


    }
}
