/*
 * Cancel button of the add flow's color step; it closes the shared color dialog, so nothing is
 * added although the name is already stored.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class ColorFlowCancelListener implements DialogInterface.OnClickListener {
    final ActivityNameConfirmListener confirmListener;

    ColorFlowCancelListener(ActivityNameConfirmListener confirmListen) {
        confirmListener = confirmListen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        confirmListener.clickListener.fragment.colorPickerDialog.dismiss();
    }
}
