/*
 * Forwards a fired reminder alarm to AlarmService: the broadcast's starttime and notiftime extras,
 * which together pick out a target row, are copied onto a service intent that is started through
 * the application context.
 */
package com.zaldatra.timesup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver
{
    int notiftimeIndex = 1, totneededIndex = 2, timeframeIndex = 3, starttimeIndex = 4, repeatingIndex = 5, completedIndex = 6, alarmNotiIndex = 1, activityIndex = 0;
    android.support.v4.app.NotificationCompat.BigTextStyle notificationStyle = new android.support.v4.app.NotificationCompat.BigTextStyle();

    @Override
    public void onReceive(Context context, Intent intent) {
        // hand the target's times on to the service that builds the reminder
        Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmService.class);
        // A missing extra is passed on as 444 or 555, the same defaults AlarmService uses when it
        // reads them back.
        alarmIntent.putExtra("starttime", intent.getLongExtra("starttime", 444));
        alarmIntent.putExtra("notiftime", intent.getLongExtra("notiftime", 555));
        context.getApplicationContext().startService(alarmIntent);
    }
}
