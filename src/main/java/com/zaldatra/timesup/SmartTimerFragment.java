/*
 * Lists, creates and edits smart timers, which are rules that start an activity timer based on a
 * Wi-Fi network, a map location, a recognized physical activity or a time-of-day range. The
 * adapter loads the timers for the current business or personal profile from the smarttimers
 * table. The activity chooser and its condition dialogs fill a set of pending fields that use -1
 * for "unset", while a chosen location comes back through the NEW_ST_* shared preferences.
 * saveTimer inserts or updates the row and refreshes the list. It then schedules AlarmManager
 * alarms for time ranges and turns activity recognition on or off, or removes an old geofence,
 * through the GoogleApiClient built in onCreateView. resetPending then restores every pending
 * field to its sentinel.
 */
package com.zaldatra.timesup;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationServices;
import com.nhaarman.supertooltips.ToolTipView;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as its own GoogleApiClient connection listener and as the ResultCallback for geofence
 * removal and for removing activity-recognition updates.
 */
public class SmartTimerFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback {

    View rootView;
    /**
     * 1 when the USING_BUSINESS pref is true, otherwise 0. It is written into each saved row's
     * business column and filters both the smart timer list and the timesdb lookup.
     */
    int businessMode;
    int screenHeight;
    Context context;
    MainActivity mainActivity;
    TimesDbHelper dbHelper;
    ActivityRepository activityRepository;
    TimerManager timerManager;
    /**
     * Drives the numbered tutorial tooltips for screen 4: tip 0 on the new-timer button, tip 1 on
     * the first row's delete button, and tip 2 on its time-of-day icon.
     */
    TimesDataManager tutorialHelper;
    SharedPreferences prefs;
    /**
     * The same prefs and editor objects TimerManager holds, so keys written here are the ones
     * TimerManager reads.
     */
    SharedPreferences.Editor prefsEditor;
    ToolTipView showcase;
    //OVERALL CONSTANTS
    long dayMillis = 86400000, minuteMillis = 60000;
    /**
     * Index handed to showActivityChooser; -1 when no item is chosen.
     */
    int pendingIndex = -1;
    /**
     * Pending values for the timer being built, with -1 meaning unset. startMinutes and endMinutes
     * count minutes after local midnight, so 9:30 am is 570.
     */
    int activityType = -1, recogType = -1, startMinutes = -1, endMinutes = -1;
    float radius = -1;
    double latitude = -1, longitude = -1;
    /**
     * "-1" means no network, which is the value SmartTimer.hasSsid tests against.
     */
    String ssid = "-1", address;
    /**
     * -1 means a new timer. Any other value is the _id of the row being edited, and it makes
     * saveTimer run an UPDATE instead of an INSERT.
     */
    int timerId = -1;
    protected GoogleApiClient apiClient;
    PackageInfo packageInfo;
    Resources resources;
    LinearLayoutManager layoutManager;
    RecyclerView recycler;
    TextView noTimersText;
    SmartTimerAdapter adapter;
    AlertDialog activityDialog, wifiDialog, recogDialog;
    AlertDialog.Builder choiceDialogBuilder;
    /**
     * Snapshot of the timer's values before editing. Later steps overwrite the pending fields, so
     * saveTimer uses this copy to cancel the old alarms and remove the old geofence.
     */
    SmartTimer editingTimer;
    ResultCallback<Status> recogResultCallback =
            new ActivityDetectionResultCallback(this);
    /**
     * Reset to null in onCreateView; getGeofencePendingIntent returns it instead of building a new
     * intent whenever it is non-null.
     */
    private PendingIntent geofenceIntent;
    /**
     * Labels for the condition choice list, reused when the choice dialog is rebuilt after a
     * permission denial.
     */
    String[] timerTypes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wires the fragment to the activity's database, the shared singletons and TimerManager's
        // prefs. It then hooks up the new-timer button, connects the API client, and shows
        // tutorial tip 0 the first time.
        rootView = inflater.inflate(
                R.layout.fragment_smart_timers, container, false);
        mainActivity = (MainActivity) getActivity();
        context = getActivity();
        dbHelper = mainActivity.timesDb;
        resources = context.getResources();

        activityRepository = ActivityRepository.getInstance(context);
        timerManager = TimerManager.getInstance(context);
        tutorialHelper = TimesDataManager.getInstance(context);
        prefs = timerManager.prefs;
        prefsEditor = timerManager.editor;

        // Kept so the activity chooser dialog can be sized to 65% of the screen height.
        screenHeight = resources.getDisplayMetrics().heightPixels;

        Button newSmartTimerButton = (Button) rootView.findViewById(R.id.newSmartTimer);
        newSmartTimerButton.setOnClickListener(new AddTimerClickListener(this));
        timerTypes = resources.getStringArray(R.array.smartTimerTypes);
        geofenceIntent = null;
        buildApiClient();
        // onStart also calls connect, so on first display connect is requested twice.
        apiClient.connect();

