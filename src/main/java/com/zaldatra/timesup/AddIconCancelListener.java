/*
 * Cancel button of the add flow's icon step; it dismisses the icon dialog, whose dismiss listener
 * then clears the stored picker selection.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class AddIconCancelListener implements DialogInterface.OnClickListener {
    final IconStepAfterColorListener stepListener;

    AddIconCancelListener(IconStepAfterColorListener stepListen) {
        stepListener = stepListen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        stepListener.confirmListener.clickListener.fragment.iconPickerDialog.dismiss();
    }
}
