/*
 * Starts and stops the timer automatically from five broadcasts, chosen by intent action: Wi-Fi
 * connection changes, geofence transitions, GPS being switched off, activity-recognition results,
 * and time-of-day alarms. Each source looks up a row of the smarttimers table for the current
 * profile, given by businessFlag. It then starts TimerManager with a tag made of a three-letter
 * source prefix plus the row id, and calls recordActivityEnd. That method merges the new session
 * into the previous timesdb row when the same activity ended shortly before. onReceive must fill
 * the fields first, because the helpers read dbHelper, businessFlag, stateManager and prefsEditor.
 */
package com.zaldatra.timesup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class WifiGpsSmartRecogReceiver extends BroadcastReceiver {

    TimesDbHelper dbHelper;
    SharedPreferences prefs;
    TimerManager stateManager;
    SharedPreferences.Editor prefsEditor;
    /**
     * Used only inside findActivityBySsid, which closes it before returning.
     */
    Cursor smartTimersCursor;
    /**
     * 1 for the business profile, 0 otherwise. Set on every broadcast and used to filter every
     * smarttimers and timesdb query.
     */
    int businessFlag;
    /**
     * Sentinel returned by findActivityIndex and findActivityBySsid when nothing matches.
     */
    int NO_ACTIVITY = 999999999;
    /**
     * One day in milliseconds. Time-of-day alarms are re-armed this far ahead.
     */
    long dayMillis = 86400000;
    long minuteMillis = 60000;
    /**
     * Written by findActivityBySsid on a match and read to build the Wi-Fi started-by tag.
     */
    int matchedRowId = -1;
    ActivityRepository activityRepository;

    @Override
    public void onReceive(Context context, Intent intent) {
        new MainActivity().prepareDatabase(context);
        dbHelper = new TimesDbHelper(context);
        activityRepository = ActivityRepository.getInstance(context);
        stateManager = TimerManager.getInstance(context);
        // These are TimerManager's own preferences and editor, so keys written here are the ones
        // TimerManager reads.
        prefs = stateManager.prefs;
        prefsEditor = stateManager.editor;

        // Check if using business
        if (prefs.getBoolean("USING_BUSINESS", false)) {
            businessFlag = 1;
        } else {
            businessFlag = 0;
        }

        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null)
            {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();

                if(networkInfo.isConnected()) {
                    String SSID = info.getSSID();
                    // Remember the SSID of the network just connected to
                    prefsEditor.putString("LASTWIFI", SSID);
                    // LASTWIFI keeps the SSID exactly as getSSID returned it, including quotes.
                    // The disconnect branch below relies on this.
                    prefsEditor.commit();
                    if (SSID.equals("")) SSID = "nossid";
                    // Strip the surrounding quotes from the SSID
                    SSID = SSID.substring(1, SSID.length()-1);

                    // Each findActivityBySsid call runs a new query and resets matchedRowId to the
                    // matched row.
                    if (findActivityBySsid(SSID) != NO_ACTIVITY) {
                        // If user is already timing this act, stop recognition
                        if (stateManager.isTiming() && stateManager.getCurrentActivity() == findActivityBySsid(SSID)) {
                            return;
                        }

                        // An activity is only started when it is among the recents.
                        if (findActivityIndex(findActivityBySsid(SSID)) != NO_ACTIVITY) {
                            // The start is captured before startTimer so recordActivityEnd
                            // measures the gap from the previous row to this start.
                            long start = getTimeWithZoneOffset();
                            stateManager.startTimer(findActivityBySsid(SSID), "Wif" + matchedRowId);
                            recordActivityEnd(findActivityBySsid(SSID), start);
                        }
                    }

                }
                // Stop the smart timer when leaving its network
                if (!networkInfo.isConnected() ||
                        (networkInfo.isConnected() && !info.getSSID().equals(prefs.getString("LASTWIFI", "defaultString")))) {
                    // Effectively reached on disconnect only. On connect, LASTWIFI was just set to
                    // the same getSSID value, so the SSID comparison fails.
                    if (prefs.getString("LASTWIFI", "defaultString").length() > 0){
                        // Same quote stripping as above, applied to the previously connected
                        // network's stored SSID.
                        String SSID = prefs.getString("LASTWIFI", "defaultString").substring(1, prefs.getString("LASTWIFI", "defaultString").length()-1);
                        // The timer stops only if it is running the activity tied to the network
                        // just left.
                        if (stateManager.isTiming() && findActivityBySsid(SSID) == stateManager.getCurrentActivity()){
                            stateManager.stopTimer();
                        }
                    }
                }

            }
        }

        /*
            Geofence Recognition
         */

        if (intent.getAction().equals("com.zaldatra.timesup.ACTION_RECEIVE_GEOFENCE")){
            logDebug("Geofence receiver");

            // Retrieve the geofencing event
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

            // Handling errors
            if ( geofencingEvent.hasError() ) {
                logDebug("1");
                // The error code is shown to the user as a toast, and the event is otherwise
                // dropped.
                String errorMessage = GeofenceErrorMessages.getGeofenceErrorMessage(context, geofencingEvent.getErrorCode());
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                Log.e("ERROR", errorMessage);
                return;
            }

            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            // Only enter (1), exit (2) and dwell (4) transitions are handled
            if ( geofenceTransition == 1 ||
                    geofenceTransition == 2 ||
                    geofenceTransition == 4) {

                // Get the geofence that were triggered
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

                // The description is used only for the log line at the end of this branch.
                String geofenceTransitionDetails = describeTransition(context, geofenceTransition, triggeringGeofences);

                logDebug("2");

                // Smart timer rows for the current profile, ordered by address.
                Cursor smartTimerCursor = dbHelper.getReadableDatabase().query(
                        "smarttimers",
                        new String[]{"_id", "activity", "business",
                                "radius", "latitude",
                                "longitude", "address"},
                        "business = " + businessFlag, null, null, null, "address");
                smartTimerCursor.moveToFirst();

                // Both stay -1 when no row matches the geofence.
                int actToUse = -1, rowIdToUse = -1;
                // At most getCount() passes. Only the first triggering geofence is compared with
                // each row.
                for (int i = 0; i < smartTimerCursor.getCount(); i++){
                    logDebug("ID " + triggeringGeofences.get(0).getRequestId());
                    logDebug("DB " + String.valueOf(smartTimerCursor.getDouble(smartTimerCursor.getColumnIndex("latitude"))) +
                            String.valueOf(smartTimerCursor.getDouble(smartTimerCursor.getColumnIndex("longitude")) + " rd " +
                                    String.valueOf(smartTimerCursor.getFloat(smartTimerCursor.getColumnIndex("radius")))));

                    // A row matches when the request id equals latitude, longitude and radius
                    // concatenated as text. For example, 48.5, 2.25 and 100.0 give 48.52.25100.0.
                    if ( triggeringGeofences.get(0).getRequestId().equals(
                                    String.valueOf(smartTimerCursor.getDouble(smartTimerCursor.getColumnIndex("latitude"))) +
                                    String.valueOf(smartTimerCursor.getDouble(smartTimerCursor.getColumnIndex("longitude"))) +
                                    String.valueOf(smartTimerCursor.getFloat(smartTimerCursor.getColumnIndex("radius")))) ) {
                        actToUse = smartTimerCursor.getInt(smartTimerCursor.getColumnIndex("activity"));
                        rowIdToUse = smartTimerCursor.getInt(smartTimerCursor.getColumnIndex("_id"));
                        break;
                    } else if (!smartTimerCursor.isLast()){
                        smartTimerCursor.moveToNext();
                    }
                }
                logDebug("3 act " + actToUse);
                smartTimerCursor.close();

                // Entering the geofence of the activity already being timed changes nothing.
                if (stateManager.isTiming() && stateManager.getCurrentActivity() == actToUse && geofenceTransition == 1){
                    logDebug("4");
                    return;
                }

                if (geofenceTransition == 1){
                    logDebug("5");
                    if (findActivityIndex(actToUse) != NO_ACTIVITY) {
                        logDebug("6");
                        long start = getTimeWithZoneOffset();
                        // GPS-started timers are tagged Gps plus the smarttimers row id.
                        stateManager.startTimer(actToUse, "Gps" + rowIdToUse);
                        recordActivityEnd(actToUse, start);
                    }
                }

                 if (geofenceTransition == 2){
                    // Leaving a geofence stops the timer only if it is running that geofence's
                    // activity.
                    if (stateManager.getCurrentActivity() == actToUse && stateManager.isTiming()) {
                        logDebug("7");
                        stateManager.stopTimer();
                    }
                }

                // Dwell starts the activity unless it is already the current one, whether or not
                // the timer is running.
                if (geofenceTransition == 4 && stateManager.getCurrentActivity() != actToUse) {
                    logDebug("8");
                    if (findActivityIndex(actToUse) != NO_ACTIVITY) {
                        logDebug("9");
                        long start = getTimeWithZoneOffset();
                        stateManager.startTimer(actToUse, "Gps" + rowIdToUse);
                        recordActivityEnd(actToUse, start);
                    }
                }

                Log.i("TRANSITION", geofenceTransitionDetails);
            }
            else {
                // Any transition other than enter, exit or dwell is only logged.
                Log.e("ERROR", context.getResources().getString(R.string.geofence_transition_invalid_type) + geofenceTransition);
            }
        }

        // Receive GPS toggling
        if (intent.getAction().equals("android.location.PROVIDERS_CHANGED")){
            // Only the GPS provider's state is checked; other location providers do not affect the
            // timer.
            final LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
            if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                // hasActivityRow matches only location rows of the activity, so turning GPS off
                // leaves timers of Wi-Fi, recognition and time-of-day rows running.
                if (stateManager.isTiming() && hasActivityRow(stateManager.getCurrentActivity()))
                    stateManager.stopTimer();
            }
        }

        /*
         * Smart Recognition
         */

        if (intent.getAction().equals("com.zaldatra.timesup.BROADCAST_ACTION")) {
            logDebug("recog smart receiver");
            // Activity recognition: the received activity type is matched against the actrecog
            // column of smart timer rows.
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor smartTimerCursor = db.query(
                    "smarttimers",
                    new String[]{"_id", "activity", "business", "actrecog"},
                    "business = " + businessFlag, null, null, null, null);
            smartTimerCursor.moveToFirst();

            // 666 is used when the broadcast carries no activity type.
            int typeToLook = intent.getIntExtra("com.zaldatra.timesup.ACTIVITY_EXTRA", 666);
            // TEST_TEST remembers the last recognized type. A repeat of that type while timing is
            // ignored, and the new type is stored only after this check.
            if (typeToLook == stateManager.prefs.getInt("TEST_TEST", -1) && stateManager.isTiming()) {
                smartTimerCursor.close();
                return;
            }
            stateManager.editor.putInt("TEST_TEST", typeToLook);
            stateManager.editor.commit();

            logDebug("type " + intent.getIntExtra("com.zaldatra.timesup.ACTIVITY_EXTRA", 666));

            // The first row whose actrecog equals the received type decides the activity.
            for (int i = 0; i < smartTimerCursor.getCount(); i++){
                if (smartTimerCursor.getInt(smartTimerCursor.getColumnIndex("actrecog"))
                        == intent.getIntExtra("com.zaldatra.timesup.ACTIVITY_EXTRA", 666)) {
                    // Already timing that activity, so nothing changes.
                    if (stateManager.isTiming() && stateManager.getCurrentActivity() == smartTimerCursor.getInt(smartTimerCursor.getColumnIndex("activity"))) {
                        smartTimerCursor.close();
                        return;
                    }

                    long start = getTimeWithZoneOffset();
                    logDebug("TIMING WITH " + smartTimerCursor.getInt(smartTimerCursor.getColumnIndex("activity")));

                    // Recognition-started timers are tagged Rec plus the row's _id.
                    stateManager.startTimer(smartTimerCursor.getInt(smartTimerCursor.getColumnIndex("activity")), "Rec" + smartTimerCursor.getInt(smartTimerCursor.getColumnIndexOrThrow("_id")));
                    recordActivityEnd(smartTimerCursor.getInt(smartTimerCursor.getColumnIndex("activity")), start);

                    smartTimerCursor.close();
                    return;
                }
                if (!smartTimerCursor.isLast())
                    smartTimerCursor.moveToNext();
            }

            // No row matched. The timer stops only if recognition started it, judged by the first
            // three characters of the tag.
            if (stateManager.getStartedBy().substring(0,3).equals("Rec"))
                stateManager.stopTimer();

            smartTimerCursor.close();
        }

        // Time-of-day alarms: reschedule this alarm for the next day, then find
        // the smart timer row with the received id and start or stop its activity
        if (intent.getAction().equals("com.zaldatra.timesup.TOD_ALARMS")){
            // A missing id becomes 666, which skips the row lookup below but still re-arms the
            // alarm.
            int smartTimerId = intent.getIntExtra("uniqueID", 666);
            String startOrEnd = intent.getStringExtra("startOrEnd");

            AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            Intent next = new Intent("com.zaldatra.timesup.TOD_ALARMS");
            next.putExtra("startOrEnd", startOrEnd);
            next.putExtra("uniqueID", smartTimerId);
            PendingIntent todAlarmIntent;
            logDebug("START OR END: " + startOrEnd);

            // Start alarms use 10000 plus the id and end alarms use 100000 plus the id, so both
            // alarms of a row are separate PendingIntents. For example, id 7 gives 10007 and
            // 100007.
            if (startOrEnd.equals("start")) { todAlarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 10000 + smartTimerId, next, 0);
            } else { todAlarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 100000 + smartTimerId, next, 0);}

            // From KitKat on, set() may be batched, so setExact keeps the daily time. The next
            // alarm is 24 hours after this one is handled.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                am.set(AlarmManager.RTC, System.currentTimeMillis() + dayMillis, todAlarmIntent);
            }
            else{
                am.setExact(AlarmManager.RTC, System.currentTimeMillis() + dayMillis, todAlarmIntent);
            }

            if (smartTimerId != 666){
                Cursor smartTimerCursor = dbHelper.getReadableDatabase().query("smarttimers",
                        new String[] { "_id", "activity", "business",
                                "starttime", "endtime" },
                        "business = " + businessFlag, null, null, null, null);
                smartTimerCursor.moveToFirst();

                for (int i = 0; i < smartTimerCursor.getCount();i++){
                    // A row must have this id and both a start time and an end time other than -1.
                    if ( (smartTimerCursor.getInt(smartTimerCursor.getColumnIndex("_id")) == smartTimerId)
                            && smartTimerCursor.getInt(smartTimerCursor.getColumnIndex("starttime")) != -1
                            && smartTimerCursor.getInt(smartTimerCursor.getColumnIndex("endtime")) != -1){

                        if (startOrEnd.equals("start")){
                            // Breaking out here leaves the loop, and the cursor is closed after
                            // it.
                            if (stateManager.isTiming() && (stateManager.getCurrentActivity() == smartTimerCursor.getInt(smartTimerCursor.getColumnIndex("activity"))))
                                break;

                            long start = getTimeWithZoneOffset();
                            stateManager.startTimer(smartTimerCursor.getInt(smartTimerCursor.getColumnIndex("activity")), "Tod" + smartTimerId);
                            recordActivityEnd(smartTimerCursor.getInt(smartTimerCursor.getColumnIndex("activity")), start);
                            smartTimerCursor.close();
                            return;
                        } else if (startOrEnd.equals("end")){
                            // An end alarm stops the timer only when it is running this row's
                            // activity.
                            if (stateManager.isTiming() && (stateManager.getCurrentActivity() == smartTimerCursor.getInt(smartTimerCursor.getColumnIndex("activity")))){
                                stateManager.stopTimer();
                            }
                            smartTimerCursor.close();
                            return;
                        }
                    }
                    if(!smartTimerCursor.isLast())
                        smartTimerCursor.moveToNext();
                }
                smartTimerCursor.close();
            }

        }

    }

    /**
     * True if a location row (radius not -1) with this businessFlag has this activity.
     */
    public boolean hasActivityRow(int act){
        // Scans the rows until the activity is found; no rows means false.
        Cursor smartTimerCursor = dbHelper.getReadableDatabase().query(
                "smarttimers",
                new String[]{"activity", "business",
                        "radius", "latitude",
                        "longitude", "address"},
                "business = " + businessFlag + " AND radius != -1", null, null, null, "address");

        while(smartTimerCursor.moveToNext()) {
            if (smartTimerCursor.getInt(smartTimerCursor.getColumnIndex("activity")) == act) {
                smartTimerCursor.close();
                return true;
            }
        }
        smartTimerCursor.close();
        return false;
    }

    /**
     * Maps enter and exit to their strings. Dwell (4) and any other value get the
     * unknown-transition string.
     */
    private String transitionName(int transitionType, Context context) {
        switch (transitionType) {
            case 1:
                return context.getResources().getString(R.string.geofence_transition_entered);
            case 2:
                return context.getResources().getString(R.string.geofence_transition_exited);
            default:
                return context.getResources().getString(R.string.unknown_geofence_transition);
        }
    }
    
    /**
     * Returns the transition name, a colon, and the request ids of the triggering geofences joined
     * with commas.
     */
    private String describeTransition(Context context, int transitionType, List<Geofence> triggeredIds) {
        String transitionName = transitionName(transitionType, context);
        ArrayList triggeredIdList = new ArrayList();
        for (Geofence geofence : triggeredIds) {
            triggeredIdList.add(geofence.getRequestId());
        }
        String triggeredIdListString = TextUtils.join(", ", triggeredIdList);
        return transitionName + ": " + triggeredIdListString;
    }

    /**
     * Returns the activity's index in recents, or NO_ACTIVITY. Callers only compare the result
     * with NO_ACTIVITY.
     */
    public int findActivityIndex(int activityId){
        for (int i = 0; i < activityRepository.getRecents().length; i++) {
            if (activityId == activityRepository.getRecents()[i]){
                return i;
            }
        }
        return NO_ACTIVITY;
    }


    /**
     * Returns the activity of the first row, in ssid order, whose ssid equals the given name, and
     * records that row's _id in matchedRowId. Single quotes in the name are swapped for the
     * @@@@@@@ marker before the comparison.
     */
    public int findActivityBySsid(String SSID){
        int toReturn = NO_ACTIVITY;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        smartTimersCursor = db.query(
                "smarttimers",
                new String[]{"_id", "activity", "business", "ssid"},
                "business = " + businessFlag, null, null, null, "ssid");
        smartTimersCursor.moveToFirst();

        for (int i = 0; i < smartTimersCursor.getCount();i++){
            if (SSID.replaceAll("'", "@@@@@@@").equals(smartTimersCursor.getString(smartTimersCursor.getColumnIndex("ssid")))){
                toReturn = smartTimersCursor.getInt(smartTimersCursor.getColumnIndex("activity"));
                matchedRowId = smartTimersCursor.getInt(smartTimersCursor.getColumnIndex("_id"));
                break;
            }
            else if (!smartTimersCursor.isLast())
                smartTimersCursor.moveToNext();
        }
        // The cursor is closed before returning, even though it is kept in a field.
        smartTimersCursor.close();
        return toReturn;
    }

    /**
     * Wall-clock time plus the default zone's offset, the same base used for stored start and end
     * times.
     */
    public long getTimeWithZoneOffset()	{
        TimeZone tz = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        return now + tz.getOffset(System.currentTimeMillis());
    }


    /**
     * toLog must be non-null, since toString() is called on it.
     */
    public void logDebug(Object toLog)  {
        Log.d("DEBUG", getClass().getSimpleName() + ": " + toLog.toString());
    }

    /**
     * Merges short breaks. If the latest timesdb row of this profile has the same activity and
     * ended less than 350 s before start, that row is deleted and the running timer's stored start
     * moves back to its start. Example: end 1000000 and start 1200000 give a gap of 200000 <
     * 350000, so the rows merge.
     */
    public void recordActivityEnd(int act, long start) {
        Cursor cursor;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Get the last row and check when it ended
        String[] projection = { "end", "start", "activity", "business" };
        // Rows are sorted by start, so moveToLast below reaches the most recent session.
        String sortOrder = "start";
        String selection = "business = " + businessFlag;
        cursor = db.query(
                "timesdb",  							                    // The table to query
                projection,                             					// The columns to return
                selection,                               					// The columns for the WHERE clause
                null,                            							// The values for the WHERE clause
                null,                                     					// don't group the rows
                null,                                     					// don't filter by row groups
                sortOrder                                 					// The sort order
        );

        // If the last row was the same activity and ended less than 350 seconds
        // before this start, remove it and continue timing from its start.
        if (cursor.getCount() > 0){
            cursor.moveToLast();

            // Column indexes follow the projection: 0 is end, 1 is start, 2 is activity.
            long lastRowEnd = cursor.getLong(0);
            long lastRowStart = cursor.getLong(1);

            if (act == cursor.getInt(2) && start - lastRowEnd < 350000 ) {
                // The row is removed by matching its start value, which this code uses to identify
                // it.
                db.execSQL("DELETE FROM timesdb WHERE start = " + lastRowStart);
                // The start key TimerManager reads in this profile.
                prefsEditor.putLong(businessFlag == 1 ? "STARTCURRACT_BUSINESS" : "STARTCURRACT", lastRowStart);
                prefsEditor.commit();
                // Views are refreshed so the displayed elapsed time reflects the earlier start.
                stateManager.refreshViews();
            }

        }
        cursor.close();
    }


}
