/*
 * Positive button of a SettingsActivity confirmation dialog: starts the activity's billing setup
 * through initBilling, then dismisses the dialog.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    ConfirmDialogClickListener(SettingsActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.initBilling();
        dialog.dismiss();

    }

}
