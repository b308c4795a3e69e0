package com.zaldatra.timesup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SmartTimerTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private SmartTimerFragment fragment;

    /** The platform geocoder's answer for any point. */
    @Implements(Geocoder.class)
    public static class GeocoderAnswer {
        static List<Address> answer;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return answer;
        }
    }

    @Before
    public void forgetPlayServicesRequests() {
        LocationServices.GeofencingApi.geofences.clear();
        ActivityRecognition.ActivityRecognitionApi.requests.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
        fragment = (SmartTimerFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static <T extends View> T laidOut(T view) {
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

    /** Minutes of the UTC day from now, the clock the time-of-day alarms use. */
    private static int minutesFromNow(int offset) {
        return (int) ((System.currentTimeMillis() / 60000 + offset) % 1440 + 1440) % 1440;
    }

    private SQLiteDatabase db() {
        return new TimesDbHelper(app).getWritableDatabase();
    }

    private int lastTimerId() {
        Cursor c = db().rawQuery("SELECT _id FROM smarttimers ORDER BY _id DESC LIMIT 1", null);
        c.moveToFirst();
        return c.getInt(0);
    }

    private void seedTimer(String values) {
        db().execSQL("INSERT INTO smarttimers (activity, ssid, radius, latitude, longitude, address, actrecog,"
                + " starttime, endtime, business) VALUES (" + values + ")");
    }

    private TimerManager timer() {
        return TimerManager.getInstance(app);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> todAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if ("com.zaldatra.timesup.TOD_ALARMS".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    private ShadowAlarmManager.ScheduledAlarm todAlarm(String startOrEnd) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : todAlarms()) {
            if (startOrEnd.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("startOrEnd"))) {
                return alarm;
            }
        }
        throw new AssertionError("no " + startOrEnd + " alarm");
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        idle();
    }

    private void addWifiTimer(int position) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Bob's home\"";
        wifi.addNetwork(home);
        openSmartTimers();
        newTimer(position, 0);
        shadowOf(latestDialog()).clickOnItem(0);
        ok(latestDialog());
    }

    private void addTimeOfDayTimer(int position, int start, int end) {
        newTimer(position, 3);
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
        assertEquals(ActivityRepository.getInstance(app).getRecents()[1], c.getInt(0));
        assertEquals("Bob@@@@@@@s home", c.getString(1));
        assertEquals("Bob's home", rowText(0, R.id.smart_internet_text));
    }

    @Test
    @Config(shadows = GeocoderAnswer.class)
    public void addsLocationTimerOnMapAndDeletesItWithItsGeofence() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "1 Rue de l'Exemple");
        address.setAddressLine(1, "Paris");
        GeocoderAnswer.answer = Collections.singletonList(address);
        openSmartTimers();
        newTimer(0, 1);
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
        assertNotEquals(48.5, maps.map.getCameraPosition().target.latitude, 0);
        ((ViewGroup) mapView).getChildAt(0).performClick();
        assertEquals(app.getString(R.string.searchingForCurrLoc), ShadowToast.getTextOfLatestToast());
        fix.setLatitude(48.75);
        shadowOf(locations).simulateLocation(fix);
        idle();
        assertEquals(48.75, maps.map.getCameraPosition().target.latitude, 0);
        assertEquals(15, maps.map.getCameraPosition().zoom, 0);

        shadowOf(maps).clickMenuItem(R.id.action_add_location);
        Robolectric.buildIntentService(FetchAddressIntentService.class, shadowOf(maps).getNextStartedService())
                .create().handleIntent();
        idle();
        assertTrue(maps.isFinishing());
        mainController.restart().resume();
        idle();

        Cursor c = db().rawQuery("SELECT latitude, longitude, radius, address FROM smarttimers", null);
        assertTrue(c.moveToFirst());
        assertEquals(48.75, c.getDouble(0), 0);
        assertEquals(2.25, c.getDouble(1), 0);
        assertTrue(c.getFloat(2) > 0);
        assertEquals("1 Rue de l@@@@@@@Exemple\nParis", c.getString(3));
        assertEquals("1 Rue de l'Exemple\nParis", rowText(0, R.id.smart_gps_text));
        List<Geofence> fences = LocationServices.GeofencingApi.geofences.values().iterator().next();
        assertEquals("48.752.25" + c.getFloat(2), fences.get(0).getRequestId());

        row(0).findViewById(R.id.smart_delete).performClick();
        ok(latestDialog());
        assertEquals(0, db().rawQuery("SELECT * FROM smarttimers", null).getCount());
        assertTrue(LocationServices.GeofencingApi.geofences.isEmpty());
    }
}
