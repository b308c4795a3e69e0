/*
 * When the auto reminders switch turns on, builds reminders from the target's quantity, with unit
 * code 0, 1 or 2 for hours, days or weeks. In both states it passes the inverse of the switch to
 * setRemindersEnabled.
 */
package com.zaldatra.timesup;

import android.widget.CompoundButton;

class AutoRemindersCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final NewTargetDialog dialog;

    AutoRemindersCheckedListener(NewTargetDialog d) {
        dialog = d;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (dialog.timeUnit == R.plurals.plural_hours)
                dialog.buildReminders(dialog.quantity, 0);
            else if (dialog.timeUnit == R.plurals.plural_days)
                dialog.buildReminders(dialog.quantity, 1);
            else if (dialog.timeUnit == R.plurals.plural_weeks)
                dialog.buildReminders(dialog.quantity, 2);
        }
        dialog.setRemindersEnabled(!isChecked);
    }
}
