/*
 * Dialog button handler that starts SettingsActivity with the integer extra buyFromApp set to 123,
 * then dismisses the dialog.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;
import android.content.Intent;

class OpenPremiumSettingsListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    OpenPremiumSettingsListener(MainActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent buyIntent = new Intent(activity.getApplicationContext(), SettingsActivity.class);
        buyIntent.putExtra("buyFromApp", 123);
        // The activity, not the application context, launches the intent, so it opens in the
        // current task.
        activity.startActivity(buyIntent);
        dialog.dismiss();
    }
}
