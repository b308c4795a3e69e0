/*
 * Closes the delete confirmation dialog; the activity list and store stay as they were.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

//listeners for dialog responses
class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteButtonListener outer;

    DeleteCancelListener(DeleteButtonListener p) {
        outer = p;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
