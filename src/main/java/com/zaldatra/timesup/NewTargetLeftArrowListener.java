package com.zaldatra.timesup;

import android.view.View;

//left arrow clicked
class NewTargetLeftArrowListener implements View.OnClickListener {
    //listener for the left arrow
    final NewTargetDialog dialog;

    NewTargetLeftArrowListener(NewTargetDialog d) {
        dialog = d;
    }

    @Override
    public void onClick(View view) {
        // The install time is read before the premium check.
        dialog.loadInstallTime();
        //make sure user has primary premium on free
        boolean premiumSession = dialog.preferences.getLong("PREMIUM_EXTRA_DAYS", 0) > System.currentTimeMillis
                ();
        // Paid features start 30 days after install. The 1000L keeps 2,592,000,000 ms from
        // overflowing int.
        boolean isFree = (System.currentTimeMillis() - dialog.firstInstallTime) > (1000L * 60 * 60 * 24 * 30);
        // Prompt only when past 30 days, with no purchase flag and no unexpired extra-days time.
        if (isFree && dialog.preferences.getBoolean("hasPremium", false) == false && premiumSession == false)
            dialog.showUpgradeDialog();
        else {
            if (dialog.isRightToLeft)
                dialog.nextSentence();
            else
                dialog.previousSentence();
        }
    }
}
