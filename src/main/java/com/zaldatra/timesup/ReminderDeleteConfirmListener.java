/*
 * OK button handler for the delete confirmation. It removes the reminder at the captured position
 * from the NewTargetDialog's state and list.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class ReminderDeleteConfirmListener implements DialogInterface.OnClickListener {

    private final ReminderLongClickListener owner;
    private final int position;

    ReminderDeleteConfirmListener(ReminderLongClickListener owner, int position) {

        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // onReminderRemoved runs before either list drops its entry. items and reminderOffsets
        // then lose the same index together, so the two stay aligned.
        owner.dialog.onReminderRemoved(position);
        owner.dialog.remindersAdapter.items.remove(position);
        owner.dialog.reminderOffsets.remove(position);
        // The adapter is notified only after both removals, so it sees the new size.
        owner.dialog.remindersAdapter.notifyItemRemoved(position);
    }
}
