/*
 * On start, rebuilds the app's scheduled work from the database: exact time-of-day alarms for each
 * smart timer with both a start and an end minute, reminder sets still pending in targetsdb, and
 * geofences for smart timers with a radius. Alarms and reminders are set directly in onStart.
 * Geofences wait for the GoogleApiClient, whose onConnected runs registerGeofences, so
 * buildApiClient must run before connect and before any addGeofence call. geofenceList gathers
 * every fence added during one start, and each request sends the whole list.
 */
package com.zaldatra.timesup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.TimeZone;

public class BootService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback
{
    TimesDbHelper dbHelper = new TimesDbHelper(this);
    TargetsHelper reminderScheduler;
    Cursor cursor, smartTimersCursor;
    protected ArrayList<Geofence> geofenceList;
    protected GoogleApiClient apiClient;
    private PendingIntent geofencePendingIntent;
    /**
     * These are 86,400,000 ms and 60,000 ms; both products fit in an int before they are widened
     * to long.
     */
    long dayMillis = 1000*60*60*24, minuteMillis = 1000*60;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The database is prepared through MainActivity's method before a fresh TimesDbHelper
        // replaces the one built at field initialization.
        new MainActivity().prepareDatabase(this);
        dbHelper = new TimesDbHelper(this);
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        reminderScheduler = new TargetsHelper(this, dbHelper);
        geofenceList = new ArrayList<>();
        // Cleared so that getGeofenceIntent builds a new PendingIntent instead of returning one
        // from an earlier start.
        geofencePendingIntent = null;
        scheduleTodAlarms();
        scheduleReminders();
        buildApiClient();
        // Geofences are not added here. registerGeofences runs from onConnected.
        apiClient.connect();
    }

    public void scheduleReminders()
    {
        int count = 0;
        // Grouping by starttime yields one row per reminder set, ordered by notiftime; column 6 is
        // completed and column 7 is business.
        cursor = dbHelper.getWritableDatabase().query("targetsdb", new String[]{"activity", "notiftime", "totneeded", "timeframe", "starttime", "repeating", "completed", "business"}, null, null, "starttime", null, "notiftime");
        // skip the targets that were already reminded or ended
        count = cursor.getCount();
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            for(int i=0; i<cursor.getCount(); i++)
            {
                if(cursor.getString(6).equals("no"))
                {
                    logDebug("TEXT should be no  " + cursor.getString(6));
                    // count is the position of the first row still "no". If no row is "no", count
                    // stays the row count, so no set is loaded below.
                    count = cursor.getPosition();
                    break;
                }
                logDebug("get count of already done ");
                logDebug("TEXT should be REMINDED or ENDED  " + cursor.getString(6));
                if (!cursor.isLast()) cursor.moveToNext();
            }
        }

        logDebug("Position " + count);
        logDebug("TargetCursor position " + cursor.getPosition());
        // Loads every row from the first "no" row to the end, whatever the later rows hold: with 5
        // rows and the first "no" at position 2, 3 sets are loaded.
        for(int i=0; i<cursor.getCount()-count; i++)
        {
            logDebug("reminder Added " + i);
            // Each set is loaded in its own profile, whichever one is in use.
            reminderScheduler.businessMode = cursor.getInt(7);
            reminderScheduler.loadTargets(cursor.getLong(4));
            if (!cursor.isLast()) cursor.moveToNext();
        }
        cursor.close();
    }


    public void registerGeofences()
    {
        // Timers stored with radius -1 are left out, so they get no geofence.
        smartTimersCursor = dbHelper.getReadableDatabase().query("smarttimers", new String[]{"activity", "business", "radius", "latitude", "longitude", "address"}, "radius != -1", null, null, null, "address");

        smartTimersCursor.moveToFirst();
        for(int i=0; i < smartTimersCursor.getCount(); i++)
        {
            // Each row appends its fence to geofenceList before the request is sent, so the third
            // request carries three fences.
            addGeofence(smartTimersCursor.getDouble(smartTimersCursor.getColumnIndex("latitude")), smartTimersCursor.getDouble(smartTimersCursor.getColumnIndex("longitude")), smartTimersCursor.getFloat(smartTimersCursor.getColumnIndex("radius")));
            startGeofenceMonitoring(smartTimersCursor.getDouble(smartTimersCursor.getColumnIndex("latitude")), smartTimersCursor.getDouble(smartTimersCursor.getColumnIndex("longitude")));
            if (!smartTimersCursor.isLast()) smartTimersCursor.moveToNext();
        }
        smartTimersCursor.close();
    }

    public void startGeofenceMonitoring(double lat, double longi)
    {
        // When the client is not connected, nothing is sent; in this class the method is only
        // reached from onConnected.
        if(apiClient.isConnected())
        {
            try
            {
                // Results go to onResult, which ignores them; a missing location permission raises
                // a SecurityException, which is only logged.
                LocationServices.GeofencingApi.addGeofences(apiClient, buildGeofencingRequest(), getGeofenceIntent(lat, longi)).setResultCallback(this);
            }
            catch (SecurityException securityException)
            {
                logLocationError(securityException);
            }
        }
    }

    private void logLocationError(SecurityException securityException)
    {
        Log.e("ERROR", "Invalid location permission. You need to use ACCESS_FINE_LOCATION with geofences", securityException);
    }

    private GeofencingRequest buildGeofencingRequest()
    {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // 1 is GeofencingRequest.INITIAL_TRIGGER_ENTER, so a fence the device is already inside
        // triggers at once.
        builder.setInitialTrigger(1);
        builder.addGeofences(geofenceList);
        return builder.build();
    }

    private PendingIntent getGeofenceIntent(double lat, double longi)
    {
        // Returns the cached intent when one is set; otherwise the request code is the coordinate
        // sum cut to an int, so 52.5 + 13.4 gives 65.
        if(geofencePendingIntent != null) return geofencePendingIntent;
        Intent intent = new Intent("com.zaldatra.timesup.ACTION_RECEIVE_GEOFENCE");
        return PendingIntent.getBroadcast(this, (int)(lat+longi), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void addGeofence(double latitude, double longitude, float radius)
    {
        // The request id joins latitude, longitude and radius as text, so the same circle always
        // gets the same id; transition type 3 combines enter and exit, and -1L is
        // Geofence.NEVER_EXPIRE.
        geofenceList.add(new Geofence.Builder()
                .setRequestId(String.valueOf(latitude) + String.valueOf(longitude) + String.valueOf(radius))
                        .setCircularRegion(latitude, longitude, radius)
                        .setTransitionTypes(3)
                        .setExpirationDuration(-1L)
                        .build()
        );
        apiClient.connect();
    }

    protected synchronized void buildApiClient()
    {
        apiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
    }

    public void logDebug(Object msg)
    {
        String className = this.getClass().getSimpleName();
        Log.d("DEBUG", className + ": " + msg.toString());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(apiClient.isConnected()) apiClient.disconnect();
    }

    public void scheduleTodAlarms()
    {
        Cursor cursor = dbHelper.getReadableDatabase().query("smarttimers", new String[]{"_id", "activity", "business", "starttime", "endtime"}, null, null, null, null, null);

        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++)
        {
            // Rows with -1 in starttime or endtime get no alarms.
            if(cursor.getInt(cursor.getColumnIndex("starttime")) != -1 && cursor.getInt(cursor.getColumnIndex("endtime")) != -1)
                scheduleTodAlarm(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("starttime")), cursor.getInt(cursor.getColumnIndex("endtime")), this);
            if(!cursor.isLast())cursor.moveToNext();
        }
        cursor.close();
    }

    // startTime and endTime are minutes of the day
    public void scheduleTodAlarm(int uniqueID, int startTime, int endTime, Context act)
    {

        AlarmManager alarmM = (AlarmManager) act.getApplicationContext().getSystemService(ALARM_SERVICE);
        android.app.PendingIntent pendingI;
        // Midnight is local midnight, as millisOfDay adds the zone offset: startTime 540 lands at
        // 09:00 local time.
        long start = System.currentTimeMillis() - millisOfDay(System.currentTimeMillis());
        long end = System.currentTimeMillis() - millisOfDay(System.currentTimeMillis());
        start += startTime*minuteMillis;
        end += endTime*minuteMillis;

        // Same-day window, e.g. 540 to 1020 (09:00 to 17:00): at 12:00 only start moves to
        // tomorrow, so end still fires today; after 17:00 both move to tomorrow; before 09:00 both
        // stay today.
        if(startTime < endTime)
        {
            if(System.currentTimeMillis() > start && System.currentTimeMillis() < end) start += dayMillis;
            else if((System.currentTimeMillis() >= start) || (System.currentTimeMillis() >= end))
            {
                end += dayMillis;
                start += dayMillis;
            }
        }
        else
        {
            // Window across midnight, or equal bounds, e.g. 1320 to 360 (22:00 to 06:00): at 12:00
            // end moves to tomorrow at 06:00; at 23:00 both move, so end fires tomorrow at 06:00
            // before start at 22:00; at 03:00 both stay today.
            if((System.currentTimeMillis() < start) && (System.currentTimeMillis() > end)) end += dayMillis;
            else if((System.currentTimeMillis() >= end) || (System.currentTimeMillis() >= start))
            {
                end += dayMillis;
                start += dayMillis;
            }
        }

        Intent intent = new Intent("com.zaldatra.timesup.TOD_ALARMS");
        intent.putExtra("startOrEnd", "start");
        intent.putExtra("uniqueID", uniqueID);

        // PendingIntent matching ignores extras, so start and end use different request codes;
        // scheduling the same uniqueID again replaces that timer's earlier alarm.
        pendingI = PendingIntent.getBroadcast(act.getApplicationContext(), 10000 + uniqueID, intent, 0);
        // From KitKat on, set may deliver late, so setExact keeps the alarm at the given minute.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) alarmM.set(AlarmManager.RTC, start, pendingI);
        else alarmM.setExact(AlarmManager.RTC, start, pendingI);

        intent = new Intent("com.zaldatra.timesup.TOD_ALARMS");
        intent.putExtra("startOrEnd", "end");
        intent.putExtra("uniqueID", uniqueID);

        pendingI = PendingIntent.getBroadcast(act.getApplicationContext(), 100000 + uniqueID, intent, 0);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) alarmM.set(AlarmManager.RTC, end, pendingI);
        else alarmM.setExact(AlarmManager.RTC, end, pendingI);

    }

    public long millisOfDay(long dateTime)
    {
        // Gives the same local millis of day as AlarmService.localMillisOfDay.
        return (dateTime + TimeZone.getDefault().getOffset(dateTime)) % dayMillis;
    }


    @Override
    public void onConnected(Bundle bundle)
    {
        // Geofences are registered only once the client is connected, because
        // startGeofenceMonitoring sends nothing otherwise.
        registerGeofences();
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        // Reconnects, so that a later onConnected runs registerGeofences again.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {

    }

    @Override
    public void onResult(Result status)
    {

    }
}