        // Tip 0 is shown once; its click listener handles what follows the tooltip.
        if (!tutorialHelper.isTutShown(4, 0)) {
            showcase = tutorialHelper.showTutorial(4, 0, newSmartTimerButton, (RelativeLayout) rootView.findViewById(R.id.smartTimerRoot), resources.getColor(R.color.color_primary));
            showcase.setOnClickListener(new NewTimerTipClickListener(this));
        }
        return rootView;
    }

    // sets appropriate field values, fills current timers list, determines if in business mode or not.
    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so switching profiles elsewhere changes which timers the new
        // adapter loads.
        if (prefs.getBoolean("USING_BUSINESS", false)) {
            businessMode = 1;
        } else {
            businessMode = 0;
        }
        // recycler must be assigned before the adapter is built, because the adapter constructor
        // calls updateEmptyState, which toggles recycler's visibility.
        recycler = (RecyclerView) rootView.findViewById(R.id.smartRecycler);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        noTimersText = (TextView) rootView.findViewById(R.id.noSmartTimers);
        // The adapter is rebuilt on every pass through onResume(), reloading timers from the database.
        adapter = new SmartTimerAdapter();
        recycler.setAdapter(adapter);
        recycler.setHasFixedSize(false);
        // onPause clears the NEW_ST_* prefs, so a radius found here was written while this
        // fragment was paused. Together with a chosen activity, that means a location step has
        // just finished, and the timer is saved on return.
        if (prefs.contains("NEW_ST_RAD") && activityType != -1) {
            saveTimer();
        }
    }

    @Override
    public void onPause() {
        // Drops any location result not yet consumed, so a stale one cannot be saved on a later
        // resume.
        clearPendingPrefs();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnect only when connected; enable and disable of recognition and geofence removal
        // are skipped while disconnected.
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Asks to reconnect right away after any suspension, whatever the cause code.
        apiClient.connect();

    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    /**
     * A null timer makes showActivityChooser reset every pending field, leaving timerId at -1 so
     * the save becomes an insert.
     */
    public void startNewSmartTimer() {
        showActivityChooser(null, -1);
    }

    // takes in a timer to modify whose fields are pre-filled in
    public void showActivityChooser(final SmartTimer timer, int index) {
        // Stored for both new and edited timers; for a new timer it is -1.
        pendingIndex = index;
        if (timer != null) {
            // an existing timer is being edited. Prefill all its fields.
            timerId = timer.timerId;
            activityType = timer.activityType;
            recogType = timer.recogType;
            startMinutes = timer.startMinutes;
            endMinutes = timer.endMinutes;
            latitude = timer.latitude;
            longitude = timer.longitude;
            radius = timer.radius;
            ssid = timer.ssid;
            address = timer.address;
            // Built as a separate object with the same values, so later edits to the pending
            // fields leave the old values intact.
            editingTimer = new SmartTimer(timer.timerId, timer.activityType, timer.ssid,
                    timer.latitude, timer.longitude, timer.radius, timer.address,
                    timer.recogType, timer.startMinutes, timer.endMinutes);
        } else {
            resetPending();
        }
        // build dialog list by passing data into custom adapter
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        builder.setTitle(R.string.choose_activity);

        View addView = inflater.inflate(R.layout.activity_dialog, null);
        RecyclerView dialogGrid = (RecyclerView) addView.findViewById(R.id.dialogGrid);
        // The SuperSLiM layout manager lays out the activity grid inside the dialog.
        LayoutManager gridMan = new LayoutManager(context);
        dialogGrid.setLayoutManager(gridMan);
        addView.setMinimumHeight((int) (0.65 * screenHeight));
        // The listener gets the grid and the index, so a tapped activity can open the condition
        // choice dialog for this timer.
        ActivityListAdapter listAdapter = new ActivityListAdapter(context, new ChoiceDialogOpenListener(this, dialogGrid, index));
        dialogGrid.setAdapter(listAdapter);
        builder.setView(addView);
        // create the dialog from the list
        activityDialog = builder.create();
        activityDialog.show();
    }

    // if wifi is enabled, display a list of locally saved wifi networks.
    // otherwise prompt the user to turn on wifi
    public boolean showWifiChooser() {
        // Returns true only when a dialog was actually shown; when Wi-Fi is off the user just gets
        // a toast.
        boolean using = false;
        if (isWifiEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // indexOfSsid preselects the stored network when it still appears in the configured
            // list, otherwise nothing is selected.
            String[] wifiNames = getWifiNetworkNames();
            builder.setTitle(R.string.addSmartTimerWifi)
                    .setSingleChoiceItems(wifiNames, indexOfSsid(ssid, wifiNames), new StringChoiceListener(this, wifiNames))
                    .setPositiveButton(android.R.string.ok, new ConfirmDismissListener(this))
                    .setNegativeButton(android.R.string.cancel, new WifiCancelListener(this));
            // Create the AlertDialog
            wifiDialog = builder.create();
            wifiDialog.show();
            using = true;

        } else {
            Toast.makeText(context, R.string.wifiEnable, Toast.LENGTH_SHORT).show();
        }
        return using;
    }

    // if network and gps are enabled, opens the map activity
    // otherwise prompts to enable them.
    public boolean openMapPicker() {
        boolean using = false;
        // The two checks give four cases: both off, location off, network off, or both on; only
        // the last case opens the map.
        boolean neither = !isNetworkConnected() && !isLocationEnabled();
        boolean networkOnly = isNetworkConnected() && !isLocationEnabled();
        boolean locationOnly = !isNetworkConnected() && isLocationEnabled();

        if (neither) {
            Toast.makeText(context, getString(R.string.getAnActiveConnectionAndGPS), Toast.LENGTH_LONG).show();
        } else if (networkOnly) {
            Toast.makeText(context, getString(R.string.enableGps), Toast.LENGTH_LONG).show();
        } else if (locationOnly) {
            Toast.makeText(context, getString(R.string.getAnActiveConnection), Toast.LENGTH_LONG).show();
        } else {
            Intent mapIntent = new Intent(context, MapsActivity.class);
            // Extras are sent only when editing a timer that already has a radius, so the map can
            // open on the old circle.
            if (timerId != -1 && radius != -1) {
                mapIntent.putExtra("RAD", radius);
                mapIntent.putExtra("LAT", latitude);
                mapIntent.putExtra("LON", longitude);
            }
            startActivity(mapIntent);
            using = true;
        }
        return using;
    }

    /**
     * Preselects the stored recognition type and always returns true.
     */
    public boolean showRecognChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String[] recogNames = ActivityNames.getAllActivityNames(resources);
        builder.setTitle(R.string.addSmartTimerRecog)
                .setSingleChoiceItems(recogNames, ActivityNames.indexOfDisplayId(recogType), new ChoiceIndexListener(this))
                .setPositiveButton(android.R.string.ok, new RecogConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new RecogCancelListener(this));

        recogDialog = builder.create();
        recogDialog.show();
        return true;
    }

    /**
     * Opens a 12-hour radial picker for the start time and always returns true. The start-time
     * listener takes over after the user picks.
     */
    public boolean showTimePicker() {
        RadialTimePickerDialogFragment startPicker = new RadialTimePickerDialogFragment()
                .setOnTimeSetListener(new StartTimeSetListener(this))
                .setForced12hFormat()
                .setThemeLight();

        if (timerId != -1 && startMinutes != -1) {
            // Splits stored minutes into hour and minute, e.g. 570 gives 9 and 30.
            startPicker.setStartTime(startMinutes / 60, startMinutes % 60);
        } else {
            // A new timer, or one with no time range, starts the picker at 10:10.
            startPicker.setStartTime(10, 10);
        }
        startPicker.show(mainActivity.getSupportFragmentManager(), "timePickerDialogFragment");
        Toast.makeText(context, resources.getString(R.string.setStartTime), Toast.LENGTH_LONG).show();
        return true;
    }

    public boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
        // Only WIFI_STATE_ENABLED counts; the enabling and disabling states are treated as off.
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    /**
     * Lists the device's saved Wi-Fi networks, not the networks in range.
     */
    public String[] getWifiNetworkNames() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
        List<WifiConfiguration> confs = wifiManager.getConfiguredNetworks();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < confs.size(); i++) {
            // Configured SSIDs come wrapped in quote characters, so the first and last characters
            // are dropped; a stored value of "Home" in quotes becomes Home.
            names.add(confs.get(i).SSID.substring(1, confs.get(i).SSID.length() - 1));
        }
        String[] raws = new String[names.size()];
        names.toArray(raws);
        return raws;
    }

    // check which wi-fi network is already configured
    public static int indexOfSsid(String ssid, String[] listNames) {
        if (ssid == null || ssid.equals("")) {
            return -1;
        }
        // Stored values carry "@@@@@@@" in place of each apostrophe, so it is decoded before
        // comparing. For example, Cafe@@@@@@@s Net becomes Cafe's Net.
        ssid = ssid.replace("@@@@@@@", "'");

        for (int i = 0; i < listNames.length; i++) {
            if (ssid.equals(listNames[i])) {
                return i;
            }
        }
        return -1;
    }

    // if editing an existing timer, update with new fields, reflecting changes in db, alarms, and recycler view
    // else add timer to db, alarms, and recycler view
    // reset pending values
    public void saveTimer() {
        // Location fields always come from the prefs here. With no pending location, radius,
        // latitude and longitude become -1 and the address falls back to "lat, lon".
        loadPendingFromPrefs();
        if (timerId != -1) {
            // edits timer in db
            if (editingTimer.hasTimeRange()) {
                cancelTodAlarms(editingTimer.timerId);
            }
            // ssid and address are bound as arguments, while the numeric fields are written
            // straight into the statement.
            dbHelper.getReadableDatabase().execSQL("UPDATE smarttimers SET " +
                    "activity = " + activityType +
                    ", ssid = ?" +
                    ", radius = " + radius +
                    ", latitude = " + latitude +
                    ", longitude = " + longitude +
                    ", address = ?" +
                    ", actrecog = " + recogType +
                    ", starttime = " + startMinutes +
                    ", endtime = " + endMinutes +
                    ", business = " + businessMode +
                    " WHERE _id = " + timerId, new Object[]{ssid, address});
            Analytics.logClick(mainActivity, "Editing smart timer");

            // update timer in recycler view
            int eventualIndex = -1;
            // Finds the edited timer by id, replaces it with the new values and redraws only that
            // row.
            for (int i = 0; i < adapter.timers.size(); i++) {
                if (adapter.timers.get(i).timerId == timerId) {
                    eventualIndex = i;
                    adapter.timers.set(i, new SmartTimer(timerId, activityType, ssid, latitude, longitude, radius, address, recogType, startMinutes, endMinutes));
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
            // When the id is not in the list, no alarms are scheduled and recognition is not
            // enabled.
            if (eventualIndex != -1) {
                if (adapter.timers.get(eventualIndex).hasTimeRange()) {
                    // scheduleTodAlarms returns true when the current time already lies inside the
                    // range, so the timer starts now rather than waiting for the start alarm.
                    if (scheduleTodAlarms(timerId, startMinutes, endMinutes)) {
                        // Equivalent to "not timing, or timing a different activity"; an
                        // already-running timer for the same activity is left alone.
                        if ((timerManager.isTiming() && timerManager.getCurrentActivity() != activityType)
                                || !timerManager.isTiming()) {
                            // Local wall-clock time is captured before starting, so
                            // removeOverlappingTime can merge it with a record that ended just
                            // before.
                            long curTime = currentLocalMillis();
                            timerManager.startTimer(activityType, "Tod" + timerId);
                            removeOverlappingTime(activityType, curTime);
                        }
                    }
                }
                if (adapter.timers.get(eventualIndex).hasActivityRecog()) {
                    enableActivityRecognition();
                }
            }
            // Recognition stays on while any listed timer still uses it; it is turned off once
            // none do. This check runs only after an edit.
            boolean allNone = true;
            for (int i = 0; i < adapter.timers.size(); i++) {
                if (adapter.timers.get(i).hasActivityRecog()) {
                    allNone = false;
                    break;
                }
            }
            if (allNone) {
                disableActivityRecognition();
            }
            // Removes the geofence registered under the pre-edit coordinates and radius.
            if (editingTimer.hasLocation()) {
                removeGeofence(editingTimer.latitude, editingTimer.longitude, editingTimer.radius);
            }
        } else {
            // Inserts with ssid and address bound as arguments, like the update.
            dbHelper.getWritableDatabase().execSQL("INSERT INTO smarttimers (" +
                    "activity, ssid, radius, latitude, longitude, address, actrecog, starttime, endtime, business" +
                    ") VALUES (" +
                    activityType + ", " +
                    "?, " +
                    radius + ", " +
                    latitude + ", " +
                    longitude + ", " +
                    "?, " +
                    recogType + ", " +
                    startMinutes + ", " +
                    endMinutes + ", " +
                    businessMode + ")", new Object[]{ssid, address});

            Analytics.logClick(mainActivity, "Adding smart timer");
            // retrieve id of newly added row
            Cursor c = dbHelper.getReadableDatabase().query(
                    "smarttimers",  // The table to query
                    new String[]{"_id"},            // The columns to return
                    null,                                // The columns for the WHERE clause
                    null,                            // The values for the WHERE clause
                    null,                                     // don't group the rows
                    null,                                     // don't filter by row groups
                    "_id DESC",                               // The sort order
                    "1"                                       // limit to last one.
            );
            // The first moveToNext lands on the only row the limit allows.
            c.moveToNext();
            int newTimerId = c.getInt(c.getColumnIndexOrThrow("_id"));
            c.close();
            // Added at the top, matching the adapter, which adds every loaded row at index 0.
            adapter.timers.add(0, new SmartTimer(newTimerId, activityType, ssid, latitude, longitude, radius, address, recogType, startMinutes, endMinutes));
            adapter.notifyItemInserted(0);
            log("ADDED SMART TIMER TO DB");

            // Same start-now rule as the edit path, using the new row's id for the alarms and the
            // timer tag.
            if (adapter.timers.get(0).hasTimeRange()) {
                if (scheduleTodAlarms(newTimerId, startMinutes, endMinutes)) {
                    if ((timerManager.isTiming() && timerManager.getCurrentActivity() != activityType)
                            || !timerManager.isTiming()) {
                        long curTime = currentLocalMillis();
                        timerManager.startTimer(activityType, "Tod" + newTimerId);
                        removeOverlappingTime(activityType, curTime);
                    }
                }
            }
            if (adapter.timers.get(0).hasActivityRecog()) {
                log("RECOG ENABLED?");
                enableActivityRecognition();
            }
        }
        updateEmptyState(adapter.timers);
        // Clears the pending state so the next chooser run starts clean.
        resetPending();
    }

    /**
     * Restores every pending field to its unset sentinel; address becomes "" rather than -1.
     */
    public void resetPending() {
        timerId = -1;
        endMinutes = -1;
        startMinutes = -1;
        recogType = -1;
        activityType = -1;
        longitude = -1;
        latitude = -1;
        radius = -1;
        ssid = "-1";
        address = "";
    }

    /**
     * Keeps only the fields of one step: 0 keeps the Wi-Fi network, 1 the location, 2 the
     * recognition type and 3 the time range. For index 2, ssid becomes "-1", location and its
     * prefs are cleared, the times go to -1 and recogType stays. activityType and timerId are left
     * untouched.
     */
    public void clearStepFields(int index) {
        if (index != 0) {
            ssid = "-1";
        }
        if (index != 1) {
            address = "";
            longitude = -1;
            latitude = -1;
            radius = -1;
            clearPendingPrefs();
        }
        if (index != 2) {
            recogType = -1;
        }
        if (index != 3) {
            startMinutes = -1;
            endMinutes = -1;
        }
    }

    /**
     * A null active network counts as not connected; a connecting network counts as connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Either the network or the GPS provider being on is enough.
     */
    public boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    // assign pending timer fields from their corresponding prefs and clear the prefs for future use
    public void loadPendingFromPrefs() {
        radius = prefs.getFloat("NEW_ST_RAD", -1);
        latitude = getDoublePref(prefs, "NEW_ST_LAT", -1);
        longitude = getDoublePref(prefs, "NEW_ST_LON", -1);
        // The fallback is built from the loaded values, so with no location stored it reads "-1.0,
        // -1.0".
        address = prefs.getString("NEW_ST_ADD", latitude + ", " + longitude);
        // Clearing right after the read keeps a later save from reusing this location.
        clearPendingPrefs();
    }

    public void clearPendingPrefs() {
        prefsEditor.remove("NEW_ST_RAD");
        prefsEditor.remove("NEW_ST_LAT");
        prefsEditor.remove("NEW_ST_LON");
        prefsEditor.remove("NEW_ST_ADD");
        // commit writes synchronously, so the keys are gone before onResume can check them again.
        prefsEditor.commit();
    }

    /**
     * Shows the empty-list text instead of the list when there are no timers. recycler must
     * already be assigned.
     */
    public void updateEmptyState(ArrayList<SmartTimer> timers) {
        if (timers.size() == 0) {
            rootView.findViewById(R.id.noSmartTimers).setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.noSmartTimers).setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
        }
    }

    public void removeGeofence(double lat, double longi, float rad) {
        if (apiClient.isConnected()) {
            try {
                // Removes this place's geofence by its request id (lat, lon and radius, as
                // MapsActivity and BootService build it), under whichever PendingIntent it was
                // added. Skipped while isConnected() is false. A SecurityException is logged
                // instead of thrown when fine location permission is missing.
                LocationServices.GeofencingApi.removeGeofences(apiClient, Collections.singletonList(String.valueOf(lat) + String.valueOf(longi) + rad)).setResultCallback(this);
            } catch (SecurityException se) {
                // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
                logLocationError(se);
            }
        }
    }

    // Builds the API client, requesting the location services and activity recognition APIs.
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(ActivityRecognition.API)
                .build();
    }

    /**
     * Logs the permission error rather than rethrowing it.
     */
    private void logLocationError(SecurityException se) {
        Log.e("ERROR", "Invalid location permission. " +
                "You need to use ACCESS_FINE_LOCATION with geofences", se);
    }

    // Creates a PendingIntent to be sent when the geofence is triggered.Pending Intent is used to make a call to the BroadcastReceiver.
    private PendingIntent getGeofencePendingIntent(double lat, double lon) {
        // Reuse the PendingIntent if we already have it.
        if (geofenceIntent != null) {
            // The reused intent keeps the extras it was built with, whatever coordinates are
            // passed now.
            return geofenceIntent;
        }
        Intent intent = new Intent("com.zaldatra.timesup.ACTION_RECEIVE_GEOFENCE");
        intent.putExtra("LATITUDE_IN_INTENT", lat);
        intent.putExtra("LONGITUDE_IN_INTENT", lon);
        // The request code is the integer part of lat + lon; for example, 40.7 and -74.0 give -33.
        // FLAG_UPDATE_CURRENT puts the new extras onto any matching existing PendingIntent.
        return PendingIntent.getBroadcast(context, (int) (lat + lon), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // safely reads a double preference from shared preferences
    double getDoublePref(SharedPreferences prefs, String key, double defVal) {

        double result = defVal;
        if (prefs.contains(key)) {
            result = Double.longBitsToDouble(prefs.getLong(key, 0));
        }
        return result;
    }

    /**
     * Rebuilds the same PendingIntents scheduleTodAlarms used (same action and request codes id +
     * 10000 and id + 100000; extras do not count toward matching) so both alarms are cancelled.
     * For id 7 the codes are 10007 and 100007.
     */
    public void cancelTodAlarms(int id) {
        AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        Intent intent = new Intent("com.zaldatra.timesup.TOD_ALARMS");
        PendingIntent pi = PendingIntent.getBroadcast(context, id + 10000, intent, 0);
        am.cancel(pi);
        Intent i = new Intent("com.zaldatra.timesup.TOD_ALARMS");
        PendingIntent p = PendingIntent.getBroadcast(context, id + 100000, i, 0);
        am.cancel(p);
    }

    // schedule AlarmManager for specified TOD smart reminders
    // return true if the current time is already within the range
    public boolean scheduleTodAlarms(int id, int start, int end) {
        Boolean result = false;
        AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(context.ALARM_SERVICE);
        // Midnight here is the start of the current local day, because timeOfDayMillis adds the
        // zone offset before taking the time modulo one day, so start and end minutes are placed
        // on that day before any shifting. For start = 540 and a local midnight M, startTime = M +
        // 540 * 60000 = M + 32,400,000.
        long midnight = System.currentTimeMillis() - timeOfDayMillis(System.currentTimeMillis());
        long startTime = minuteMillis * start + midnight;
        // Computed the same way as startTime: local midnight plus the end minutes.
        long endTime = System.currentTimeMillis() - timeOfDayMillis(System.currentTimeMillis()) + minuteMillis * end;

        // if start is less than end
        if (start < end) {
            // if current time is greater than start and less than end
            if(System.currentTimeMillis() > startTime && System.currentTimeMillis() < endTime) {
                result = true;
                startTime += dayMillis;

                // past start or end time, so both alarms are scheduled for the next day
            } else if (System.currentTimeMillis() >= startTime || System.currentTimeMillis() >= endTime) {
                startTime += dayMillis;
                endTime += dayMillis;
            }
        // end is less than start
        } else {
            // if between end and start
            if (System.currentTimeMillis() < startTime && System.currentTimeMillis() > endTime) {
                endTime += dayMillis;

                // between midnight and end time
            } else if (System.currentTimeMillis() < endTime && System.currentTimeMillis() < startTime) {
                result = true;
            } else {
                // past start time, alarms scheduled for next day
                startTime += dayMillis;
                endTime += dayMillis;
                result = true;
            }
        }

        Intent intentStart = new Intent("com.zaldatra.timesup.TOD_ALARMS");
        intentStart.putExtra("startOrEnd", "start");
        intentStart.putExtra("uniqueID", id);
        // The start alarm uses request code id + 10000 and the end alarm id + 100000, which
        // cancelTodAlarms reproduces.
        PendingIntent pendingSIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id + 10000, intentStart, 0);
        // Before API 19, set fires at the exact time; from API 19, set may be deferred, so
        // setExact is used.
        if (Build.VERSION.SDK_INT < 19) {
            am.set(AlarmManager.RTC_WAKEUP, startTime, pendingSIntent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, startTime, pendingSIntent);
        }
        // repeat for end
        Intent intentEnd = new Intent("com.zaldatra.timesup.TOD_ALARMS");
        intentEnd.putExtra("startOrEnd", "end");
        intentEnd.putExtra("uniqueID", id);
        PendingIntent pendingEIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id + 100000, intentEnd, 0);
        if (Build.VERSION.SDK_INT < 19) {
            am.set(AlarmManager.RTC_WAKEUP, endTime, pendingEIntent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, endTime, pendingEIntent);
        }
        return result;
    }

    // return the time passed since midnight
    public long timeOfDayMillis(long now) {
        // Milliseconds since local midnight. For example, in UTC 90,000,000 % 86,400,000 =
        // 3,600,000, which is 01:00.
        return (now + TimeZone.getDefault().getOffset(now)) % dayMillis;
    }

    /**
     * Wall-clock time shifted by the zone offset, not a true instant; in a zone two hours ahead of
     * UTC it adds 7,200,000 ms.
     */
    public long currentLocalMillis() {
        TimeZone timeZone = TimeZone.getDefault();
        return System.currentTimeMillis() + timeZone.getOffset(System.currentTimeMillis());
    }

    /**
     * Looks at the latest-starting record in timesdb for this profile. If it is the same activity
     * and ended less than 350,000 ms before startTime, it deletes that record and moves the
     * running timer's start back to the record's start. For example, a record ending 240,000 ms
     * earlier gets merged.
     */
    public void removeOverlappingTime(int activityId, long startTime) {
        Cursor cursor = dbHelper.getWritableDatabase().query(
                "timesdb", new String[]{"end", "start", "activity", "business"}, "business = " + businessMode, null, null, null, "start");
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            long end = cursor.getLong(0);
            long start = cursor.getLong(1);
            int activity = cursor.getInt(2);
            if (activityId == activity) {
                if ((startTime - end) < 350000) { // last record ended less than about 6 mins before
                    // delete event record and start current at that active id and time
                    dbHelper.getWritableDatabase().execSQL("DELETE FROM timesdb WHERE start = " + start);
                    // The start key TimerManager reads in this profile.
                    prefsEditor.putLong(businessMode == 1 ? "STARTCURRACT_BUSINESS" : "STARTCURRACT", start);
                    prefsEditor.commit();
                    // Redraws the timer views so the moved start time is shown.
                    timerManager.refreshViews();
                }
            }
        }
        cursor.close();
    }


    public void enableActivityRecognition() {
        // Skipped when the client is not connected; the request result goes to
        // recogResultCallback.
        if (apiClient.isConnected()) {
            log("Enabling recog");
            // 1 min intervals
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                    apiClient,
                    60000,
                    getActivityRecognitionIntent()
            ).setResultCallback(recogResultCallback);
        }
    }

    /**
     * Uses the same PendingIntent as enableActivityRecognition so the service stops getting
     * updates; the result goes to the empty onResult.
     */
    public void disableActivityRecognition() {
        if (apiClient.isConnected()) {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                    apiClient,
                    getActivityRecognitionIntent()
            ).setResultCallback(this);
        }
    }

    /**
     * Gets a PendingIntent to be sent for each activity detection.
     */
    private PendingIntent getActivityRecognitionIntent() {
        Intent intent = new Intent(context, DetectedActivitiesIntentService.class);
        // The fixed request code and FLAG_UPDATE_CURRENT make enable and disable resolve to the
        // same PendingIntent.
        return PendingIntent.getService(context, 132456789, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Reads a flag stored in prefs; false when it was never set.
     */
    final boolean areActivityUpdatesRequested() {
        return prefs.getBoolean("com.zaldatra.timesup.ACTIVITY_UPDATES_REQUESTED", false);
    }

    void setActivityUpdatesRequested(boolean activityUpdatesRequested) {
        prefsEditor.putBoolean("com.zaldatra.timesup.ACTIVITY_UPDATES_REQUESTED", activityUpdatesRequested).commit();
    }

    /**
     * Receives the geofence removal and recognition removal results, and ignores them.
     */
    @Override
    public void onResult(Result result) {

    }


    // logging utilities
    public void log(Object msg) {Log.d("DEBUG", getClass().getSimpleName() + ": " + msg.toString());}

    /**
     * Value holder for one row of the smarttimers table; each condition counts as absent when its
     * field holds the -1 sentinel.
     */
    public class SmartTimer {
        public int timerId, activityType, startMinutes, endMinutes, recogType;
        public double latitude, longitude;
        public float radius;
        public String ssid, address;

        public SmartTimer(int ti, int ty, String ss, double la, double lo, float r, String a, int rt, int sta, int en) {
            timerId = ti;
            activityType = ty;
            ssid = ss;
            latitude = la;
            longitude = lo;
            radius = r;
            address = a;
            startMinutes = sta;
            endMinutes = en;
            recogType = rt;
        }

        public boolean hasSsid() {
            return !ssid.equals("-1");
        }

        /**
         * Only latitude is checked; loadPendingFromPrefs writes latitude and radius together.
         */
        public boolean hasLocation() {
            return latitude != -1;
        }

        public boolean hasActivityRecog() {
            return recogType != -1;
        }

        /**
         * Only startMinutes is checked; the time picker flow sets both ends.
         */
        public boolean hasTimeRange() {
            return startMinutes != -1;
        }
    }

    // manage how the SmartTimers are displayed in recycler view
    public class SmartTimerAdapter extends RecyclerView.Adapter {
        final SmartTimerFragment fragment = SmartTimerFragment.this;
        ArrayList<SmartTimer> timers;

        public SmartTimerAdapter() {
            timers = new ArrayList<SmartTimer>();
            // Loads the timers for the current businessMode; the value is compared as a quoted
            // literal.
            Cursor cursor = dbHelper.getReadableDatabase().query(
                    "smarttimers",  // The table to query
                    new String[]{"_id", "activity", "ssid", "latitude", "longitude", "radius",
                            "address", "actrecog", "starttime", "endtime"},            // The columns to return
                    "business = '" + businessMode +
                    "'",                                // The columns for the WHERE clause
                    null,                            // The values for the WHERE clause
                    null,                                     // don't group the rows
                    null,                                     // don't filter by row groups
                    null);
            while (cursor.moveToNext()) {
                // Stored addresses and SSIDs encode apostrophes as "@@@@@@@" and are decoded here
                // for display and comparison.
                String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                if (address != null) {
                    address = address.replace("@@@@@@@", "'");
                }
                String ssid = cursor.getString(cursor.getColumnIndexOrThrow("ssid"));
                if (ssid != null) {
                    ssid = ssid.replace("@@@@@@@", "'");
                }
                // Adding at index 0 lists rows in the reverse of cursor order.
                timers.add(0, new SmartTimer(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("activity")),
                        ssid,
                        cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")),
                        cursor.getFloat(cursor.getColumnIndexOrThrow("radius")),
                        address,
                        cursor.getInt(cursor.getColumnIndexOrThrow("actrecog")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("starttime")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("endtime"))));
            }
            cursor.close();
            // Runs in the constructor, so onResume must assign recycler before building the
            // adapter.
            updateEmptyState(timers);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Casts to the holder type built by buildViewHolder and calls the typed overload.
            onBindViewHolder((SmartTimerViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);
        }

        public SmartTimerViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            // The list adds the item view itself: a view added here first makes it refuse the holder.
            container.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            // Both listeners get this adapter, so they can reach the timers list for the clicked
            // row.
            DeleteTimerClickListener deleteListener = new DeleteTimerClickListener(this);
            EditTimerClickListener editListener = new EditTimerClickListener(this);
            return new SmartTimerViewHolder(container, deleteListener, editListener);
        }

        public void onBindViewHolder(SmartTimerViewHolder holder, int position) {
            holder.bind(timers.get(position));
            // Tips chain on the first row only after tip 0 is done: tip 1 points at the delete
            // button, then tip 2 at the time-of-day icon. Tip 2 is marked shown as soon as it
            // appears; tip 1 is not marked here.
            if (position == 0 && tutorialHelper.isTutShown(4, 0)) {
                if (!tutorialHelper.isTutShown(4, 1)) {
                    showcase = tutorialHelper.showTutorial(4, 1,
                            holder.deleteButton, (RelativeLayout) rootView.findViewById(R.id.smartTimerRoot), resources.getColor(R.color.color_primary));
                    showcase.setOnClickListener(new DeleteTimerTipClickListener(this));
                } else if (!tutorialHelper.isTutShown(4, 2)){
                    showcase = tutorialHelper.showTutorial(4, 2,
                            holder.row.findViewById(R.id.smart_timeofday_image), (RelativeLayout) rootView.findViewById(R.id.smartTimerRoot), resources.getColor(R.color.color_primary));
                    tutorialHelper.markTutShown(4, 2);
                    showcase.setOnClickListener(new TimeOfDayTipClickListener(this));
                }
            }
        }

        @Override
        public int getItemCount() {
            return timers.size();
        }

        public class SmartTimerViewHolder extends RecyclerView.ViewHolder {
            /**
             * Each holder inflates its own row layout, which the constructor adds into the
             * container view.
             */
            LinearLayout row = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.smart_timer_row, null);
            private ImageView actIcon, editButton;
            public ImageView deleteButton;
            private LinearLayout internetRow, gpsRow, activityRow, timeRow;
            private TextView internetText, gpsText, activityText, timeText;

            public SmartTimerViewHolder(LinearLayout container, View.OnClickListener deleteListener, View.OnClickListener editListener) {
                super(container);
                container.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                actIcon = (ImageView) row.findViewById(R.id.smart_act);
                internetRow = (LinearLayout) row.findViewById(R.id.smart_internet);
                gpsRow = (LinearLayout) row.findViewById(R.id.smart_gps);
                activityRow = (LinearLayout) row.findViewById(R.id.smart_activity);
                timeRow = (LinearLayout) row.findViewById(R.id.smart_timeofday);
                internetText = (TextView) row.findViewById(R.id.smart_internet_text);
                gpsText = (TextView) row.findViewById(R.id.smart_gps_text);
                activityText = (TextView) row.findViewById(R.id.smart_activity_text);
                timeText = (TextView) row.findViewById(R.id.smart_timeofday_text);

                editButton = (ImageView) row.findViewById(R.id.smart_edit);
                editButton.setOnClickListener(editListener);
                deleteButton = (ImageView) row.findViewById(R.id.smart_delete);
                deleteButton.setOnClickListener(deleteListener);
            }

            public void bind(SmartTimer timer) {
                // Holders are reused, so every condition row is hidden before the visible ones are
                // chosen again.
                hideAllRows();
                setActivityIcon(timer.activityType);
                // A timer just saved is listed as stored, with "@@@@@@@" for each apostrophe.
                if (timer.hasSsid()) {
                    showInternet(timer.ssid.replace("@@@@@@@", "'"));
                }
                if (timer.hasLocation()) {
                    showGps(timer.address.replace("@@@@@@@", "'"));
                }
                if (timer.hasActivityRecog()) {
                    showActivity(ActivityNames.getActivityName(resources, timer.recogType));
                }
                if (timer.hasTimeRange()) {
                    showTimeRange(timer.startMinutes, timer.endMinutes);
                }
            }

            private void setActivityIcon(int activityType) {
                actIcon.setImageBitmap(activityRepository.getIcon(activityType));
                actIcon.setColorFilter(activityRepository.getColor(activityType),
                        PorterDuff.Mode.SRC_IN);
            }

            private void showInternet(String s) {
                internetText.setText(s);
                internetRow.setVisibility(View.VISIBLE);
            }

            private void showGps(String s) {
                gpsText.setText(s);
                gpsRow.setVisibility(View.VISIBLE);
            }

            private void showActivity(String s) {
                activityText.setText(s);
                activityRow.setVisibility(View.VISIBLE);
            }

            /**
             * Formats a range like 570 to 1020 as "9:30 am - 5:00 pm": 570 / 60 = 9 with 30 left
             * over, and 1020 / 60 = 17, which becomes 5.
             */
            private void showTimeRange(int start, int end) {
                String timeRange = String.format("%d:%02d %s", hourOf12(start), (start % 60), formatAmPm(start));
                timeRange += " - " + String.format("%d:%02d %s", hourOf12(end), (end % 60), formatAmPm(end));
                timeText.setText(timeRange);
                timeRow.setVisibility(View.VISIBLE);
            }

            /**
             * 720 minutes is noon, so 720 and later read as pm.
             */
            private String formatAmPm(int minutesAfterMidnight) {
                return minutesAfterMidnight >= 720 ? "pm" : "am";
            }

            /**
             * Maps minutes after midnight to a 12-hour clock hour. For example, 780 gives 13,
             * which becomes 1, and 720 and 0 give 12.
             */
            private int hourOf12(int minutesAfterMidnight) {
                int hour = minutesAfterMidnight / 60;

                return (hour % 12 != 0) ? hour % 12 : 12;
            }

            // in case a particular row was hidden, it's reset back to normal state with all rows hidden
            private void hideAllRows() {
                internetRow.setVisibility(View.GONE);
                gpsRow.setVisibility(View.GONE);
                activityRow.setVisibility(View.GONE);
                timeRow.setVisibility(View.GONE);
            }
        }
    }

    // ONLY requests the location permission if on version Marshmallow
    @TargetApi(23)
    public void requestLocationPermission() {
        if ((Build.VERSION.SDK_INT >= 23)) {
            if (showcase != null && showcase.getTag().equals(tutorialHelper.getTutorialText(4, 0))) {
                showcase.remove();
            }
            boolean fineLocPerm;
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                fineLocPerm = true;
            } else {
                fineLocPerm = false;
            }
            boolean coarseLocPerm;
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                coarseLocPerm = true;
            } else {
                coarseLocPerm = false;
            }
            if (!(fineLocPerm && coarseLocPerm)) {

                // Should we show an explanation?
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION) || shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    View addView = mainActivity.getLayoutInflater().inflate(R.layout.delete_dialog, null);
                    TextView body = (TextView) addView.findViewById(R.id.deleteReminders);
                    body.setText(R.string.locPermissionReason);

                    builder.setView(addView);
                    // The listener gets the granted flags so it can request just the missing
                    // permissions.
                    builder.setPositiveButton(android.R.string.ok, new DialogConfirmListener(this, fineLocPerm, coarseLocPerm));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    requestLocationPermissions(fineLocPerm, coarseLocPerm);
                }
            }
        }

    }

    /**
     * Builds the list of missing permissions and requests them with code 1, which
     * onRequestPermissionsResult handles. Callers pass at least one false flag.
     */
    public void requestLocationPermissions(boolean fine, boolean coarse){
        ArrayList<String> perms = new ArrayList<String>();
        if (!fine) {
            perms.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!coarse) {
            perms.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        requestPermissions(perms.toArray(new String[perms.size()]),
                1);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // granted ends true only if every entry is PERMISSION_GRANTED. With an empty array the
        // loop does not run, granted stays true, and no dialog is reshown.
        boolean granted = true;
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                for (int i = 0; i < grantResults.length; i++) {
                    if (granted && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                    } else {
                        granted = false;
                    }
                }
                if (!granted) {
                    // Replaces the current dialog with a fresh choice list; choiceDialogBuilder
                    // and activityDialog must already be set when the result arrives.
                    activityDialog.dismiss();

                    // show the choice dialog again with no item selected
                    pendingIndex = -1;
                    // -1 shows the list with no item checked, matching pendingIndex.
                    choiceDialogBuilder.setSingleChoiceItems(timerTypes, -1, new DialogChoiceListener(this));
                    activityDialog = choiceDialogBuilder.create();
                    activityDialog.show();
                    Toast.makeText(context, R.string.locPermissionDenied, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * Shows an upgrade prompt by reusing the delete dialog layout for its text. Its buttons lead
     * to settings or dismiss the dialog.
     */
    public void showLockedFeatureDialog() {
        Analytics.logContentView(mainActivity, "Feature locked");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        builder.setTitle(R.string.upgrade);
        View addView = inflater.inflate(R.layout.delete_dialog, null);
        TextView body = (TextView) addView.findViewById(R.id.deleteReminders);
        body.setText(resources.getString(R.string.already3configuredLoc)
                + "\n\n" + resources.getString(R.string.buyPremiumFromSettings));

        builder.setView(addView);
        builder.setPositiveButton(R.string.goToSettings, new BuyPremiumDialogListener(this));
        builder.setNegativeButton(android.R.string.cancel, new DialogDismissListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Install time in milliseconds since the epoch, or 0 if the package lookup fails.
     */
    long installTime;

    // load install time of this app
    public void loadInstallTime() {
        try {
            // Looks up this app's own package to read firstInstallTime.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            installTime = 0;
            e.printStackTrace();
        }
    }
}
