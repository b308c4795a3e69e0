package com.zaldatra.timesup;

import android.view.View;

//right arrow clicked for new target
class NewTargetRightArrowListener implements View.OnClickListener {
    final NewTargetDialog dialog;

    NewTargetRightArrowListener(NewTargetDialog d) {
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        // The install time is read before the premium check.
        dialog.loadInstallTime();
        //make sure user has primary premium on free
        boolean premiumSession = dialog.preferences.getLong("PREMIUM_EXTRA_DAYS", 0) > System.currentTimeMillis
                ();
        // Paid features start 30 days after install. The 1000L keeps the product from overflowing
        // int.
        boolean isFree = (System.currentTimeMillis() - dialog.firstInstallTime) > (1000L * 60 * 60 * 24 *
                30);
        if (isFree && dialog.preferences.getBoolean("hasPremium", false) == false &&
                premiumSession == false)
            dialog.showUpgradeDialog();
        else {
            // Right-to-left layouts step back, others forward.
            if (dialog.isRightToLeft)
                dialog.previousSentence();
            else
                dialog.nextSentence();
        }
    }
}
