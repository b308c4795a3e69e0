/*
 * Opens an amount-and-unit dialog for a tapped reminder row, using the builder and inflater handed
 * in. The tapped row's adapter position decides both the prefilled values and which list entry
 * gets written. The OK button passes that position to SaveReminderClickListener, and Cancel goes
 * to DismissReminderListener. The created dialog is stored in the NewTargetDialog's dialog field.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class AddReminderClickListener implements View.OnClickListener {

    final NewTargetDialog dialog;

    private final AlertDialog.Builder builder;
    private final LayoutInflater inflater;

    AddReminderClickListener(NewTargetDialog dialog, AlertDialog.Builder builder, LayoutInflater inflater) {

        this.dialog = dialog;
        this.builder = builder;
        this.inflater = inflater;
    }

    @Override
    public void onClick(View view) {

        int position = dialog.remindersRecycler.getChildAdapterPosition(view);
        // The title is chosen by comparing the row's visible label with the add_a_reminder string,
        // not by the row's position.
        if (((TextView) view).getText().toString().equals(dialog.resources.getString(R.string.add_a_reminder)))
            builder.setTitle(R.string.dialog_add_reminder);
        else
            builder.setTitle(R.string.dialog_reminders);

        View custom = inflater.inflate(R.layout.amount_dialog, null);
        EditText amountEdit = (EditText) custom.findViewById(R.id.amount_dialog_text);
        amountEdit.requestFocus();
        Spinner amount_unit_spinner = (Spinner) custom.findViewById(R.id.spinner_amount);

        // Adjust spinner depending on how many things we're talking about
        amountEdit.addTextChangedListener(new UnitSpinnerWatcher(this, amountEdit, amount_unit_spinner));

        // The reminder list always has one more row than reminderOffsets, and that extra last row
        // is the add row. With two saved reminders, position 2 is the add row and gets
        // defaultQuantity.
        if (position == dialog.reminderOffsets.size()) {
            amountEdit.setText(String.valueOf(dialog.defaultQuantity));
        } else {
            if (!dialog.reminderOffsets.isEmpty()) {
                // The watcher was attached before this setText, so it has already relabelled the
                // spinner. Only after that is the stored unit index selected.
                amountEdit.setText(String.valueOf(dialog.reminderOffsets.get(position).first));
                amount_unit_spinner.setSelection(dialog.reminderOffsets.get(position).second);
            } else
                amountEdit.setText(String.valueOf(dialog.defaultQuantity));
        }

        builder.setView(custom);
        builder.setPositiveButton(android.R.string.ok, new SaveReminderClickListener(this, amountEdit, amount_unit_spinner, position));
        builder.setNegativeButton(android.R.string.cancel, new DismissReminderListener(this));

        dialog.dialog = builder.create();
        // Forces the soft keyboard open so the focused amount field can be typed into straight
        // away.
        dialog.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.dialog.show();
    }
}
