/*
 * Text watcher that keeps an hours label's pluralised word in step with the number typed into an
 * edit field.
 */
package com.zaldatra.timesup;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * TextWatcher that automatically updates the plural.
 */
class HoursTextWatcher implements TextWatcher {

    private final NewTargetDialog dialog;
    private final EditText text;
    private final TextView hoursView;

    HoursTextWatcher(NewTargetDialog dialog, EditText text, TextView hoursView) {

        this.dialog = dialog;
        this.text = text;
        this.hoursView = hoursView;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        int amount;
        try {
            // Reads the field rather than s and truncates toward zero, so "2.7" picks the plural
            // form for 2 and "0.5" the form for 0.
            amount = (int) Float.parseFloat(text.getText().toString());
        } catch (NumberFormatException ex) {
            // Empty or non-numeric text, such as a lone ".", counts as 0 rather than throwing.
            amount = 0;
        }
        hoursView.setText(dialog.resources.getQuantityString(R.plurals.plural_hours, amount));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
