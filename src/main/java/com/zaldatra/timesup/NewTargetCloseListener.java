package com.zaldatra.timesup;

import android.content.DialogInterface;

class NewTargetCloseListener implements DialogInterface.OnClickListener {
    //close button for premium dialog
    final NewTargetDialog dialog;

    NewTargetCloseListener(NewTargetDialog d) {
        dialog = d;
    }

    //close saved block
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the premium prompt only. The target is not saved.
        dialog.dismiss();
    }
}
