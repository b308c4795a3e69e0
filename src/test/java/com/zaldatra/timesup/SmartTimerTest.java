/*
 * Exercises the smart timers that start and stop the activity timer on their own: by Wi-Fi
 * network, by place (geofence), by detected activity and by time of day. Tests build timers
 * through SmartTimerFragment's UI (new-timer button, activity grid, type list, then a
 * type-specific dialog, map or time picker) or insert rows into smarttimers directly. They then
 * fire the triggers: network and geofence broadcasts, the activity-recognition PendingIntent,
 * AlarmManager alarms or boot. Finally they check TimerManager, the database, the alarms and the
 * registrations kept in the GeofencingApi and ActivityRecognitionApi maps. Those maps are static,
 * so @Before empties them, and the helpers call idle() after each tap so posted work completes.
 */
package com.zaldatra.timesup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.codetroopers.betterpickers.radialtimepicker.RadialPickerLayout;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.Locale;

public class SmartTimerTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can pause, stop, restart and resume MainActivity around the map screen and the
     * boot service.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private SmartTimerFragment fragment;

    /** The platform geocoder's answer for any point. */
    @Implements(Geocoder.class)
    public static class GeocoderAnswer {
        /**
         * Static, so a test sets it before the address lookup runs.
         */
        static List<Address> answer;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available so the address lookup goes ahead.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return answer;
        }
    }

    @Before
    public void forgetPlayServicesRequests() {
        // These registrations would otherwise carry over from earlier tests and spoil the size and
        // emptiness checks.
        LocationServices.GeofencingApi.geofences.clear();
        ActivityRecognition.ActivityRecognitionApi.requests.clear();
    }

    private void startApp() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    /** Starts the app and opens Smart timers from the drawer. */
    private void openSmartTimers() {
        startApp();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_smart));
        idle();
        // The smart-timer screen replaces the content frame, so the fragment is looked up there
        // after the drawer tap.
        fragment = (SmartTimerFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static <T extends View> T laidOut(T view) {
        // A RecyclerView creates no children until it is measured and laid out, so getChildAt
        // needs this 800 × 1600 layout pass first.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 1600);
        return view;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** In the open activity chooser, taps the activity at this position, then (if not -1) a type, then OK. */
    private void chooseActivityAndType(int position, int type) {
        idle();
        laidOut((RecyclerView) latestDialog().findViewById(R.id.dialogGrid)).getChildAt(position).performClick();
        if (type != -1) {
            shadowOf(latestDialog()).clickOnItem(type);
        }
        ok(latestDialog());
    }

    private void newTimer(int position, int type) {
        fragment.rootView.findViewById(R.id.newSmartTimer).performClick();
        chooseActivityAndType(position, type);
    }

    private View row(int position) {
        return laidOut((RecyclerView) fragment.rootView.findViewById(R.id.smartRecycler)).getChildAt(position);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** Sets the open radial picker to this minute of the day and taps Done. */
    private void pickTime(int minutes) {
        idle();
        View picker = main.getSupportFragmentManager().findFragmentByTag("timePickerDialogFragment").getView();
        ((RadialPickerLayout) picker.findViewById(R.id.time_picker)).setTime(minutes / 60, minutes % 60);
        picker.findViewById(R.id.done_button).performClick();
        idle();
    }

    /** Minutes of the local day from now, the clock the time-of-day alarms use. */
    private static int minutesFromNow(int offset) {
        // Wraps around midnight in both directions: at local minute 1430 an offset of 120 gives
        // (1430 + 120 + 1440) % 1440 = 110, and at minute 30 an offset of -60 gives 1410.
        return (localMinute(System.currentTimeMillis()) + offset + 1440) % 1440;
    }

    /** The minute of the local day at this time. */
    private static int localMinute(long time) {
        // Adds the zone's offset at that instant before taking the day's minute; in Asia/Kolkata
        // (+19800000 ms) a UTC midnight gives minute 330.
        return (int) ((time + TimeZone.getDefault().getOffset(time)) / 60000 % 1440);
    }

    private SQLiteDatabase db() {
        return new TimesDbHelper(app).getWritableDatabase();
    }

    private int lastTimerId() {
        // The largest _id is the timer added last, which is the one the startedBy tags name.
        Cursor c = db().rawQuery("SELECT _id FROM smarttimers ORDER BY _id DESC LIMIT 1", null);
        c.moveToFirst();
        return c.getInt(0);
    }

    private void seedTimer(String values) {
        // Values go in this column order; the seeds use -1 or '-1' for the fields a timer type
        // does not use.
        db().execSQL("INSERT INTO smarttimers (activity, ssid, radius, latitude, longitude, address, actrecog,"
                + " starttime, endtime, business) VALUES (" + values + ")");
    }

    private TimerManager timer() {
        return TimerManager.getInstance(app);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> todAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Keeps only the alarms whose saved intent carries the time-of-day action, so reminder
            // alarms are left out.
            if ("com.zaldatra.timesup.TOD_ALARMS".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    private ShadowAlarmManager.ScheduledAlarm todAlarm(String startOrEnd) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : todAlarms()) {
            // The start and end alarms differ only in their startOrEnd extra.
            if (startOrEnd.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("startOrEnd"))) {
                return alarm;
            }
        }
        throw new AssertionError("no " + startOrEnd + " alarm");
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Fires the alarm's PendingIntent now, whatever its trigger time, and idle() lets the
        // receiver finish.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        idle();
    }

    private void addWifiTimer(int position) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        // Configured SSIDs carry surrounding quotes; the network is added before the screen opens
        // so the Wi-Fi list offers it.
        home.SSID = "\"Bob's home\"";
        wifi.addNetwork(home);
        openSmartTimers();
        newTimer(position, 0);
        // Picks the only configured network from the list that follows the type choice.
        shadowOf(latestDialog()).clickOnItem(0);
        ok(latestDialog());
    }

    private void addTimeOfDayTimer(int position, int start, int end) {
        newTimer(position, 3);
        // The time-of-day type opens the radial picker twice, first for the start minute and then
        // for the end.
        pickTime(start);
        pickTime(end);
    }

    private void addRecognitionTimer(int position, int choice) {
        newTimer(position, 2);
        shadowOf(latestDialog()).clickOnItem(choice);
        ok(latestDialog());
    }

    @Test
    public void addsWifiTimerFromConfiguredNetworks() {
        addWifiTimer(1);

        Cursor c = db().rawQuery("SELECT activity, ssid FROM smarttimers", null);
        assertTrue(c.moveToFirst());
        // getRecents()[1] is the activity shown at grid position 1, the one that was tapped.
        assertEquals(ActivityRepository.getInstance(app).getRecents()[1], c.getInt(0));
        // The apostrophe is stored as a run of @ signs and shown again as an apostrophe in the
        // row.
        assertEquals("Bob@@@@@@@s home", c.getString(1));
        assertEquals("Bob's home", rowText(0, R.id.smart_internet_text));
    }

    @Test
    @Config(shadows = GeocoderAnswer.class)
    public void addsLocationTimerOnMapAndDeletesItWithItsGeofence() {
        // With location permission granted and Wi-Fi connected, choosing the place type opens the
        // map directly.
        shadowOf(app).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "1 Rue de l'Exemple");
        address.setAddressLine(1, "Paris");
        GeocoderAnswer.answer = Collections.singletonList(address);
        openSmartTimers();
        newTimer(0, 1);
        // MainActivity goes to the background while the map screen is in front, as it would on a
        // device.
        mainController.pause().stop();

        ActivityController<MapsActivity> mapController =
                Robolectric.buildActivity(MapsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        MapsActivity maps = mapController.get();
        View mapView = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        // A tap on the map stops following the location; the my-location button resumes it.
        mapView.performClick();
        assertEquals(app.getString(R.string.searchStopped), ShadowToast.getTextOfLatestToast());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(2.25);
        shadowOf(locations).simulateLocation(fix);
        idle();
        // While not following, a fix at 48.5 does not move the camera.
        assertNotEquals(48.5, maps.map.getCameraPosition().target.latitude, 0);
        ((ViewGroup) mapView).getChildAt(0).performClick();
        assertEquals(app.getString(R.string.searchingForCurrLoc), ShadowToast.getTextOfLatestToast());
        fix.setLatitude(48.75);
        shadowOf(locations).simulateLocation(fix);
        idle();
        assertEquals(48.75, maps.map.getCameraPosition().target.latitude, 0);
        // Following again, the next fix moves the camera to 48.75 and zooms to 15.
        assertEquals(15, maps.map.getCameraPosition().zoom, 0);

        shadowOf(maps).clickMenuItem(R.id.action_add_location);
        // The add-location menu item only starts FetchAddressIntentService, so the test runs that
        // service by hand.
        Robolectric.buildIntentService(FetchAddressIntentService.class, shadowOf(maps).getNextStartedService())
                .create().handleIntent();
        idle();
        // The map closes once the address comes back; restarting MainActivity then reloads the
        // list with the new row.
        assertTrue(maps.isFinishing());
        mainController.restart().resume();
        idle();

        Cursor c = db().rawQuery("SELECT latitude, longitude, radius, address FROM smarttimers", null);
        assertTrue(c.moveToFirst());
        assertEquals(48.75, c.getDouble(0), 0);
        assertEquals(2.25, c.getDouble(1), 0);
        assertTrue(c.getFloat(2) > 0);
        // The two address lines are joined with a newline, and the apostrophe is stored in the
        // same @ form as the Wi-Fi name.
        assertEquals("1 Rue de l@@@@@@@Exemple\nParis", c.getString(3));
        assertEquals("1 Rue de l'Exemple\nParis", rowText(0, R.id.smart_gps_text));
        List<Geofence> fences = LocationServices.GeofencingApi.geofences.values().iterator().next();
        // The geofence request id is latitude, longitude and radius concatenated: "48.75" + "2.25"
        // + radius.
        assertEquals("48.752.25" + c.getFloat(2), fences.get(0).getRequestId());

        row(0).findViewById(R.id.smart_delete).performClick();
        ok(latestDialog());
        assertEquals(0, db().rawQuery("SELECT * FROM smarttimers", null).getCount());
        // Deleting the row also unregisters its geofence, which leaves the map empty.
        assertTrue(LocationServices.GeofencingApi.geofences.isEmpty());
    }

    @Test
    public void okAfterADeniedLocationPermissionChoosesNoType() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        openSmartTimers();
        fragment.rootView.findViewById(R.id.newSmartTimer).performClick();
        idle();
        laidOut((RecyclerView) latestDialog().findViewById(R.id.dialogGrid)).getChildAt(0).performClick();
        // Choosing the place type without location permission asks for it instead of opening the
        // map.
        shadowOf(latestDialog()).clickOnItem(1);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Every permission in the request is answered with a denial.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(main).getNextStartedActivity(); // the permission request

        // The chooser comes back with nothing chosen: OK opens no map.
        ok(latestDialog());
        assertEquals(app.getString(R.string.locPermissionDenied), ShadowToast.getTextOfLatestToast());
        // Nothing was started after the permission request was consumed, so no map opened.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void deletingALocationTimerAfterBootRemovesOnlyItsGeofence() {
        openSmartTimers();
        seedTimer("1, '-1', 100.0, 51.5, -0.12, 'Home', -1, -1, -1, 0");
        seedTimer("2, '-1', 100.0, 40.5, -74.0, 'Work', -1, -1, -1, 0");
        // Running the boot service registers geofences for both seeded places; pause and resume
        // reload the list with the two rows.
        Robolectric.buildService(BootService.class).create().startCommand(0, 1);
        mainController.pause().resume();

        row(1).findViewById(R.id.smart_delete).performClick();
        ok(latestDialog());
        List<String> ids = new ArrayList<>();
        for (List<Geofence> fences : LocationServices.GeofencingApi.geofences.values()) {
            for (Geofence fence : fences) {
                ids.add(fence.getRequestId());
            }
        }
        // Only the Work fence ("40.5" + "-74.0" + "100.0") is left, so the delete at position 1
        // removed Home's fence alone.
        assertEquals(Collections.singletonList("40.5-74.0100.0"), ids);
    }

    @Test
    public void addsRecognitionTimerWithActivityUpdates() {
        openSmartTimers();
        addRecognitionTimer(2, 1);

        Cursor c = db().rawQuery("SELECT activity, actrecog FROM smarttimers", null);
        assertTrue(c.moveToFirst());
        assertEquals(ActivityRepository.getInstance(app).getRecents()[2], c.getInt(0));
        // The recognition choice at position 1 is stored as its display id.
        assertEquals(ActivityNames.getDisplayId(1), c.getInt(1));
        assertEquals(ActivityNames.getActivityName(app.getResources(), ActivityNames.getDisplayId(1)),
                rowText(0, R.id.smart_activity_text));
        // Saving the timer registers exactly one activity-update request, stored with the value
        // 60000.
        assertEquals(Long.valueOf(60000), ActivityRecognition.ActivityRecognitionApi.requests.values().iterator().next());
    }

    @Test
    public void addsTimeOfDayTimerAndEditsItsTimes() {
        // India, 5.5 h east of UTC: the alarms ring at the local minutes chosen
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        openSmartTimers();
        // Now falls outside the window, which opens two hours ahead and closes three hours ahead.
        int start = minutesFromNow(120), end = minutesFromNow(180);
        addTimeOfDayTimer(0, start, end);

        int id = lastTimerId();
        Cursor c = db().rawQuery("SELECT starttime, endtime FROM smarttimers", null);
        assertTrue(c.moveToFirst());
        assertEquals(start, c.getInt(0));
        assertEquals(end, c.getInt(1));
        // Converts the minute to 12-hour form: minute 0 shows as 12:00 am, and minute 780 as (13 +
        // 11) % 12 + 1 = 1:00 pm.
        assertEquals(String.format(Locale.US, "%d:%02d %s", (start / 60 + 11) % 12 + 1, start % 60, start >= 720 ? "pm" : "am"),
                rowText(0, R.id.smart_timeofday_text).split(" - ")[0]);
        assertEquals(2, todAlarms().size());
        // The start alarm rings at the chosen local minute in the Kolkata zone, not at the UTC
        // minute.
        assertEquals(start, localMinute(todAlarm("start").triggerAtTime));
        assertFalse(timer().isTiming());

        // Edited to a window around now: the timer starts at once, and the alarms move.
        row(0).findViewById(R.id.smart_edit).performClick();
        // Editing reopens only the activity grid, so no type is chosen here.
        chooseActivityAndType(0, -1);
        // The new window runs from an hour ago to an hour ahead, so it contains now.
        start = minutesFromNow(-60);
        end = minutesFromNow(60);
        pickTime(start);
        pickTime(end);
        c = db().rawQuery("SELECT starttime, endtime FROM smarttimers WHERE _id = " + id, null);
        assertTrue(c.moveToFirst());
        assertEquals(start, c.getInt(0));
        assertEquals(end, c.getInt(1));
        assertEquals(end, localMinute(todAlarm("end").triggerAtTime));
        // The edit replaces the alarms rather than adding to them, so there are still two.
        assertEquals(2, todAlarms().size());
        assertTrue(timer().isTiming());
        // The timer starts at once, tagged with Tod and the timer's id.
        assertEquals("Tod" + id, timer().getStartedBy());
    }

    @Test
    public void deletingTimersRemovesTheirAlarmsAndActivityUpdates() {
        openSmartTimers();
        addRecognitionTimer(1, 0);
        addTimeOfDayTimer(0, minutesFromNow(120), minutesFromNow(180));
        assertEquals(2, todAlarms().size());

        // The time-of-day timer, added last, is at row 0; deleting it removes both of its alarms
        // but not the activity-update request.
        row(0).findViewById(R.id.smart_delete).performClick();
        ok(latestDialog());
        assertEquals(0, todAlarms().size());
        assertEquals(1, ActivityRecognition.ActivityRecognitionApi.requests.size());

        // Deleting the remaining recognition timer removes the last update request, and the
        // empty-state view appears.
        row(0).findViewById(R.id.smart_delete).performClick();
        ok(latestDialog());
        assertTrue(ActivityRecognition.ActivityRecognitionApi.requests.isEmpty());
        assertEquals(0, db().rawQuery("SELECT * FROM smarttimers", null).getCount());
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.noSmartTimers).getVisibility());
    }

    private void sendWifiState(boolean connected) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The name is unquoted here, unlike in WifiConfiguration, and must still match the
        // configured network.
        shadowOf(info).setSSID("Bob's home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The connected flag sets both the detailed state and the connected state of the
        // NetworkInfo.
        NetworkInfo network = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        idle();
    }

    @Test
    public void connectingToTheChosenWifiStartsItsActivityAndLeavingStopsIt() {
        addWifiTimer(2);
        int activity = ActivityRepository.getInstance(app).getRecents()[2];

        sendWifiState(true);
        assertTrue(timer().isTiming());
        assertEquals(activity, timer().getCurrentActivity());
        // Wi-Fi starts are tagged with Wif and the timer's id.
        assertEquals("Wif" + lastTimerId(), timer().getStartedBy());
        // turning GPS off leaves a timer that Wi-Fi started running
        gpsOff();
        // Turning GPS off leaves the Wi-Fi timer running, unlike a place timer in the geofence
        // test.
        assertTrue(timer().isTiming());

        sendWifiState(false);
        assertFalse(timer().isTiming());
    }

    private void sendGeofenceTransition(int transition, String id) {
        // Uses the same extra keys that Play Services geofencing intents carry; transition 1 is
        // enter and 2 is exit.
        app.sendBroadcast(new Intent("com.zaldatra.timesup.ACTION_RECEIVE_GEOFENCE")
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putStringArrayListExtra("com.google.android.location.intent.extra.geofence_list",
                        new ArrayList<>(Collections.singletonList(id))));
        idle();
    }

    @Test
    public void enteringAGeofenceStartsItsActivityAndExitingStopsIt() {
        startApp();
        int activity = ActivityRepository.getInstance(app).getRecents()[3];
        seedTimer(activity + ", '-1', 100.0, 51.5, -0.12, 'Home', -1, -1, -1, 0");

        // The id is the seeded row's "51.5" + "-0.12" + "100.0", which matches the fence to that
        // timer.
        sendGeofenceTransition(1, "51.5-0.12100.0");
        assertTrue(timer().isTiming());
        assertEquals(activity, timer().getCurrentActivity());
        // Place starts are tagged with Gps and the timer's id.
        assertEquals("Gps" + lastTimerId(), timer().getStartedBy());

        sendGeofenceTransition(2, "51.5-0.12100.0");
        assertFalse(timer().isTiming());
        // turning GPS off stops a timer of a place
        sendGeofenceTransition(1, "51.5-0.12100.0");
        gpsOff();
        assertFalse(timer().isTiming());
    }

    private void gpsOff() {
        // Disables the GPS provider and announces it the way the system does, so the app's
        // provider-change receiver runs.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
    }

    @Test
    public void aDetectedActivityStartsItsTimer() {
        openSmartTimers();
        addRecognitionTimer(1, 2);
        int activity = ActivityRepository.getInstance(app).getRecents()[1];

        // The device sends the registered PendingIntent with what it detected.
        PendingIntent updates = ActivityRecognition.ActivityRecognitionApi.requests.keySet().iterator().next();
        // The result lists the chosen type's display id at confidence 80 along with another type
        // at 60.
        ActivityRecognitionResult result = new ActivityRecognitionResult(Arrays.asList(
                new DetectedActivity(ActivityNames.getDisplayId(0), 60),
                new DetectedActivity(ActivityNames.getDisplayId(2), 80)), 0, 0);
        try {
            // Sends the registered PendingIntent with the result in the extra key the Play
            // Services result is read from.
            updates.send(app, 0, new Intent().putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", result));
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // The send only records a started service; the test builds and runs that intent service
        // itself.
        Robolectric.buildIntentService(DetectedActivitiesIntentService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        idle();

        assertTrue(timer().isTiming());
        assertEquals(activity, timer().getCurrentActivity());
        // Recognition starts are tagged with Rec and the timer's id.
        assertEquals("Rec" + lastTimerId(), timer().getStartedBy());
    }

    @Test
    public void timeOfDayAlarmsStartAndEndItsActivity() {
        openSmartTimers();
        addTimeOfDayTimer(3, minutesFromNow(120), minutesFromNow(180));
        int activity = ActivityRepository.getInstance(app).getRecents()[3];

        fire(todAlarm("start"));
        assertTrue(timer().isTiming());
        assertEquals(activity, timer().getCurrentActivity());
        assertEquals("Tod" + lastTimerId(), timer().getStartedBy());
        // After firing, the start alarm is set again for the next day; 86000000 ms is just under
        // 24 hours.
        assertTrue(todAlarm("start").triggerAtTime > System.currentTimeMillis() + 86000000L);

        fire(todAlarm("end"));
        assertFalse(timer().isTiming());
    }

    @Test
    public void bootServiceReArmsAlarmsRemindersAndGeofences() {
        // India, 5.5 h east of UTC: the time-of-day alarms ring at the local minutes chosen
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        startApp();
        // Time-of-day seed from 600 to 700 local minutes, that is 10:00 to 11:40 local time.
        seedTimer("1, '-1', -1, -1, -1, '-1.0, -1.0', -1, 600, 700, 0");
        seedTimer("2, '-1', 100.0, 51.5, -0.12, 'Home', -1, -1, -1, 0");
        // Reminders one hour and two hours ahead; the second belongs to the business profile.
        long reminder = System.currentTimeMillis() + 3600000L, businessReminder = reminder + 3600000L;
        db().execSQL("INSERT INTO targetsdb (activity, notiftime, totneeded, timeframe, starttime, repeating, completed, business)"
                + " VALUES (1, " + reminder + ", 1, 24, 5, 'no', 'no', 0)");
        // and one of the business profile, not the one in use
        db().execSQL("INSERT INTO targetsdb (activity, notiftime, totneeded, timeframe, starttime, repeating, completed, business)"
                + " VALUES (1, " + businessReminder + ", 1, 24, 6, 'no', 'no', 1)");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The boot broadcast only starts BootService, so the test runs that started service
        // itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BootService.class, started).create().startCommand(0, 1);

        assertEquals(600, localMinute(todAlarm("start").triggerAtTime));
        assertEquals(700, localMinute(todAlarm("end").triggerAtTime));
        int reminded = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // filterEquals compares action, component, data and categories and ignores extras, so
            // any reminder alarm for AlarmReceiver matches.
            if ((alarm.triggerAtTime == reminder || alarm.triggerAtTime == businessReminder)
                    && new Intent(app, AlarmReceiver.class).filterEquals(shadowOf(alarm.operation).getSavedIntent())) reminded++;
        }
        // Both profiles' reminders are armed again, not only the profile in use.
        assertEquals(2, reminded);
        assertEquals("51.5-0.12100.0",
                LocationServices.GeofencingApi.geofences.values().iterator().next().get(0).getRequestId());
    }

    @Test
    public void aFourthTimerNeedsTheTrialOrPremium() {
        startApp();
        for (int i = 0; i < 3; i++) {
            // Three recognition timers with types 0, 1 and 2 already use up the free limit.
            seedTimer("1, '-1', -1, -1, -1, '-1.0, -1.0', " + i + ", -1, -1, 0");
        }
        // The app was installed long ago (the install time is 0), so the trial is over.
        openSmartTimers();
        fragment.rootView.findViewById(R.id.newSmartTimer).performClick();
        AlertDialog locked = latestDialog();
        assertEquals(app.getString(R.string.already3configuredLoc) + "\n\n" + app.getString(R.string.buyPremiumFromSettings),
                ((TextView) locked.findViewById(R.id.deleteReminders)).getText().toString());
        // Confirming the upgrade dialog opens Settings with buyFromApp set to 123.
        ok(locked);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(123, settings.getIntExtra("buyFromApp", 0));

        // Within thirty days of installing, the fourth one may be added.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 86400000L;
        fragment.rootView.findViewById(R.id.newSmartTimer).performClick();
        idle();
        // The activity grid opens this time, so adding a fourth timer is allowed.
        assertTrue(latestDialog().findViewById(R.id.dialogGrid) != null);
    }

    @Test
    public void aMergedSessionKeepsItsStartInTheBusinessProfile() {
        // At noon the session of the last hour is not split at midnight.
        startAtNoon();
        // Switches to the business profile, so the sessions read and written below use business =
        // 1.
        app.getSharedPreferences("com.zaldatra.timesup", Context.MODE_PRIVATE).edit().putBoolean("USING_BUSINESS", true).commit();
        openSmartTimers();
        int activity = ActivityRepository.getInstance(app).getRecents()[1];
        long now = TimerManager.getLocalTimeMillis();
        // The session ran from an hour ago until a minute ago, in the business profile and for the
        // activity at grid position 1.
        db().execSQL("INSERT INTO timesdb (activity, start, end, business, startedby) VALUES (?, ?, ?, 1, 'Tim')",
                new Object[]{activity, now - 3600000L, now - 60000L});

        // Saved while inside its window, the timer starts and joins the session that just ended.
        addTimeOfDayTimer(1, minutesFromNow(-60), minutesFromNow(60));
        assertTrue(timer().isTiming());
        // The running timer keeps the earlier session's start, now - 3600000 ms, instead of
        // starting at now.
        assertEquals(now - 3600000L, timer().getStartTime());

        // So does the receiver when the start alarm comes soon after the session is stored.
        timer().stopTimer();
        fire(todAlarm("start"));
        assertEquals(now - 3600000L, timer().getStartTime());
    }
}
