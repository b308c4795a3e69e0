package com.zaldatra.timesup;

import android.util.Log;

import com.zaldatra.billing.BillingHelper;
import com.zaldatra.billing.IabResult;
import com.zaldatra.billing.Purchase;

/**
 * Handles the end of a purchase flow. Only the yearly_subscription_one SKU changes any state.
 */
class PurchaseFinishedListener implements BillingHelper.OnIabPurchaseFinishedListener {
    final SettingsActivity activity;

    PurchaseFinishedListener(SettingsActivity a) {
        activity = a;
    }

    @Override
    public void onPurchaseFinished(IabResult result, Purchase purchase) {
        Log.d("TAG", "Purchase finished: " + result + ", purchase: " + purchase);

        // if we were disposed of in the meantime, quit.
        if (activity.billingHelper == null) return;

        if (result.isFailure()) {
            return;
        }
        Log.d("TAG", "Purchase successful.");

        if (purchase.getSku().equals("yearly_subscription_one")) {
            Log.d("TAG", "Infinite gas subscription purchased.");
            activity.hasPremium = true;

            // hasPremium was just set to true, so the title is always premiumOn here. The status
            // entry exists only in the trial layout.
            if (activity.premiumStatusPref != null) {
                activity.premiumStatusPref.setTitle(activity.hasPremium ?
                        activity.resources.getString(R.string.premiumOn) : activity
                        .resources.getString(R.string.premiumOff));
            }

            Analytics.logPurchase(activity, 200, "yearly_sub");
            // Persisted so later "hasPremium" preference checks, such as the 30-day gates in the
            // settings listeners, see the purchase.
            activity.prefsEditor.putBoolean("hasPremium", true);
            activity.prefsEditor.commit();
        }
    }
}
