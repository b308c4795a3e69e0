package com.zaldatra.timesup;

import android.content.DialogInterface;

class DurationDialogListener
        implements DialogInterface.OnClickListener
{

    final MainActivity activity;

    DurationDialogListener(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // which is the index of the tapped item. Day, Week and Month pass 1, 7 and 30 days to
        // buildDaysStatement. Custom dismisses, opens the activity picker and sets pickerDirty. Any other
        // index stores the error string.
        switch(which)
        {
            case 0: // Day
                activity.shareText = activity.buildDaysStatement(1);
                activity.pickerDirty = false;
                break;
            case 1: // Week
                activity.shareText = activity.buildDaysStatement(7);
                activity.pickerDirty = false;
                break;
            case 2: // Month
                activity.pickerDirty = false;
                activity.shareText = activity.buildDaysStatement(30);
                break;
            case 3: // Custom
                dialog.dismiss();
                activity.showActivityPicker();
                activity.pickerDirty = true;
                break;
            default:
                activity.pickerDirty = false;
                activity.shareText = activity.resources.getString(R.string.errorStringShare);
                break;
        }
    }
}
