/*
 * Receives the result of a billing inventory query and records in shared preferences whether the
 * yearly subscription is owned. It reads the MainActivity's billingHelper and writes its
 * pendingFlag and prefsEditor. If the helper has been set to null or the query failed, nothing is
 * changed, and the stored hasPremium keeps its earlier value.
 */
package com.zaldatra.timesup;

import android.util.Log;

import com.zaldatra.billing.BillingHelper;
import com.zaldatra.billing.IabResult;
import com.zaldatra.billing.Inventory;
import com.zaldatra.billing.Purchase;

class PremiumInventoryListener implements BillingHelper.InventoryListener
{
    final MainActivity activity;

    PremiumInventoryListener(MainActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result,
                               Inventory inventory) {
        Log.d("TAG", "Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (activity.billingHelper == null) return;

        // Is it a failure?
        if (result.isFailure())
        {
            // On failure, pendingFlag also keeps its previous value.
            return;
        }

        Log.d("TAG", "Query inventory was successful.");

        // Check whether the yearly subscription was purchased
        Purchase yearlySubscription = inventory.getPurchase("yearly_subscription_one");

        // pendingFlag is true exactly when the inventory holds a purchase for
        // yearly_subscription_one; other owned items do not count.
        if (yearlySubscription != null) {
            activity.pendingFlag = true;
        } else {
            activity.pendingFlag = false;
        }
        Log.d("TAG", "User " + (activity.pendingFlag ? "HAS" : "DOES NOT HAVE") + " Premium.");

        Log.d("TAG", "Initial inventory query finished; enabling main UI.");

        // Both branches commit synchronously, so after a successful query the stored hasPremium
        // always equals pendingFlag.
        if (activity.pendingFlag)
        {
            activity.prefsEditor.putBoolean("hasPremium", true);
            activity.prefsEditor.commit();
        }
        else
        {
            activity.prefsEditor.putBoolean("hasPremium", false);
            activity.prefsEditor.commit();
        }
    }
}
