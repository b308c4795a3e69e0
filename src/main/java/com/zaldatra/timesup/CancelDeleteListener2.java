package com.zaldatra.timesup;

import android.content.DialogInterface;

/**
 * Cancelling only closes the dialog and leaves the target untouched.
 */
class CancelDeleteListener2 implements DialogInterface.OnClickListener {
    final DeleteClickListener parentListener;

    CancelDeleteListener2(DeleteClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
