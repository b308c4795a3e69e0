package com.zaldatra.timesup;

import android.content.DialogInterface;

class DeleteCancelListener2 implements DialogInterface.OnClickListener {
    final DeleteAllClickListener owner;
    DeleteCancelListener2(DeleteAllClickListener o) {
        owner = o;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel only closes the dialog.
        dialog.dismiss();
    }
}
