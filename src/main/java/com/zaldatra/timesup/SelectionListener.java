/*
 * Dialog choice handler that stores the tapped item's index in the NewTargetDialog's selectedIndex
 * and does nothing else.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class SelectionListener implements DialogInterface.OnClickListener {

    private final NewTargetDialog dialog;

    SelectionListener(NewTargetDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        this.dialog.selectedIndex = which;
    }
}
