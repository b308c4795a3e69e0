/*
 * Closes the clicked dialog for the cancel button; no NewTargetDialog field is changed, so earlier
 * choices remain.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

//amount/units diag callbacks
class NewTargetCancelListener implements DialogInterface.OnClickListener {
    //listener for cancel button
    final NewTargetDialog dialog;

    NewTargetCancelListener(NewTargetDialog d) {
        dialog = d;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
