/*
 * Dialog button handler that starts SettingsActivity with the integer extra buyFromApp set to 123,
 * then closes the dialog.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;
import android.content.Intent;

class OpenBuySettingsListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    OpenBuySettingsListener(MainActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The intent is built from the application context but started from the activity, so no
        // new-task flag is needed.
        Intent buyIntent = new Intent(activity.getApplicationContext(), SettingsActivity.class);
        buyIntent.putExtra("buyFromApp", 123);
        activity.startActivity(buyIntent);
        dialog.dismiss();
    }
}
