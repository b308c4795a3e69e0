package com.zaldatra.timesup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Starts BootService when the device has booted, to re-arm alarms, reminders and geofences. */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, BootService.class));
    }
}
