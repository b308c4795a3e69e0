/*
 * Button handler of a settings permission dialog: it closes the dialog and asks the activity for
 * storage access.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

// Dialog listener for clicking storage permission dialog
class RequestStoragePermissionListener implements DialogInterface.OnClickListener {

    final SettingsActivity activity;
    /**
     * Forwarded unchanged to requestStoragePermission when the button is clicked.
     */
    final boolean exportPermission;

    RequestStoragePermissionListener(SettingsActivity a, boolean b) {
        activity = a;
        exportPermission = b;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissed first, so the dialog is closed before the permission request starts.
        dialog.dismiss();
        activity.requestStoragePermission(exportPermission);
    }
}
