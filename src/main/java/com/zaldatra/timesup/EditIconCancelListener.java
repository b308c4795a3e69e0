/*
 * Cancel button of the edit-icon dialog; its dismiss fires the dialog's dismiss listener, which
 * clears the picker preferences.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class EditIconCancelListener implements DialogInterface.OnClickListener {
    final ModActsFragment fragment;

    EditIconCancelListener(ModActsFragment fragmentInit) {
        fragment = fragmentInit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
