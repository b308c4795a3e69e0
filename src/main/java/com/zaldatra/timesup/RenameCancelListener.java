/*
 * Closes the rename dialog without calling setName, so the stored activity name stays unchanged.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

//callback to dismiss dialog
class RenameCancelListener implements DialogInterface.OnClickListener {
    final ModActsFragment fragment;

    RenameCancelListener(ModActsFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
