/*
 * Stores the unit picked in a days/weeks choice dialog into timeUnit.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class UnitChoiceListener implements DialogInterface.OnClickListener {
    //listener for unit diag
    final NewTargetDialog dialog;

    UnitChoiceListener(NewTargetDialog d) {
        dialog = d;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item index 0 is days and index 1 is weeks, so the list shown must use that order; hours
        // cannot be picked here.
        Integer[] unitChoices = {
                R.plurals.plural_days,
                R.plurals.plural_weeks
        };
        this.dialog.timeUnit = unitChoices[which];
    }
}
