/*
 * Robolectric tests that drive the app's main screen, its notification and its two home-screen
 * widgets, then check the result through the TimerManager instance, the shared preferences and the
 * timesdb table. Elapsed time is never waited out: a test rewrites STARTCURRACT in the preferences
 * to an earlier moment before stopping the timer. start() gives each test a set-up MainActivity,
 * and sessions() reads back the rows that stopping wrote. Every click that posts work is followed
 * by idle() from AppTestBase before views or timer state are read.
 */
package com.zaldatra.timesup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class TimerTest extends AppTestBase {

    /**
     * Milliseconds in a day; the floor arithmetic in the midnight test relies on the default zone
     * having no daylight shifts, which the fixed-offset SimpleTimeZone set there guarantees.
     */
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same file the timer keeps its state in, so a commit here changes what the next
     * stopTimer() reads.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.zaldatra.timesup", Context.MODE_PRIVATE);

    private MainActivity start() {
        // setup() runs create, start and resume, so the grid and the switch exist before idle()
        // and before any test touches them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String text(View root, int id) {
        // Casts unchecked, so the id must name a TextView under root: another view type throws
        // ClassCastException and an absent id throws NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private TimerManager timer() {
        return TimerManager.getInstance(app);
    }

    /** The logged sessions as {activity, start, end}, by start; each must be started by startedBy. */
    private List<long[]> sessions(String startedBy) {
        List<long[]> rows = new ArrayList<>();
        // Ordered by start so that index 0 is always the earliest piece of a session that stopping
        // split into several rows.
        Cursor c = new TimesDbHelper(app).getReadableDatabase().rawQuery(
                "SELECT activity, start, end, startedby FROM timesdb ORDER BY start", null);
        while (c.moveToNext()) {
            // Fails the whole test on the first row logged by any other starter, so callers need
            // only check activity and times.
            assertEquals(startedBy, c.getString(3));
            rows.add(new long[]{c.getLong(0), c.getLong(1), c.getLong(2)});
        }
        c.close();
        return rows;
    }

    @Test
    public void theSwitchStartsAndStopsTimingAndStoresTheSession() {
        MainActivity activity = start();
        assertEquals("Timer", activity.getSupportActionBar().getTitle().toString());
        View toggle = activity.findViewById(R.id.startStop);
        toggle.performClick();
        assertTrue(timer().isTiming());
        assertEquals("Work", text(activity.getWindow().getDecorView(), R.id.actText));
        // a minute has gone by
        prefs.edit().putLong("STARTCURRACT", timer().getStartTime() - 60000).commit();
        toggle.performClick();
        assertFalse(timer().isTiming());
        // Summed over every row because stopping may split one session; the 10 s margin covers the
        // test's own run time, so 60000 plus a few milliseconds passes.
        long total = 0;
        for (long[] row : sessions("Tim")) {
            // Activity 1 is the one the switch started, shown as Work above.
            assertEquals(1, row[0]);
            total += row[2] - row[1];
        }
        assertTrue(total >= 60000 && total < 70000);
    }

    @Test
    public void tappingAGridIconTimesThatActivityAndTheFirstIconToggles() {
        MainActivity activity = start();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.imageRecycler);
        // The third icon, child 2, stands for activity 3, which the activity text shows as
        // Exercise.
        grid.getChildAt(2).performClick();
        idle();
        assertTrue(timer().isTiming());
        assertEquals(3, timer().getCurrentActivity());
        assertEquals("Exercise", text(activity.getWindow().getDecorView(), R.id.actText));
        // While timing, position 0 holds the running activity, so clicking it stops the timer
        // instead of switching, and the current activity stays 3.
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Exercise", ((TextView) ((ViewGroup) first).getChildAt(1)).getText().toString());
        first.performClick();
        assertFalse(timer().isTiming());
        assertEquals(3, timer().getCurrentActivity());
    }

    @Test
    public void longPressingTheGridTogglesTheNames() {
        MainActivity activity = start();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.imageRecycler);
        grid.getChildAt(1).performLongClick();
        idle();
        // Defaults to true so the check passes only if the long press really stored false.
        assertFalse(prefs.getBoolean("ACTNAMESSHOWN", true));
        assertEquals(View.GONE, ((ViewGroup) grid.getChildAt(1)).getChildAt(1).getVisibility());
    }

    @Test
    public void theArrowsStepThroughTheSentencesBothWays() {
        MainActivity activity = start();
        TextSwitcher switcher = (TextSwitcher) activity.findViewById(R.id.textSwitcher);
        View left = activity.findViewById(R.id.left_arr);
        // Robolectric's switcher does not show the view that it writes to, so each text that it is
        // given is read as it comes. The first is the only text in its two views so far.
        String first = "";
        final List<String> shown = new ArrayList<>();
        for (int i = 0; i < switcher.getChildCount(); i++) {
            first += ((TextView) switcher.getChildAt(i)).getText();
            ((TextView) switcher.getChildAt(i)).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                public void afterTextChanged(Editable s) { shown.add(s.toString()); }
            });
        }
        // At the first sentence there is nothing to go back to, so the left arrow starts out
        // unclickable.
        assertFalse(left.isClickable());
        activity.findViewById(R.id.right_arr).performClick();
        assertEquals(1, shown.size());
        assertFalse(shown.get(0).equals(first));
        assertTrue(left.isClickable());
        left.performClick();
        assertEquals(2, shown.size());
        // The way back must give a non-empty text other than the one the right arrow showed, and
        // it leaves the left arrow unclickable again.
        assertFalse(shown.get(1).isEmpty() || shown.get(1).equals(shown.get(0)));
        assertFalse(left.isClickable());
    }

    @Test
    public void theNotificationIconsSwitchAndToggleTheTimer() {
        MainActivity activity = start();
        activity.findViewById(R.id.startStop).performClick();
        View noti = notificationView();
        assertEquals("Work", text(noti, R.id.nameOfAct));
        // Switching from the notification keeps timing running, now for activity 3, and records
        // Not as the starter; the screen's switch must stay checked.
        noti.findViewById(R.id.thirdRecent).performClick();
        idle();
        assertTrue(timer().isTiming());
        assertEquals(3, timer().getCurrentActivity());
        assertEquals("Not", timer().getStartedBy());
        noti = notificationView();
        assertEquals("Exercise", text(noti, R.id.nameOfAct));
        assertTrue(((CompoundButton) activity.findViewById(R.id.startStop)).isChecked());
        // firstRecent now shows the running activity, so clicking it stops the timer rather than
        // switching.
        noti.findViewById(R.id.firstRecent).performClick();
        idle();
        assertFalse(timer().isTiming());
    }

    @Test
    public void theNotificationOpensTheTimer() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.startStop).performClick();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Leaving the timer screen first means the final checks pass only if the notification's
        // intent brings TimerFragment back.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_about));
        idle();
        // The timer's notification is expected under id 0.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric only records the started activity, so the intent is handed back to the
        // existing activity through newIntent.
        controller.newIntent(opened);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TimerFragment);
        assertEquals("Timer", activity.getSupportActionBar().getTitle().toString());
    }

    /**
     * Robolectric hands an explicit broadcast also to every receiver whose filter takes its action,
     * so the other widget provider would draw over this one's widgets: it is unregistered here.
     */
    private ShadowAppWidgetManager onlyProvider(Class<?> provider) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Receivers of the wanted class stay registered, so its updates still reach the
            // widgets created below.
            if (w.broadcastReceiver instanceof AppWidgetProvider && w.broadcastReceiver.getClass() != provider) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void theTimerWidgetFollowsTheTimer() {
        MainActivity activity = start();
        ShadowAppWidgetManager widgets = onlyProvider(WidgetProvider.class);
        // The timer widget uses the notification's layout, which is why the same nameOfAct id is
        // read.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.customnotification);
        assertEquals("Work", text(widgets.getViewFor(id), R.id.nameOfAct));
        ((RecyclerView) activity.findViewById(R.id.imageRecycler)).getChildAt(2).performClick();
        idle();
        assertEquals("Exercise", text(widgets.getViewFor(id), R.id.nameOfAct));
    }

    @Test
    public void theStatsWidgetShowsANewSentenceOnRefresh() {
        start();
        ShadowAppWidgetManager widgets = onlyProvider(StatWidgetProvider.class);
        int id = widgets.createWidget(StatWidgetProvider.class, R.layout.stats_widget);
        TextView sentence = (TextView) widgets.getViewFor(id).findViewById(R.id.statsText);
        assertFalse(sentence.getText().toString().isEmpty());
        // Cleared by hand so that the non-empty check below proves the refresh click redrew the
        // sentence.
        sentence.setText("");
        widgets.getViewFor(id).findViewById(R.id.statsRefresh).performClick();
        idle();
        assertFalse(text(widgets.getViewFor(id), R.id.statsText).isEmpty());
    }

    @Test
    public void stopTimerSplitsSessionsAtLocalMidnightAndKeepsOnlyADay() {
        // a zone in which it is now about 01:00
        TimeZone.setDefault(new SimpleTimeZone((int) (3600000 - System.currentTimeMillis() % DAY), "one"));
        start();
        // Local time floored to a whole day, so midnight is about an hour ago and in the same
        // units as the stored starts, as the row checks below show.
        long midnight = TimerManager.getLocalTimeMillis() / DAY * DAY;
        // from 23:00 yesterday to now: two rows, split at midnight
        timer().startTimer(2, "Tim");
        // Start at 23:00 yesterday, one hour before midnight.
        prefs.edit().putLong("STARTCURRACT", midnight - 3600000).commit();
        timer().stopTimer();
        List<long[]> rows = sessions("Tim");
        assertEquals(2, rows.size());
        assertEquals(2, rows.get(0)[0]);
        assertEquals(midnight - 3600000, rows.get(0)[1]);
        assertEquals(midnight, rows.get(0)[2]);
        assertEquals(midnight, rows.get(1)[1]);
        // The second piece runs from midnight to now, about 01:00, allowing up to a minute for the
        // test itself.
        assertTrue(rows.get(1)[2] >= midnight + 3600000 && rows.get(1)[2] < midnight + 3660000);

        // started 30 h ago: only its first 24 h, split at the midnight after the start
        new TimesDbHelper(app).getWritableDatabase().execSQL("DELETE FROM timesdb");
        timer().startTimer(2, "Tim");
        // 29 h before midnight is 19:00 two days back, about 30 h before now.
        long start = midnight - 29 * 3600000L;
        prefs.edit().putLong("STARTCURRACT", start).commit();
        timer().stopTimer();
        rows = sessions("Tim");
        assertEquals(2, rows.size());
        // Only 24 h are logged: 5 h up to the midnight after the start, then 19 h up to start +
        // DAY; the last 6 h or so are dropped.
        assertEquals(start, rows.get(0)[1]);
        assertEquals(midnight - DAY, rows.get(0)[2]);
        assertEquals(midnight - DAY, rows.get(1)[1]);
        assertEquals(start + DAY, rows.get(1)[2]);
    }
}
