package com.zaldatra.timesup;

import android.view.View;

//submit clicked for new target
class NewTargetSubmitListener implements View.OnClickListener {
    final NewTargetDialog dialog;

    NewTargetSubmitListener(NewTargetDialog d) {
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        // Inputs are read before the premium check, so a save uses the current values.
        dialog.readInputs();
        //make sure user has primary premium on free
        boolean premiumSession = dialog.prefs.getLong("PREMIUM_EXTRA_DAYS", 0) > System.currentTimeMillis
                ();
        // Paid features start 30 days after install. The 1000L keeps the product from overflowing
        // int.
        boolean isFree = (System.currentTimeMillis() - dialog.installTime) > (1000L * 60 * 60 * 24 *
                30);
        if (isFree && dialog.prefs.getBoolean("hasPremium", false) == false &&
                premiumSession == false)
            dialog.showPremiumPrompt();
        else {
            // Business mode saves through saveBusinessTarget, otherwise saveTarget.
            if (dialog.businessMode)
                dialog.saveBusinessTarget();
            else
                dialog.saveTarget();
        }
    }
}
