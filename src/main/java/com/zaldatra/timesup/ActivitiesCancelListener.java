/*
 * Cancel button handler for the hidden-activities dialog built by ModifyActivitiesClickListener;
 * clicking it only dismisses the dialog.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class ActivitiesCancelListener implements DialogInterface.OnClickListener {
    final ModifyActivitiesClickListener owner;

    ActivitiesCancelListener(ModifyActivitiesClickListener a) {
        owner = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
