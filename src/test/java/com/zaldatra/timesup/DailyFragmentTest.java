/*
 * Robolectric tests of the daily pie screen: which days are shown and how they are labelled, slice
 * colours, swiping between days, filtering by activity, and the edit mode that adds, moves and
 * deletes sessions on the clock. setUp picks a zone in which it is just past noon, runs AsyncTasks
 * inline, prepares the database and keeps a writable handle. Tests store sessions in timesdb, open
 * the screen from the drawer and send touch events at angles on the clock face. They then check
 * pie slices, labels and the rows left in timesdb, written as minutes into today.
 */
package com.zaldatra.timesup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.achartengine.renderer.DefaultRenderer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DailyFragmentTest extends AppTestBase {

    /**
     * Milliseconds in an hour and in a day; day boundaries come from whole-DAY division of
     * local-shifted times.
     */
    static final long HOUR = 3600000L, DAY = 24 * HOUR;
    long today; // local midnight, in the app's local-shifted ms
    MainActivity activity;
    DailyFragment daily;
    SQLiteDatabase db;

    @Before
    public void setUp() {
        // A zone in which it is now a little past noon, so that "now - 2 h" and the stored
        // sessions of today lie before now whenever the test runs.
        long now = System.currentTimeMillis();
        startAtNoon();
        // Shifts now by the zone offset and rounds down to a multiple of DAY; for example, at
        // 12:20 local this gives 00:00 local of the same date.
        today = (now + TimeZone.getDefault().getOffset(now)) / DAY * DAY;
        // AsyncTasks run on the calling thread, so loading work finishes within the idles the
        // tests perform.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TimesDbHelper helper = new TimesDbHelper(RuntimeEnvironment.getApplication());
        helper.prepareDatabase();
        db = helper.getWritableDatabase();
    }

    private static void store(long start, long end, int activity) {
        storeSession(activity, start, end, 0);
    }

    List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Each row is written as start-end:activity in minutes into today, ordered by start; for
        // example, 08:30 to 12:00 for activity 2 reads 510-720:2.
        try (Cursor c = db.rawQuery("SELECT start, end, activity FROM timesdb ORDER BY start", null)) {
            while (c.moveToNext()) {
                rows.add(minutes(c.getLong(0)) + "-" + minutes(c.getLong(1)) + ":" + c.getInt(2));
            }
        }
        return rows;
    }

    /** Minutes into today, to five minutes: a time set on the clock is as exact as a pixel. */
    long minutes(long time) {
        // For example, 8 h 31 min after today is 511 minutes, 102.2 fives, rounded to 102, giving
        // 510. Times before today go negative: 08:00 two days back is -2400.
        return Math.round((time - today) / 300000.0) * 5;
    }

    void openDaily() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        daily = (DailyFragment) show(R.id.nav_daily);
    }

    /** Opens a screen from the drawer and returns it. */
    Fragment show(int screen) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(screen));
        // The drawer is settled and a second of idle time passes before the fragment in the
        // content frame is read, so the new screen has replaced the old one and loaded.
        settle((DrawerLayout) activity.findViewById(R.id.drawer_layout));
        idle(1000);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Touches the selected day's pie along the given times of day (hours), as one gesture. */
    void drag(double... hours) {
        idle(100);
        // The touch is aimed at the clock of the selected day's page, whose centre is the page's
        // centre.
        View page = daily.adapter.getHolderAt(daily.selectedDay).container;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < hours.length; i++) {
            // Hours map to angles clockwise from the top, one full turn per 24 h; for example, 6 h
            // gives pi/2, a point r to the right of centre. The radius is 0.36 of the page's
            // smaller side.
            double angle = hours[i] / 24 * 2 * Math.PI, r = 0.36 * Math.min(page.getWidth(), page.getHeight());
            // The first point is ACTION_DOWN, the last ACTION_UP and those between are moves, 50
            // ms apart; drag(8.5, 8.5) makes a tap, and a single value sends only ACTION_DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == hours.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            daily.recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action,
                    (float) (page.getLeft() + page.getWidth() / 2 + r * Math.sin(angle)),
                    (float) (page.getTop() + page.getHeight() / 2 - r * Math.cos(angle)), 0));
        }
        idle(100);
    }

    void swipeDown() {
        // Sends a 250 px downward drag at x 100 over 600 ms, then waits 2 s for the list to
        // settle.
        long t = SystemClock.uptimeMillis();
        daily.recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 10; i++) {
            daily.recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, 50 + 25 * i, 0));
        }
        daily.recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 300, 0));
        idle(2000);
    }

    String label(int day) {
        return daily.adapter.getHolderAt(day).label.getText().toString();
    }

    List<Integer> sliceColors(int day) {
        // The chart's tag holds its renderer; the list is the colour of each series renderer in
        // order, one per slice.
        DefaultRenderer renderer = (DefaultRenderer) daily.adapter.getHolderAt(day).chart.getTag();
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < renderer.getSeriesRendererCount(); i++) {
            colors.add(renderer.getSeriesRendererAt(i).getColor());
        }
        return colors;
    }

    int color(int activity) {
        return ActivityRepository.getInstance(RuntimeEnvironment.getApplication()).getColor(activity);
    }

    @Test
    public void showsThePiesOfSeveralDaysWithTodayLast() {
        // A zone in which it is now 23:00 and which lies 1 h to 25 h east of UTC, so that the
        // local time plus the offset passes midnight: a date label that adds the offset twice
        // names the next day.
        long now = System.currentTimeMillis();
        // The offset is 1 h plus the time left until 22:00 UTC, taken modulo a day; for example,
        // at 10:00 UTC it is 1 h plus 12 h, 13 h, so local time is 23:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (HOUR + Math.floorMod(22 * HOUR - now, DAY)), "Late"));
        today = (now + TimeZone.getDefault().getOffset(now)) / DAY * DAY;
        // One session on each of the last three days gives three pages, and today's pie shows grey
        // before and after activity 3's slice.
        store(today - 2 * DAY + 9 * HOUR, today - 2 * DAY + 11 * HOUR, 1);
        store(today - DAY + 8 * HOUR, today - DAY + 10 * HOUR, 2);
        store(today + 8 * HOUR, today + 9 * HOUR, 3);
        openDaily();
        assertEquals(3, daily.adapter.getItemCount());
        assertEquals("Today", label(2));
        int grey = ActivityRepository.getInstance(activity).getGreyColor();
        assertEquals(Arrays.asList(grey, color(3), grey), sliceColors(2));
        // The legend lists only the activities of the selected day, here today with activity 3
        // alone.
        assertEquals(1, daily.legendOuter.getChildCount());

        daily.recycler.scrollToPosition(0);
        idle(100);
        // Pages other than Today and Yesterday use this pattern, formatted in UTC because today is
        // already shifted by the offset.
        SimpleDateFormat format = new SimpleDateFormat("EEE dd\nMMMM");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(format.format(new Date(today - 2 * DAY)), label(0));
        assertEquals(Arrays.asList(grey, color(1), grey), sliceColors(0));
    }

    @Test
    public void aSessionOverMidnightIsSplitBetweenItsDays() {
        // The session runs from 22:00 yesterday to 02:00 today, so today's page starts with
        // activity 1's two hours, followed by grey.
        store(today - DAY + 22 * HOUR, today + 2 * HOUR, 1);
        openDaily();
        int grey = ActivityRepository.getInstance(activity).getGreyColor();
        assertEquals(Arrays.asList(color(1), grey), sliceColors(1));
    }

    @Test
    public void aTimerStartedBeforeMidnightEastOfUtcShowsTwoDays() {
        // A zone in which it is now 01:00 and which lies 1 h to 25 h east of UTC, so that the
        // local date is ahead of UTC's; Exercise has been timed since 23:00 and nothing is stored.
        long now = System.currentTimeMillis();
        // The offset is 1 h plus the time left in the UTC day; for example, at 20:00 UTC it is 1 h
        // plus 4 h, 5 h, so local time is 01:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (HOUR + DAY - now % DAY), "Early"));
        today = (now + TimeZone.getDefault().getOffset(now)) / DAY * DAY;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RecyclerView) activity.findViewById(R.id.imageRecycler)).getChildAt(2).performClick();
        TimerManager.getInstance(activity).editor.putLong("STARTCURRACT", today - HOUR).commit();
        daily = (DailyFragment) show(R.id.nav_daily);
        assertEquals(2, daily.adapter.getItemCount());
        int grey = ActivityRepository.getInstance(activity).getGreyColor();
        assertEquals(Arrays.asList(color(3), grey), sliceColors(1));
    }

    @Test
    public void aSessionTimedInThisRunIsInTheDailyPieAndTheTimersSentences() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.imageRecycler);
        grid.getChildAt(2).performClick();
        TimerManager timer = TimerManager.getInstance(activity);
        // Exercise has been timed for an hour when the first icon stops it.
        timer.editor.putLong("STARTCURRACT", timer.getStartTime() - HOUR).commit();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        daily = (DailyFragment) show(R.id.nav_daily);
        assertEquals(1, daily.legendOuter.getChildCount());
        assertTrue(sliceColors(daily.selectedDay).contains(color(3)));

        // So is one stored afterwards in the timer screen's sentences.
        store(today + 8 * HOUR, today + 10 * HOUR, 1);
        TimerFragment timerScreen = (TimerFragment) show(R.id.nav_timer);
        // Activity 1 has the two hours stored just before, read as 2.0 to within 0.01.
        assertEquals(2.0, timerScreen.sentences.getDailyHours(1), 0.01);
    }

    @Test
    public void swipingDownGoesBackADayAtATime() {
        store(today - 2 * DAY + 9 * HOUR, today - 2 * DAY + 11 * HOUR, 1);
        store(today - DAY + 8 * HOUR, today - DAY + 10 * HOUR, 2);
        store(today - DAY + 11 * HOUR, today - DAY + 12 * HOUR, 3);
        openDaily();
        // Each swipe moves the selection one page back: first to yesterday with two activities,
        // then to two days ago with one.
        swipeDown();
        assertEquals(1, daily.selectedDay);
        assertEquals("Yesterday", label(1));
        assertEquals(2, daily.legendOuter.getChildCount());
        // A second swipe still moves the list: the clock is not left over the day swiped to.
        swipeDown();
        assertEquals(0, daily.selectedDay);
        assertEquals(1, daily.legendOuter.getChildCount());
    }

    @Test
    public void tappingALegendIconFiltersByItsActivity() {
        store(today + 8 * HOUR, today + 9 * HOUR, 3);
        store(today + 10 * HOUR, today + 12 * HOUR, 1);
        openDaily();
        assertEquals(2, daily.legendOuter.getChildCount());
        daily.legendOuter.getChildAt(0).performClick();
        idle(1000);
        // The test does not assume which activity the first legend icon stands for, so the
        // expected label and the excluded colour follow from the filter that was set.
        int filter = daily.activityFilter, other = filter == 1 ? 3 : 1;
        assertEquals(filter == 1 ? "2 hours\n1 session" : "1 hour\n1 session", label(0));
        List<Integer> colors = sliceColors(0);
        assertTrue(colors.contains(color(filter)));
        assertFalse(colors.contains(color(other)));

        daily.legendOuter.getChildAt(0).performClick();
        idle(1000);
        assertEquals(-1, daily.activityFilter);
        assertEquals("Today", label(0));
        assertTrue(sliceColors(0).containsAll(Arrays.asList(color(1), color(3))));
    }

    @Test
    public void tappingASliceFiltersByItsActivity() {
        store(today + 8 * HOUR, today + 9 * HOUR, 3);
        store(today + 10 * HOUR, today + 12 * HOUR, 1);
        openDaily();
        // A tap at 08:30 lands in activity 3's slice from 08:00 to 09:00.
        drag(8.5, 8.5);
        assertEquals(3, daily.activityFilter);
        assertEquals("1 hour\n1 session", label(0));
        assertFalse(sliceColors(0).contains(color(1)));
        // A tap on the filtered activity or on a blank slice clears the filter.
        drag(8.5, 8.5);
        assertEquals(-1, daily.activityFilter);
        drag(11, 11);
        assertEquals(1, daily.activityFilter);
        drag(3, 3);
        assertEquals(-1, daily.activityFilter);
        assertEquals("Today", label(0));
    }

    @Test
    public void addsASessionDrawnOnTheClock() {
        // A lone session, which opening the screen must keep.
        store(today - 2 * DAY + 8 * HOUR, today - 2 * DAY + 9 * HOUR, 3);
        openDaily();
        // The edit button opens a small menu whose add button shows a dialog; its grid lists the
        // recents, and the cell for activity 2 is found by its index there.
        daily.editFab.performClick();
        daily.smallAddFab.performClick();
        idle(100);
        RecyclerView grid = (RecyclerView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogGrid);
        int[] recents = ActivityRepository.getInstance(activity).getRecents();
        int position = 0;
        while (recents[position] != 2) position++;
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
        // The clock offers the last two hours; the start handle is moved from 10:00 to 08:30.
        drag(10, 9, 8.5);
        daily.editFab.performClick();
        idle(1000);
        // The earlier lone session is kept, and the new one runs from 08:30 to 12:00 as activity
        // 2; after saving, the edit button shows the pencil icon again.
        assertEquals(Arrays.asList("-2400--2340:3", "510-720:2"), rows());
        assertEquals(R.drawable.ic_mode_edit_white_24dp, (int) daily.editFab.getTag());
        // The pages before today keep their dates.
        daily.recycler.scrollToPosition(0);
        idle(100);
        SimpleDateFormat format = new SimpleDateFormat("EEE dd\nMMMM");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(format.format(new Date(today - 2 * DAY)), label(0));
    }

    @Test
    public void addsASessionOnTheLocalDayWhenNoneIsStored() {
        // A zone in which it is now 03:00 and which lies 3 h to 27 h east of UTC, so that the
        // local date is ahead of UTC's.
        long now = System.currentTimeMillis();
        // The offset is 3 h plus the rest of the UTC day, so it is now 03:00 local; the new
        // session covers the offered two hours, 01:00 to 03:00, stored as 60-180.
        TimeZone.setDefault(new SimpleTimeZone((int) (3 * HOUR + DAY - now % DAY), "Early"));
        today = (now + TimeZone.getDefault().getOffset(now)) / DAY * DAY;
        openDaily();
        daily.editFab.performClick();
        daily.smallAddFab.performClick();
        idle(100);
        ((RecyclerView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogGrid))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(100);
        daily.editFab.performClick();
        idle(1000);
        assertEquals(Arrays.asList("60-180:1"), rows());
    }

    @Test
    public void editsTheBoundsOfASession() {
        store(today, today + 2 * HOUR, 1);
        store(today + 5 * HOUR, today + 6 * HOUR, 2);
        openDaily();
        daily.editFab.performClick();
        daily.smallEditFab.performClick();
        // Picking the day's first session, then moving its end from 02:00 to 03:00.
        drag(1, 1);
        drag(2, 2.5, 3);
        daily.editFab.performClick();
        idle(1000);
        // Only the picked session changes; the one from 05:00 to 06:00 stays as it was.
        assertEquals(Arrays.asList("0-180:1", "300-360:2"), rows());
    }

    @Test
    public void deletesTheSessionsDraggedAcross() {
        store(today + 8 * HOUR, today + 9 * HOUR, 3);
        store(today + 9 * HOUR + 1800000, today + 10 * HOUR, 1);
        store(today + 10 * HOUR, today + 11 * HOUR, 2);
        openDaily();
        daily.editFab.performClick();
        daily.smallDeleteFab.performClick();
        // The drag crosses activity 3 at 08:30, the gap at 09:12 and activity 1 at 09:45; both
        // sessions are deleted, and the one from 10:00 stays.
        drag(8.5, 9.2, 9.75);
        daily.editFab.performClick();
        idle(1000);
        assertEquals(Arrays.asList("600-660:2"), rows());
    }

    @Test
    public void backClosesTheMenuThenCancelsAnEdit() {
        store(today + 8 * HOUR, today + 9 * HOUR, 3);
        openDaily();
        daily.editFab.performClick();
        // Back with the menu open only closes the menu, leaving the pencil icon shown and the
        // activity running.
        activity.onBackPressed();
        assertEquals(R.drawable.ic_mode_edit_white_24dp, (int) daily.editFab.getTag());

        daily.editFab.performClick();
        daily.smallEditFab.performClick();
        drag(8.5, 8.5);
        drag(9, 10);
        // During the bound edit, the table holds no rows. Back puts the original 08:00 to 09:00
        // row back, detaches the pie view and keeps the activity open.
        assertEquals(Arrays.asList(), rows());
        activity.onBackPressed();
        idle(1000);
        assertEquals(Arrays.asList("480-540:3"), rows());
        assertEquals(R.drawable.ic_mode_edit_white_24dp, (int) daily.editFab.getTag());
        assertNull(daily.pieView.getParent());
        assertFalse(activity.isFinishing());
    }
}
