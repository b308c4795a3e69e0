/*
 * Long-press handler for reminder rows that asks for confirmation before a delete. Any row except
 * the trailing add row opens a delete dialog from the shared builder. That dialog's OK button
 * carries the row's position to ReminderDeleteConfirmListener. Long-pressing the add row shows a
 * toast instead.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

class ReminderLongClickListener implements View.OnLongClickListener {

    final NewTargetDialog dialog;
    private final AlertDialog.Builder builder;
    private final LayoutInflater inflater;


    ReminderLongClickListener(NewTargetDialog dialog, AlertDialog.Builder builder, LayoutInflater inflater) {

        this.dialog = dialog;
        this.builder = builder;
        this.inflater = inflater;
    }

    @Override
    public boolean onLongClick(View view) {

        int position = dialog.remindersRecycler.getChildAdapterPosition(view);

        // The last item is the add row. With items [a, b, add], positions 0 and 1 open the dialog,
        // and position 2 shows the toast.
        if (position + 1 != dialog.remindersAdapter.items.size()) {

            builder.setTitle(R.string.deleteSavedTitle);
            View custom = inflater.inflate(R.layout.delete_dialog, null);
            ((TextView) custom.findViewById(R.id.deleteReminders)).setText(R.string.deleteReminderDialog);
            builder.setView(custom);
            builder.setPositiveButton(android.R.string.ok, new ReminderDeleteConfirmListener(this, position));
            builder.setNegativeButton(android.R.string.cancel, new ReminderDeleteCancelListener(this));

            // The new dialog takes the dialog slot in NewTargetDialog, the same slot
            // AddReminderClickListener writes.
            dialog.dialog = builder.create();
            dialog.dialog.show();
        } else {
            Toast.makeText(dialog.getApplicationContext(), R.string.clickToAdd, Toast.LENGTH_LONG).show();
        }

        // Returning false reports the long press as not consumed.
        return false;
    }
}
