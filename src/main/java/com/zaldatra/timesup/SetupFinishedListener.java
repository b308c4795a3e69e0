package com.zaldatra.timesup;

import android.util.Log;

import com.zaldatra.billing.BillingHelper;
import com.zaldatra.billing.IabResult;

/**
 * Starts the inventory query once billing setup has finished and the helper still exists.
 */
class SetupFinishedListener implements BillingHelper.OnIabSetupFinishedListener
{
    final MainActivity activity;

    SetupFinishedListener(MainActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        Log.d("TAG", "Setup finished.");

        if (!result.isSuccess()) {
            // On failure the inventory is never queried and "hasPremium" stays as last stored.
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (activity.billingHelper == null) return;

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Log.d("TAG", "Setup successful. Querying inventory.");
        try {
            activity.billingHelper.queryInventoryAsync(activity.purchaseListener);
        } catch (IllegalStateException e)
        {
            // An IllegalStateException from queryInventoryAsync is logged instead of crashing the
            // callback.
            activity.logDebug("IllegalState IABHelper " + e.toString());
        }
    }
}
