/*
 * Cancel button of the add flow's name step; it closes the name dialog before any name is stored,
 * so the flow ends with nothing saved.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class NameFlowCancelListener implements DialogInterface.OnClickListener {
    final AddActivityClickListener clickListener;

    NameFlowCancelListener(AddActivityClickListener clickListen) {
        clickListener = clickListen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.fragment.textPickerDialog.dismiss();
    }
}
