package com.zaldatra.timesup;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {

    final AcknowledgementsClickListener owner;

    DismissDialogListener2(AcknowledgementsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only closes the dialog; nothing else is changed.
        dialog.dismiss();
    }
}
