/*
 * Keeps the unit spinner's hour, day and week labels in the plural form that fits the number typed
 * in the amount field. Each text change rebuilds the adapter from plural resources and restores
 * the selected position.
 */
package com.zaldatra.timesup;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

class AmountTextWatcher implements TextWatcher {
    //text watcher for amount edittext
    final NewTargetDialog dialog;
    final EditText text;
    final Spinner spinner;

    AmountTextWatcher(NewTargetDialog b, EditText a, Spinner s) {
        dialog = b;
        text = a;
        spinner = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int quantity;

        // The integer part picks the plural, so "1.5" uses the form for 1, and empty or
        // non-numeric text counts as 0.
        try {
            quantity = (int) Float.parseFloat(text.getText().toString());
        } catch (NumberFormatException e) {
            quantity = 0;
        }

        //setup the choices of units (plurals and numerics)
        String[] spinnerItems = {
                dialog.resources.getQuantityString(R.plurals.plural_hours, quantity),
                dialog.resources.getQuantityString(R.plurals.plural_days, quantity),
                dialog.resources.getQuantityString(R.plurals.plural_weeks, quantity)
        };

        //correct item to selected remains
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(dialog,
                android.R.layout.simple_spinner_item, spinnerItems);
        spinnerArrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        // Setting a new adapter resets the selection, so the position is read first and restored
        // after. The label order must stay hours, days, weeks to match AmountDialogOkListener.
        int cachedItem = spinner.getSelectedItemPosition();
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(cachedItem); //switch selection back to saved item
    }

    @Override
    public void beforeTextChanged(CharSequence s,
                                  int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
