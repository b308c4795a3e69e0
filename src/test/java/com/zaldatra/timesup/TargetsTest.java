package com.zaldatra.timesup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

public class TargetsTest extends AppTestBase {

    static final long HOUR = 3600000L, DAY = 86400000L;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void utc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    private void startOnTargets() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        openTargets();
    }

    private void openTargets() {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_targets));
        idle();
        layout(activity.getWindow().getDecorView());
    }

    private TargetsFragment fragment() {
        return (TargetsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A time yesterday (UTC, which the test sets as local), the given hours after midnight. */
    static long yesterday(double hours) {
        return (System.currentTimeMillis() / DAY - 1) * DAY + (long) (hours * HOUR);
    }

    private SQLiteDatabase db() {
        return new TimesDbHelper(activity).getWritableDatabase();
    }

    private void session(int activityId, long start, long end) {
        db().execSQL("INSERT INTO timesdb (activity, start, end, business, startedby) VALUES (?, ?, ?, 0, 'test')",
                new Object[]{activityId, start, end});
    }

    /** A target stored and scheduled the way the editor does it: its reminder rows, then its due row. */
    private long target(long start, float needed, float timeframe, String repeating, String info, long... notifs) {
        TargetsHelper helper = new TargetsHelper(activity, new TimesDbHelper(activity));
        for (long notif : notifs) {
            helper.insertTarget(1, notif, needed, timeframe, start, repeating, "no", info);
        }
        helper.loadTargets(start);
        return start;
    }

    private int count(String sql) {
        Cursor cursor = db().rawQuery(sql, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    private AlarmManager alarms() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    private LinearLayout row(int position) {
        return (LinearLayout) fragment().targetsRecycler.getLayoutManager().findViewByPosition(position);
    }

    private static String rowText(LinearLayout row) {
        ViewGroup labels = (ViewGroup) row.getChildAt(1);
        return ((TextView) labels.getChildAt(0)).getText() + "|" + ((TextView) labels.getChildAt(1)).getText()
                + "|" + ((TextView) labels.getChildAt(2)).getText();
    }

    @Test
    public void listShowsEachTargetsProgressOrTheEmptyText() {
        startOnTargets();
        assertEquals("Targets", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noTargets).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.targetsRecycler).getVisibility());

        // 2 of 4 needed hours spent since the start, the 2 hours before it don't count
        session(1, yesterday(0), yesterday(0.5));
        session(1, yesterday(2), yesterday(4));
        session(2, yesterday(5), yesterday(6));
        target(yesterday(1), 4, 48, "no", "Do work", yesterday(48), yesterday(49));
        openTargets();
        assertEquals(View.GONE, activity.findViewById(R.id.noTargets).getVisibility());
        String by = android.text.format.DateFormat.format("dd-MMM-yy", yesterday(49)).toString();
        assertEquals("Work|2h left to finish|By " + by, rowText(row(0)));
        assertEquals(0.5f, ((TargetsFragment.ProgressRingView) row(0).getChildAt(0)).fraction, 0.001f);

        // coming back to the screen does not stack another divider
        controller.pause().resume();
        assertEquals(1, fragment().targetsRecycler.getItemDecorationCount());
    }

    @Test
    public void tappingATargetShowsItsSentence() {
        startOnTargets();
        target(yesterday(1), 4, 48, "no", "Do work for exactly 4.0 hours in the next 2.0 days", yesterday(49));
        openTargets();
        row(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do work for exactly 4.0 hours in the next 2.0 days",
                ((TextView) dialog.findViewById(R.id.infoTextView)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deletingATargetCancelsItsAlarmsEvenInAScrolledList() {
        startOnTargets();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            target(now - (20 - i) * HOUR, 1, 24, "no", "t" + i, now + (i + 1) * HOUR);
        }
        assertEquals(12, shadowOf(alarms()).getScheduledAlarms().size());
        openTargets();
        RecyclerView list = fragment().targetsRecycler;
        list.scrollToPosition(11);
        layout(activity.getWindow().getDecorView());

        // the oldest target is the last row; its delete icon is the row's last child
        row(11).getChildAt(2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Target deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("SELECT COUNT(*) FROM targetsdb WHERE infoString = 't0'"));
        assertEquals(11, count("SELECT COUNT(*) FROM targetsdb"));
        assertEquals(11, shadowOf(alarms()).getScheduledAlarms().size());
        assertEquals(now + 2 * HOUR, shadowOf(alarms()).getNextScheduledAlarm().triggerAtTime);
        layout(activity.getWindow().getDecorView());
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(null, list.getLayoutManager().findViewByPosition(11));
    }
}
