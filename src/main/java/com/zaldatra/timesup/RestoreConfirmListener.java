/*
 * Confirm button of the restore dialog: imports CSV data through the settings activity, then
 * dismisses the dialog.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class RestoreConfirmListener implements DialogInterface.OnClickListener {
    final RestoreClickListener owner;
    RestoreConfirmListener(RestoreClickListener o) {
        owner = o;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        owner.activity.importCsv();

        dialog.dismiss();
    }
}
