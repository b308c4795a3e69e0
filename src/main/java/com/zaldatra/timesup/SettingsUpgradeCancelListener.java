/*
 * A dialog button handler built with the settings activity; a click closes the dialog it belongs
 * to and changes no other state.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog. The activity is not used.
 */
class SettingsUpgradeCancelListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    SettingsUpgradeCancelListener(SettingsActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
