/*
 * Dialog button handler that closes whatever dialog it is attached to, for any button index passed
 * in.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class AcknowledgementsDismissListener implements DialogInterface.OnClickListener {

    final AcknowledgementsClickListener owner;

    AcknowledgementsDismissListener(AcknowledgementsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }
}
