/*
 * Text watcher that relabels the unit spinner so each unit word agrees in number with the amount
 * typed into the reminder field.
 */
package com.zaldatra.timesup;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

class UnitSpinnerWatcher implements TextWatcher {

    private final AddReminderClickListener owner;
    private final EditText text;
    private final Spinner spinner;

    UnitSpinnerWatcher(AddReminderClickListener owner, EditText text, Spinner spinner) {

        this.owner = owner;
        this.text = text;
        this.spinner = spinner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        int amount;
        try {
            // Truncates the field's value as HoursTextWatcher does: "1.5" counts as 1, and empty
            // or non-numeric text counts as 0.
            amount = (int) Float.parseFloat(text.getText().toString());
        } catch (NumberFormatException ex) {
            amount = 0;
        }

        // Update the dropdown.
        String[] items = {owner.dialog.resources.getQuantityString(R.plurals.plural_hours, amount),
                owner.dialog.resources.getQuantityString(R.plurals.plural_days, amount),
                owner.dialog.resources.getQuantityString(R.plurals.plural_weeks, amount),};

        // The item order here, with 0 for hours, 1 for days and 2 for weeks, is the index order
        // SaveReminderClickListener converts by. AddReminderClickListener also depends on it when
        // restoring a saved unit.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(owner.dialog,
                android.R.layout.simple_spinner_item, items);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The selection is read before the adapter is replaced and reapplied afterwards, so the
        // chosen unit survives each relabel.
        int spinnerPosition = spinner.getSelectedItemPosition();
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(spinnerPosition);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
