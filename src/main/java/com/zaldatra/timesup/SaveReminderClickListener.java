/*
 * OK button handler for the reminder amount dialog. It checks the typed amount and unit against
 * the target being set up, then adds or updates one reminder. Non-numeric input dismisses the
 * dialog without saving. A rejected value shows a Snackbar and returns before the lists are
 * touched. A valid value writes an (amount, unit index) pair to reminderOffsets and a label to the
 * adapter's items at the same index.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v4.util.Pair;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

class SaveReminderClickListener implements DialogInterface.OnClickListener {

    private final AddReminderClickListener owner;
    private final EditText text;
    private final Spinner spinner;
    private final int position;

    SaveReminderClickListener(AddReminderClickListener owner, EditText text, Spinner spinner, int position) {

        this.owner = owner;
        this.text = text;
        this.spinner = spinner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        float amount = 0;

        // Check for empty first
        try {
            // This first parse catches empty or non-numeric text before any view lookup; the catch
            // closes the dialog and saves nothing.
            Float.parseFloat(text.getText().toString());
        } catch (NumberFormatException ex) {
            dialog.dismiss();
            return;
        }

        // Get the remainder of the info.
        Integer unitPosition = spinner.getSelectedItemPosition();
        // Snackbars attach to this layout in the owning NewTargetDialog, not to the alert dialog.
        LinearLayout layout = (LinearLayout) owner.dialog.findViewById(R.id.linLayoutwithsnack);

        // Do some validation
        try {
            amount = Float.parseFloat(text.getText().toString());

            // Zero is rejected in every sentence mode before the mode-specific checks run.
            if (amount == 0) {
                Snackbar.make(layout, R.string.invalidTargetReminderAtZero, Snackbar.LENGTH_LONG).show();
                return;
            }

            // In mode 2 the reminder must be in hours and below 24: 23 hours passes, while 24
            // hours or 1 day is rejected.
            if (owner.dialog.sentenceIndex == 2) {
                if (unitPosition != 0) {
                    Snackbar.make(layout, R.string.invalidTargetReminder, Snackbar.LENGTH_LONG).show();
                    return;
                }
                if (amount >= 24) {
                    Snackbar.make(layout, R.string.invalidTargetReminder, Snackbar.LENGTH_LONG).show();
                    return;
                }
            } else if (owner.dialog.sentenceIndex == 0) {
                // Spinner indexes 0, 1 and 2 mean hours, days and weeks, in UnitSpinnerWatcher's
                // order. The amount is converted to hours, so 2 weeks becomes 336.
                float reminderHours = amount;

                if (unitPosition == 1) {
                    reminderHours = amount * 24;
                } else if (unitPosition == 2) {
                    reminderHours = amount * 24 * 7;
                }

                // The target is converted the same way, and any other timeUnit is taken as hours.
                // A 2-day target is 48 hours, so a 1-day reminder (24) passes and a 2-day one (48)
                // fails.
                float targetHours = owner.dialog.quantity;
                if (owner.dialog.timeUnit == R.plurals.plural_days) {
                    targetHours = owner.dialog.quantity * 24;
                } else if (owner.dialog.timeUnit == R.plurals.plural_weeks) {
                    targetHours = owner.dialog.quantity * 24 * 7;
                }

                if (reminderHours >= targetHours) {
                    Snackbar.make(layout, R.string.invalidTargetReminder, Snackbar.LENGTH_LONG).show();
                    return;
                }
            } else {
                float reminderHours = amount;

                if (unitPosition == 1) {
                    reminderHours = amount * 24;
                } else if (unitPosition == 2) {
                    reminderHours = amount * 24 * 7;
                }

                // Here the target starts at 0 hours and only days or weeks raise it. A 1-week
                // target is 168 hours, so a 6-day reminder (144) passes.
                float targetHours = 0;
                if (owner.dialog.timeUnit == R.plurals.plural_days) {
                    targetHours = owner.dialog.quantity * 24;
                } else if (owner.dialog.timeUnit == R.plurals.plural_weeks) {
                    targetHours = owner.dialog.quantity * 24 * 7;
                }

                if (reminderHours >= targetHours) {
                    Snackbar.make(layout, R.string.invalidTargetReminder, Snackbar.LENGTH_LONG).show();
                    return;
                }
            }
        } catch (NumberFormatException ex) {
            dialog.dismiss();
            return;
        }

        // Now set the thing in the list
        String unitString;
        // The unit word is pluralised for the truncated amount, so 1.5 days uses the form for 1.
        if (unitPosition == 0)
            unitString = owner.dialog.resources.getQuantityString(R.plurals.plural_hours, (int) amount);
        else if (unitPosition == 1) {
            unitString = owner.dialog.resources.getQuantityString(R.plurals.plural_days, (int) amount);
        } else {
            unitString = owner.dialog.resources.getQuantityString(R.plurals.plural_weeks, (int) amount);
        }

        // The dialog is closed before the lists change; every earlier return leaves both lists
        // untouched.
        dialog.dismiss();

        // A position equal to reminderOffsets.size() is the add row. Its item is overwritten with
        // the new label and a fresh add row is appended after it, keeping items one longer than
        // reminderOffsets. With no reminders, saving at 0 turns [add] into [label, add].
        if (position == owner.dialog.reminderOffsets.size()) {
            owner.dialog.reminderOffsets.add(position, new Pair<>(amount, unitPosition));
            // The label uses the float's own text, so 3 hours shows as "3.0" followed by the unit
            // word and time_before.
            owner.dialog.remindersAdapter.items.set(position, amount + " " + unitString + " " + owner.dialog.resources.getString(R.string.time_before));
            owner.dialog.remindersAdapter.items.add(position + 1, owner.dialog.resources.getString(R.string.add_a_reminder));
            owner.dialog.remindersAdapter.notifyItemInserted(position);
        } else {
            // Editing an existing row replaces both entries in place at the same index.
            owner.dialog.reminderOffsets.set(position, new Pair<>(amount, unitPosition));
            owner.dialog.remindersAdapter.items.set(position, amount + " " + unitString + " " + owner.dialog.resources.getString(R.string.time_before));
            owner.dialog.remindersAdapter.notifyItemChanged(position);
        }
    }
}
