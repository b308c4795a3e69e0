/*
 * Dialog button handler that closes the dialog it belongs to, ignoring which button was pressed.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    DismissDialogListener(MainActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
