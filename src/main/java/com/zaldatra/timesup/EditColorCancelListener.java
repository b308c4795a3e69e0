/*
 * Cancel button of the edit-color dialog; it only dismisses the dialog and leaves the stored color
 * unchanged.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class EditColorCancelListener implements DialogInterface.OnClickListener {
    final ModActsFragment fragment;

    EditColorCancelListener(ModActsFragment fragmentInit) {
        fragment = fragmentInit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
