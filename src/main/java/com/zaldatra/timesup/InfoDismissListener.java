/*
 * Closes the target info dialog when its cancel button is pressed, and does nothing else.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class InfoDismissListener implements DialogInterface.OnClickListener {
    final InfoClickListener parentListener;

    InfoDismissListener(InfoClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
