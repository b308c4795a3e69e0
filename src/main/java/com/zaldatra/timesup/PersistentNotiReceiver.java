/*
 * Handles broadcasts from the persistent notification: each receipt opens the times database and
 * counts whole days since the earliest recorded start, then acts on the timer. Preferences and the
 * editor are taken from the TimerManager singleton, so state is shared with the rest of the app.
 * For the notification action, an extra of 0 toggles the timer, and any other value starts a
 * recent activity.
 */
package com.zaldatra.timesup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.TimeZone;

public class PersistentNotiReceiver extends BroadcastReceiver {

    SharedPreferences prefs;
    TimesDbHelper dbHelper;
    SharedPreferences.Editor prefsEditor;
    boolean persistentNotification;
    TimerFragment usageTracker;
    TimerManager timerManager;
    ActivityRepository activityRepository;


    /**
     * Days between the earliest stored start and today. It is recomputed on every receipt and only
     * logged.
     */
    int currentPie;

    @Override
    public void onReceive(Context context, Intent intent) {
        Cursor cursor;
        logDebug("RECEIVED");
        // Get DB handler
        dbHelper = new TimesDbHelper(context.getApplicationContext());

        // Set up shared preferences
        activityRepository = ActivityRepository.getInstance(context);
        timerManager = TimerManager.getInstance(context);
        prefs = timerManager.prefs;
        prefsEditor = timerManager.editor;

        persistentNotification = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("persistentNotification", false);
        usageTracker = new TimerFragment();

        // Get day
        cursor = dbHelper.getReadableDatabase().query(
                "timesdb", // table to query
                new String[]{"end", "start", "activity"},  // columns to return
                null,                    // columns for the WHERE clause
                null,                    // values for the WHERE clause
                null,                            // don't group the rows
                null,                            // don't filter by row groups
                "start"                // order
        );
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Rows are sorted by start ascending, so the first row is the earliest. Column 1 is
            // start because of the column order requested. For example, a start on day 19000 with
            // a local day of 19003 gives currentPie 3.
            long currDay = cursor.getLong(1) / 86400000L;
            currentPie = (int) ((getLocalTimeMillis() / 86400000L) - currDay);
        } else {
            currentPie = 0;
        }
        logDebug("currPie " + currentPie);
        logDebug("intent " + intent.getIntExtra("remoteViewExtraParam", 0));
        logDebug(prefs == null);
        logDebug(intent == null);
        logDebug(intent.getAction() == null);

        // Toggle or start the timer from the persistent notification
        if (intent.getAction().equals("com.zaldatra.timesup.ACTION_PERS_NOTI")) {
            logDebug("1");
            // A missing extra also reads as 0 and so toggles.
            if (intent.getIntExtra("remoteViewExtraParam", 0) == 0) {
                logDebug("2");
                if (timerManager.isTiming()) {
                    logDebug("3");
                    timerManager.stopTimer();
                } else {
                    logDebug("4");
                    // Resumes the activity TimerManager reports as current.
                    timerManager.startTimer(timerManager.getCurrentActivity(), "Not");
                }
            } else {
                logDebug("5");
                // The extra indexes the recents array; index 0 is never reached here because 0
                // means toggle.
                timerManager.startTimer(activityRepository.getRecents()[intent.getIntExtra("remoteViewExtraParam", 0)], "Not");
            }
        }
        // Closed only after the action is handled; the cursor is not read past the first row.
        cursor.close();
        dbHelper.close();
    }

    /**
     * Logging wrapper
     */
    public void logDebug(Object message) {
        Log.d("DEBUG", getClass().getSimpleName() + ": " + message.toString());
    }

    // Current time shifted by the default time zone's offset.
    public long getLocalTimeMillis() {
        // Adding the zone offset makes division by a day yield the local calendar day.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) + System.currentTimeMillis();
    }
}
