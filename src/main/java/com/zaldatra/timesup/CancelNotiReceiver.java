/*
 * Used as the reminder notification's delete intent: setting NEW_NOTI back to true makes
 * AlarmService's next reminder build a fresh notification and restart its count at one.
 */
package com.zaldatra.timesup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class CancelNotiReceiver extends BroadcastReceiver
{
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        prefs = context.getSharedPreferences("com.zaldatra.timesup", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("NEW_NOTI", true);
        prefsEditor.commit();
    }
}
