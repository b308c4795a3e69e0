/*
 * Dialog button handler that dismisses the activity's activityDialog rather than the dialog passed
 * in, then asks the activity to show its share dialog.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;

class ResetClickListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    ResetClickListener(MainActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.activityDialog.dismiss();
        activity.showShareDialog();
    }
}
