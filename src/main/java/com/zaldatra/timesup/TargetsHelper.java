/*
 * Stores targets in the targetsdb table and turns them into exact wall-clock alarms delivered to
 * AlarmReceiver. The business mode is read from shared preferences once, in the constructor; it is
 * written into every inserted row and filters loadTargets, so a later change of USING_BUSINESS is
 * seen only by a new instance. loadTargets reads the targets of one start time in notiftime order
 * and calls scheduleAlarm for each one not yet completed. cancelAlarm removes an alarm given the
 * id it was scheduled under.
 */
package com.zaldatra.timesup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import java.util.Date;

public class TargetsHelper{

    TimesDbHelper dbHelper;

    Cursor cursor;

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    SharedPreferences prefs;

    Context context;

    /**
     * 1 when USING_BUSINESS is set, else 0, matching the values stored in the business column.
     */
    int businessMode;

    SharedPreferences.Editor prefsEditor;

    TimerManager appPrefs;

    public TargetsHelper(Context mContext, TimesDbHelper dbHelp) {
        dbHelper = dbHelp;
        context = mContext;
        appPrefs = TimerManager.getInstance(mContext);
        prefs = appPrefs.prefs;
        prefsEditor = appPrefs.editor;
        if(prefs.getBoolean("USING_BUSINESS", false)){
            businessMode = 1;
        }else{
            businessMode = 0;
        }
    }

    public void scheduleAlarm(long notificationTime, long startTime) {
        log("notiftime at helper "+ notificationTime);
        log("startTime at helper " +startTime);
        // ALARM MANAGER ASSIGNMENT
        alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context.getApplicationContext(),AlarmReceiver.class);
        intent.putExtra("notiftime", notificationTime);
        intent.putExtra("starttime", startTime);
        // Uses the notification time cast to int as the request code; cancelAlarm must pass that
        // same int, since PendingIntent matching ignores the extras.
        pendingIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(), (int)notificationTime, intent, 0);
        // setExact only exists from KitKat, where plain set became inexact; RTC fires on
        // wall-clock time and does not wake the device.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC, notificationTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC, notificationTime, pendingIntent);
        }

    }

    public void cancelAlarm(int alarmId) {
        // Cancels the alarm registered under this id
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Rebuilds an intent equal to the scheduled one (same component; extras are not needed for
        // matching), so the system returns the matching PendingIntent to cancel.
        pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, 0);
        alarmManager.cancel(pendingIntent);
    }

    /** Loads targets for the indicated time slot*/
    public void loadTargets(final long startTime){
        String[] columns = {
                "activity",
                "notiftime",
                "totneeded",
                "timeframe",
                "starttime",
                "repeating",
                "completed"
        };
        cursor = dbHelper.getWritableDatabase().query(
                "targetsdb",
                columns,
                "starttime = " + startTime +" AND "+
                        "business = " + businessMode,
                null,
                null,
                null,
                "notiftime");
        // Columns are read by their position in the columns array: 1 notiftime, 3 timeframe, 5
        // repeating, 6 completed. The loop walks rows in notiftime order and stops after the last;
        // an empty result goes straight to close.
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++){
                log("set at " + new Date(cursor.getLong(1)));

                if(cursor.getString(5).equals("yes")){//repeating = yes
                }
                float timeframe = cursor.getFloat(3);
                long afTime = (long) (3.6e6f*timeframe);

                // Only targets whose completed value is exactly "no" are scheduled, each tagged
                // with this slot's start time.
                if(cursor.getString(6).equals("no")) {//not completed
                    scheduleAlarm(cursor.getLong(1), startTime);
                }

                if(cursor.isLast()){
                    break;
                }else {
                    cursor.moveToNext();
                }

            }
        }
        cursor.close();
    }

    public void insertTarget(final int activity,final long notiftime,
                             final float totneeded, final float timeframe,
                             final long start, final String repeating, final String completed, final String infoString){
        // Every value, including businessMode, is bound as a string through the placeholders;
        // String.valueOf turns a null repeating, completed or infoString into the text "null".
        dbHelper.getWritableDatabase().execSQL("INSERT INTO targetsdb (activity, notiftime, " +
                "totneeded, timeframe, starttime, repeating, completed, infoString, business) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{
                        String.valueOf(activity),
                        String.valueOf(notiftime),
                        String.valueOf(totneeded),
                        String.valueOf(timeframe),
                        String.valueOf(start),
                        String.valueOf(repeating),
                        String.valueOf(completed),
                        String.valueOf(infoString),
                        String.valueOf(businessMode)
                });
    }

    /**
     * x must not be null, since toString is called on it.
     */
    public static void log (Object x){
        Log.d("DEBUG", "TargetsHelper: " +x.toString());
    }


}
