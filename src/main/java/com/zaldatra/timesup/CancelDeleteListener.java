package com.zaldatra.timesup;

import android.content.DialogInterface;

/**
 * Cancelling only closes the dialog. No reminder or list row is removed.
 */
class CancelDeleteListener implements DialogInterface.OnClickListener {

    private final ReminderLongClickListener owner;

    CancelDeleteListener(ReminderLongClickListener owner) {

        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
