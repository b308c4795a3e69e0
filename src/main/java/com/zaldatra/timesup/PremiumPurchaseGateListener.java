package com.zaldatra.timesup;

import android.util.Log;
import android.widget.Toast;

import com.zaldatra.billing.BillingHelper;
import com.zaldatra.billing.IabResult;
import com.zaldatra.billing.Inventory;
import com.zaldatra.billing.Purchase;

/**
 * Checks the inventory before buying, so this path never starts a purchase of an owned
 * subscription.
 */
class PremiumPurchaseGateListener implements BillingHelper.InventoryListener {
    final SettingsActivity activity;

    PremiumPurchaseGateListener(SettingsActivity a) {
        activity = a;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d("TAG", "Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (activity.billingHelper == null) return;

        // Is it a failure?
        if (result.isFailure()) {
            return;
        }

        Log.d("TAG", "Query inventory was successful.");
        // check for premium; only start a purchase if it isn't owned yet
        Purchase infGasPurchase = inventory.getPurchase("yearly_subscription_one");

        activity.hasPremium = (infGasPurchase != null);
        Log.d("TAG", "User " + (activity.hasPremium ? "HAS" : "DOES NOT HAVE")
                + " Premium.");

        // A failed query returns above and starts no purchase. Owners only see a toast.
        if (!activity.hasPremium) {
            activity.startSubscriptionPurchase();
        } else {
            Toast.makeText(activity, "You are already premium!", Toast.LENGTH_LONG).show();
        }

    }

}
