/*
 * Cancel button of the restore confirmation dialog; it dismisses the dialog and imports nothing.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class RestoreCancelListener implements DialogInterface.OnClickListener {
    final RestoreClickListener owner;
    RestoreCancelListener(RestoreClickListener o) {
        owner = o;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
