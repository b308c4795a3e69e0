/*
 * Cancel button of the delete-all-targets confirmation; it dismisses the dialog and deletes
 * nothing.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class DeleteAllTargetsCancelListener implements DialogInterface.OnClickListener {
    final DeleteAllClickListener owner;
    DeleteAllTargetsCancelListener(DeleteAllClickListener o) {
        owner = o;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
