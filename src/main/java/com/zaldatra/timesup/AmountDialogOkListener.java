/*
 * Applies the choice from the amount/units dialog to the shared NewTargetDialog fields amount,
 * quantity and timeUnit, picked by mode. Mode 1 only applies the proportion choice, mode 2 reads
 * the amount and mode 3 reads the timespan and its unit. Every mode then refreshes the sentence,
 * applies the proportion choice and closes the clicked dialog.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

class AmountDialogOkListener implements DialogInterface.OnClickListener {
    //callback definition for amount/units dialog
    final NewTargetDialog dialog;
    final int mode;
    final View view;

    AmountDialogOkListener(NewTargetDialog d, int m, View v) {
        dialog = d;
        mode = m;
        view = v;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 1:
                this.dialog.applyProportionChoice();
                break;
            case 2:
                EditText amountInput = (EditText) view.findViewById(R.id.amount_dialog_text);
                // The catch is empty, so unparsable or empty text leaves the earlier amount in
                // place.
                try {
                    this.dialog.amount = Float.parseFloat(amountInput.getText().toString());
                } catch (NumberFormatException e) {

                }
                break;
            case 3:
                EditText amountInput2 = (EditText) view.findViewById(R.id.amount_dialog_text);
                Spinner unitSpinner = (Spinner) view.findViewById(R.id.spinner_amount);
                try {
                    this.dialog.quantity = Float.parseFloat(amountInput2.getText().toString());
                } catch (NumberFormatException e) {

                }
                // This order must match the spinner's hours, days, weeks labels, since the
                // selected position indexes this array.
                Integer[] unitChoices = {
                        R.plurals.plural_hours,
                        R.plurals.plural_days,
                        R.plurals.plural_weeks
                };
                this.dialog.timeUnit = unitChoices[unitSpinner.getSelectedItemPosition()];
                break;
        }

        //apply constraints and coercion on input
        if (mode == 2 || mode == 3) {
            //make sure no units exceed the set timespan before completion
            float adjHours = this.dialog.quantity; //the total hours target
            // Example: 2 days gives 48 hours. An amount of 50 then makes mode 2 set the target to
            // 50 hours, while mode 3 cuts the amount to 48.0. Mode 3 truncates to one decimal, so
            // 1.57 hours becomes 1.5.
            if (this.dialog.timeUnit == R.plurals.plural_days)
                adjHours *= 24; //convert to hours value
            else if (this.dialog.timeUnit == R.plurals.plural_weeks)
                adjHours *= 24 * 7;
            //if current setting exceeds hourly target, coerce

            if (this.dialog.amount > adjHours) {
                if (mode == 2) {
                    this.dialog.quantity = this.dialog.amount;
                    this.dialog.timeUnit = R.plurals.plural_hours;
                } else if (mode == 3) {
                    this.dialog.amount = ((int) (adjHours * 10)) / 10.0F;
                }
            }
        }

        //re-apply the current switch state
        this.dialog.autoRemindersSwitch.setChecked(
                this.dialog.autoRemindersSwitch.isChecked());

        this.dialog.refreshSentence();
        this.dialog.applyProportionChoice();
        // This is the clicked DialogInterface parameter, not the NewTargetDialog field.
        dialog.dismiss();
    }
}
