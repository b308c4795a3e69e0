/*
 * Cancel button handler for the reminder delete confirmation; it dismisses the dialog, so the
 * reminder and its offset stay in place.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class ReminderDeleteCancelListener implements DialogInterface.OnClickListener {

    private final ReminderLongClickListener owner;

    ReminderDeleteCancelListener(ReminderLongClickListener owner) {

        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
