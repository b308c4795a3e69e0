/*
 * Cancel button handler for the reminder amount dialog; it only dismisses the dialog, leaving
 * reminders and the list unchanged.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class DismissReminderListener implements DialogInterface.OnClickListener {

    private final AddReminderClickListener owner;

    DismissReminderListener(AddReminderClickListener owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        dialog.dismiss();
    }
}
