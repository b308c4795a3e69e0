package com.zaldatra.timesup;

import android.view.View;

//save clicked
class NewTargetSaveListener implements View.OnClickListener {
    //listener for save button
    final NewTargetDialog dialog;

    NewTargetSaveListener(NewTargetDialog d) {
        dialog = d;
    }

    @Override
    public void onClick(View view) {
        // Inputs are read before the premium check, so a save uses the current values.
        dialog.readInputs();
        //make sure user has primary premium on free
        boolean premiumSession = dialog.prefs.getLong("PREMIUM_EXTRA_DAYS", 0) > System.currentTimeMillis
                ();
        // Paid features start 30 days after install. The 1000L keeps 2,592,000,000 ms from
        // overflowing int.
        boolean isFree = (System.currentTimeMillis() - dialog.installTime) > (1000L * 60 * 60 * 24 * 30);
        // Prompt only when past 30 days, with no purchase flag and no unexpired extra-days time.
        if (isFree && dialog.prefs.getBoolean("hasPremium", false) == false && premiumSession == false)
            dialog.showPremiumPrompt();
        else {
            if (dialog.businessMode)
                dialog.saveTarget();
            else
                dialog.saveBusinessTarget();
        }
    }
}
