/*
 * Cancel button handler for a target deletion dialog; it closes the dialog passed to it and keeps
 * the parent delete listener it was built with.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

/**
 * Cancelling only closes the dialog and leaves the target untouched.
 */
class TargetDeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteClickListener parentListener;

    TargetDeleteCancelListener(DeleteClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
