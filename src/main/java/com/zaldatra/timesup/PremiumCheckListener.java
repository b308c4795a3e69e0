/*
 * Inventory callback that records whether the yearly_subscription_one subscription is owned. The
 * result goes to SettingsActivity.hasPremium and is persisted under the hasPremium preference,
 * which the settings trial checks read.
 */
package com.zaldatra.timesup;

import android.util.Log;

import com.zaldatra.billing.BillingHelper;
import com.zaldatra.billing.IabResult;
import com.zaldatra.billing.Inventory;
import com.zaldatra.billing.Purchase;

class PremiumCheckListener implements BillingHelper.InventoryListener {
    final SettingsActivity activity;

    PremiumCheckListener(SettingsActivity a) {
        activity = a;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d("TAG", "Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (activity.billingHelper == null) return;

        // Is it a failure?
        if (result.isFailure()) {
            // On failure nothing is stored, so the previously saved hasPremium value stays.
            return;
        }

        Log.d("TAG", "Query inventory was successful.");
        // check if we've got the "premium" SKU
        Purchase infGasPurchase = inventory.getPurchase("yearly_subscription_one");
        // Owned means the inventory holds a purchase for this SKU.
        activity.hasPremium = (infGasPurchase != null);
        Log.d("TAG", "User " + (activity.hasPremium ? "HAS" : "DOES NOT HAVE")
                + " Premium.");


        // Both branches commit, so a lapsed subscription also clears the stored flag.
        if (activity.hasPremium) {
            activity.prefsEditor.putBoolean("hasPremium", true);
            activity.prefsEditor.commit();
        } else {
            activity.prefsEditor.putBoolean("hasPremium", false);
            activity.prefsEditor.commit();
        }

    }

}
